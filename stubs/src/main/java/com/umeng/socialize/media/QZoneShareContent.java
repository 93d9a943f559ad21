// Stand-in for the Umeng share SDK's QZoneShareContent (QQ Zone).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
