// Stand-in for the Umeng share SDK's SocializeConfig: the platforms added through the SSO
// handlers, less those removed. One config is shared by the whole app.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();

    private final Set<SHARE_MEDIA> added = new LinkedHashSet<SHARE_MEDIA>();
    private final Set<SHARE_MEDIA> removed = new LinkedHashSet<SHARE_MEDIA>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            handler.addToSocialSDK();
        }
    }

    public void addPlatform(SHARE_MEDIA platform) {
        added.add(platform);
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA p : platforms) {
            removed.add(p);
        }
    }

    /** The platforms a share panel offers, in the order they were added. */
    public List<SHARE_MEDIA> getPlatforms() {
        List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA p : added) {
            if (!removed.contains(p)) {
                list.add(p);
            }
        }
        return list;
    }
}
