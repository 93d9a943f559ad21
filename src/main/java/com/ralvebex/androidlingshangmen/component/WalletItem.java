/*
 * Shows one wallet income or expense record. The layout is inflated once in the constructor.
 * setData then copies a Fortunes record's remark, amount and creation time into the three text
 * views.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;
import com.ralvebex.androidlingshangmen.util.StringUtil;

/**
 * 我的钱包的收入支出记录
 */
public class WalletItem extends RelativeLayout {

    private TextView tvMoney , tvTime , tvTitle;

    public WalletItem(Context context) {
        super(context);
        initView();
    }


    public WalletItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_wallet, this);

        findView(view);
    }

    private void findView(View view) {

        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    public void setData(Fortunes fortune){

        // A null record leaves the views showing whatever they held before, which matters if this
        // view is reused as a list row.
        if(fortune != null){
            tvTitle.setText(fortune.remark);
            // The amount is converted to text first, since setText given an int would look it up
            // as a string resource ID instead of showing the number.
            tvMoney.setText(String.valueOf(fortune.amount));
            // The creation time is formatted by StringUtil.processTime using the pattern passed
            // here.
            tvTime.setText(StringUtil.processTime(fortune.createdAt , "yyyy-MM-dd HH:mm:ss"));
        }
    }
}
