/*
 * Callbacks for taps on a banner page or the reload overlay.
 */
package com.calnenix.android.advertiseview;

import android.view.View;

public interface AdvertiseListener {

    void onClickAdvertiseView(View parent, AdvertiseData ad, int position);
    void onClickReload(View v);
}
