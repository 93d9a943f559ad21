/*
 * Shows one withdrawal record passed in under "EXTRA_KEY_FORTUNE": amount, remark, the user's
 * WeChat account label, formatted creation time and a status text. Views are looked up first, then
 * the record is read, then the views are filled, so setData depends on both earlier steps.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;
import com.ralvebex.androidlingshangmen.util.StringUtil;

public class BillDetailActivity extends BaseActivity {

    private TextView tvAccount, tvMoney, tvType, tvTime, tvStatus, tvNum;
    private LinearLayout llNum;

    private Fortunes fortunes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        findView();
        setUp();
        setData();
    }

    private void findView() {
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvType = (TextView) findViewById(R.id.tvType);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvNum = (TextView) findViewById(R.id.tvNum);
        llNum = (LinearLayout) findViewById(R.id.llNum);
    }

    private void setUp() {
        setTitle("账单详情");
        fortunes = (Fortunes) getIntent().getSerializableExtra("EXTRA_KEY_FORTUNE");
    }

    private void setData() {
        // With no record the screen keeps its layout defaults.
        if (fortunes != null) {
            tvMoney.setText(String.valueOf(fortunes.amount));
            tvType.setText(fortunes.remark);
            tvAccount.setText(fortunes.name + "的微信账号");
            tvTime.setText(StringUtil.processTime(fortunes.createdAt, "yyyy-MM-dd HH:mm:ss"));
            // "pass" also reveals the transaction number row; "reject" gives its own text, and any
            // other status value reads as still waiting.
            if (fortunes.status.equals("pass")) {
                llNum.setVisibility(View.VISIBLE);
                tvNum.setText(fortunes.transactionId);
                tvStatus.setText("处理完成");
            } else if (fortunes.status.equals("reject")) {
                tvStatus.setText("拒绝");
            } else {
                tvStatus.setText("等待处理");
            }
        }
    }
}
