// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
