// Stand-in for the Umeng share SDK's UMSsoHandler: adding a handler adds its platform to the share config.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    protected abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().addPlatform(getPlatform());
    }
}
