/*
 * Shows the user's current credit and the credit-to-balance exchange options, then turns a chosen
 * option into an exchange request. initData fills the list from the cached Configures and the
 * balance from the cached login Profile. Tapping a row stores it in selectExchange. The exchange
 * button then asks for confirmation, and exchangeCredit posts the selected option's credit. A
 * successful request shows a result dialog whose button closes the screen.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.ExchangeAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Exchange;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExchangeActivity extends BaseActivity {
    private TextView tvIntegral;
    private ListView lvExchange;
    private TextView tvExchange;
    private TextView tvTitle;
    private ExchangeAdapter adapter;
    /**
     * Stays null until a list row is tapped. exchangeCredit checks it, and the success dialog text
     * reads its credit.
     */
    private Exchange selectExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        setTitle("积分兑换");
        findView();
        registerListener();
        initData();
    }

    private void findView() {
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        lvExchange = (ListView) findViewById(R.id.lvExchange);
        tvExchange = (TextView) findViewById(R.id.tvExchange);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    private void registerListener() {
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        lvExchange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectExchange = adapter.getItem(position);
                // The adapter is given the same item, so that it can mark the chosen row when
                // notifyDataSetChanged redraws the list.
                adapter.setSelectExchange(selectExchange);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        adapter = new ExchangeAdapter();
        lvExchange.setAdapter(adapter);

        Configures configures = SettingsManager.getConfigures();
        // With no configures or an empty exchange list, the title line and the list keep their
        // layout defaults. The check also keeps get(0) below from running on an empty list.
        if (configures != null && configures.exchange != null && !configures.exchange.isEmpty()) {
            List<Exchange> list = configures.exchange;
            // The rate line is built only from the first entry. For example, credit 100 and
            // balance 1 give a line stating that 100 credits equal 1 yuan.
            tvTitle.setText(list.get(0).credit + "积分等于" + list.get(0).balance + "元，兑换的金额将放入个人钱包");
            adapter.setData(configures.exchange);
            adapter.notifyDataSetChanged();
        }

        Profile profile = SettingsManager.getLoginUser();
        // Without a logged-in profile or a wallet, tvIntegral keeps the text it has in the layout.
        if (profile != null) {
            if (profile.wallet != null) {
                int currentCredit = profile.wallet.currentCredit;
                tvIntegral.setText(String.valueOf(currentCredit));
            }
        }
    }

    private void showDialog() {
        // The confirmation appears even when no row is selected; the selection is checked only
        // after the user confirms, in exchangeCredit.
        DialogUtil.showSimpleDialog(this, "确认兑换？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exchangeCredit();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void exchangeCredit() {
        if (selectExchange == null) {
            ToastUtil.show(this, "请选择兑换积分类型");
        } else {
            showLoading();
            HashMap body = new HashMap<>();
            // The request body carries only the credit amount of the chosen option.
            body.put("credit", selectExchange.credit);
            APIManager.buildAPI(this).exchange(body, new Callback<RequestResult<BaseModel>>() {
                @Override
                public void success(RequestResult<BaseModel> baseModelRequestResult, Response response) {
                    hideLoading();
                    // A result that hasError flags gets no dialog here, and the screen stays open.
                    // Only a clean result shows the message, and its button ends the activity.
                    if (!hasError(baseModelRequestResult)) {
                        new AlertDialog.Builder(ExchangeActivity.this).setTitle("")
                                .setMessage("已成功兑换" + selectExchange.credit + "积分")
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A transport failure removes the loading indicator before the error is shown,
                    // so the user can try again with the same selection.
                    hideLoading();
                    showError(error);
                }
            });
        }
    }
}
