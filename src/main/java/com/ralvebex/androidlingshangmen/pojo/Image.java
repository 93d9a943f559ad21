/*
 * Image record that can also feed an advertise view through AdvertiseData: only the id and path
 * are exposed, and every other getter returns null.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.calnenix.android.advertiseview.AdvertiseData;

public class Image extends BaseModel implements AdvertiseData {
    public String path;
    public int position;

    @Override
    public String getAdId() {
        // String.valueOf turns a null id into the text "null", whereas Ad returns id as it is.
        return String.valueOf(id);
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
        return path;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getRelatedId() {
        return null;
    }
}
