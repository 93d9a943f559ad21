/*
 * Holds one advertisement record read from JSON and hands it to an advertise view through
 * AdvertiseData: image, url, type and relatedId pass straight through, id comes from BaseModel,
 * and title and summary are always null.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;
import com.calnenix.android.advertiseview.AdvertiseData;

public class Ad extends BaseModel implements AdvertiseData {
    public String img;
    public String url;
    public String type;
    public String page;
    @SerializedName("relatedId")
    public String relatedId;
    /**
     * Kept as a String and not returned by any AdvertiseData getter.
     */
    public String weight;

    @Override
    public String getAdId() {
        return id;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdSummary() {
        return null;
    }

    @Override
    public String getAdImageUrl() {
        return img;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getRelatedId() {
        return relatedId;
    }
}
