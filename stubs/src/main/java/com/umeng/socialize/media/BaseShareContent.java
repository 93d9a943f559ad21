// Stand-in for the Umeng share SDK's BaseShareContent: the text, title, link and image of one
// platform's share.
package com.umeng.socialize.media;

public class BaseShareContent {
    protected String shareContent;
    protected String title;
    protected String targetUrl;
    protected UMImage image;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }
}
