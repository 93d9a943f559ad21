/*
 * Shows one point of interest from a map search, with its name on one line and its city followed
 * by its address on the next. setData fills the two texts that initView looked up after inflating
 * view_choice_address.
 */
package com.ralvebex.androidlingshangmen.component;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ralvebex.androidlingshangmen.R;

public class ChoiceAddressView extends LinearLayout {

    TextView tvAddress;
    TextView tvDetailedAddress;

    public ChoiceAddressView(Context context) {
        super(context);
        initView();
    }

    public ChoiceAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setData(PoiInfo poiItem) {
        if (poiItem != null) {
            tvAddress.setText(poiItem.name);
            // String.format prints a null city or address as the text "null", and the two parts
            // are joined with no space.
            tvDetailedAddress.setText(String.format("%s%s", poiItem.city,
                    poiItem.address));
        }
    }

    private void initView() {
        View view = ((LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_choice_address, this);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvDetailedAddress = (TextView) view.findViewById(R.id.tvDetailedAddress);
    }
}
