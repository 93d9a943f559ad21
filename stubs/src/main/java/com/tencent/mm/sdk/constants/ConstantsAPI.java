// Stand-in for the WeChat SDK's ConstantsAPI (old com.tencent.mm.sdk package): request/response types.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
