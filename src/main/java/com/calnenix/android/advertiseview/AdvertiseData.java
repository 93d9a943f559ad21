/*
 * Serializable, read-only description of one banner advert: ids, title, summary, image, link,
 * type.
 */
package com.calnenix.android.advertiseview;

import java.io.Serializable;

public interface AdvertiseData extends Serializable {

    String getAdId();

    String getAdTitle();

    String getAdSummary();

    String getAdImageUrl();

    String getUrl();

    String getType();

    String getRelatedId();
}
