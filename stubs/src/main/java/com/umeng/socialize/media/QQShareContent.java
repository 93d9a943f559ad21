// Stand-in for the Umeng share SDK's QQShareContent (QQ).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
