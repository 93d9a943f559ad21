/*
 * Inflates the wallet header layout into this RelativeLayout and exposes its balance text and
 * three action rows as public fields. The owning screen fills in the text and attaches click
 * listeners itself, since the view adds no behavior of its own.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;

/**
 * 我的钱包头部信息
 */
public class WalletHeaderItem extends RelativeLayout {

    public TextView tvPrice;

    public LinearLayout llRecord, llDeposit, llRecharge;

    public WalletHeaderItem(Context context) {
        super(context);
        initView();
    }

    public WalletHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the layout's children attach directly to this view, so the fields
        // below are found among its own children.
        View view = layoutInflater.inflate(R.layout.view_wallet_header, this);

        findView(view);
    }

    private void findView(View view) {

        tvPrice = (TextView) view.findViewById(R.id.tvPrice);

        llRecord = (LinearLayout) view.findViewById(R.id.llRecord);
        llDeposit = (LinearLayout) view.findViewById(R.id.llDeposit);
        llRecharge = (LinearLayout) view.findViewById(R.id.llRecharge);
    }
}
