// Stand-in for the Umeng share SDK's UMSocialService. Nothing can be shared here: openShare shows
// a plain panel listing the platforms that were added and not removed, and picking one says that
// the share was not done.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;

public class UMSocialService {
    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public boolean setShareMedia(BaseShareContent content) {
        // Nothing is shared, so the content is not kept.
        return content != null;
    }

    public void openShare(final Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("分享到");
        if (platforms.isEmpty()) {
            builder.setMessage("没有可用的分享平台");
        } else {
            String[] names = new String[platforms.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = nameOf(platforms.get(i));
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(activity, "分享未完成", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setNegativeButton("取消", null).show();
    }

    private static String nameOf(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "新浪微博";
            case QZONE:
                return "QQ空间";
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case TENCENT:
                return "腾讯微博";
            case SMS:
                return "短信";
            default:
                return "Facebook";
        }
    }
}
