// Stand-in for the Umeng share SDK's SinaShareContent (Sina Weibo).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
