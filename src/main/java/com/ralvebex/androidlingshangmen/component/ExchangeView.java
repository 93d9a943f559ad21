/*
 * Shows one credit exchange option inflated from view_item_exchange, with its credit cost, its
 * balance amount and a check mark. The mark is decided only inside setData, by comparing the
 * option with the one stored through setSelectedExchange. To change the selection, store the new
 * option and call setData again.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Exchange;

/**
 * 积分兑换的一个选项：多少积分换多少元，选中的选项打勾。
 */
public class ExchangeView extends LinearLayout {

    private TextView tvExchangeCredit;
    private TextView tvExchangeBalance;
    private ImageView ivExchangeSelect;
    /**
     * Compared by reference, not by value, so a copy of the same option with equal fields does not
     * count as selected.
     */
    private Exchange selectExchange;

    public ExchangeView(Context context) {
        super(context);
        initView();
    }

    public ExchangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_item_exchange, this);

        tvExchangeCredit = (TextView) view.findViewById(R.id.tvExchangeCredit);
        tvExchangeBalance = (TextView) view.findViewById(R.id.tvExchangeBalance);
        ivExchangeSelect = (ImageView) view.findViewById(R.id.ivExchangeSelect);
    }

    /**
     * 须在 setData 之前调用。
     */
    public void setSelectedExchange(Exchange exchange) {
        selectExchange = exchange;
    }

    public void setData(Exchange exchange) {
        // A null option leaves the view showing whatever was bound before.
        if (exchange != null) {
            tvExchangeCredit.setText(exchange.credit + "积分");
            tvExchangeBalance.setText("兑换" + exchange.balance + "元");
            ivExchangeSelect.setImageResource(exchange == selectExchange
                    ? R.drawable.ic_select_sl : R.drawable.ic_select_no);
        }
    }
}
