/*
 * Shows the wallet: a header with the balance and links to records, withdrawal and recharge, above
 * a list of the first page of balance records. The balance comes from the login profile cached by
 * SettingsManager, not from a request, while the records come from listFortunes. The header is
 * built and added in addWalletHeader before setUp sets the adapter and writes the balance into the
 * header.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.WalletAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.WalletHeaderItem;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.FortunesList;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.Wallet;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletActivity extends BaseActivity {
    private ListView lvWallet;
    private WalletAdapter walletAdapter;
    private WalletHeaderItem walletHeader;
    /**
     * Login profile read in setUp; the withdrawal link checks its WeChat binding flag.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        findView();
        // Must run before setUp, which writes into walletHeader and sets the adapter after the
        // header is attached, as older ListView versions require.
        addWalletHeader();
        setUp();
    }

    private void findView() {
        lvWallet = (ListView) findViewById(R.id.lvWallet);

    }

    private void setUp() {
        setTitle("钱包");
        walletAdapter = new WalletAdapter(0);
        lvWallet.setAdapter(walletAdapter);

        profile = SettingsManager.getLoginUser();
        // Without a cached wallet the header keeps the balance text from its own layout.
        if (profile != null && profile.wallet != null) {
            Wallet wallet = profile.wallet;

            walletHeader.tvPrice.setText(StringUtil.getPrice(wallet.balance));
        }
        getRecordList();
    }

    /**
     * The first page of balance records, as WalletRecordActivity loads it, fills the recent list.
     */
    private void getRecordList() {
        showLoading();
        APIManager.buildAPI(this).listFortunes(1, "balance", new Callback<RequestResult<FortunesList>>() {
            @Override
            public void success(RequestResult<FortunesList> fortunesListRequestResult, Response response) {
                hideLoading();
                // An error result or missing data leaves the list empty, and unlike the record
                // screen no empty-state text is shown.
                if (!hasError(fortunesListRequestResult) && fortunesListRequestResult.data != null) {
                    walletAdapter.setData(fortunesListRequestResult.data.list);
                    walletAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void addWalletHeader() {
        walletHeader = new WalletHeaderItem(this);
        walletHeader.llRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, WalletRecordActivity.class);
                startActivity(intent);
            }
        });
        walletHeader.llDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs a bound WeChat mobile; without one the user goes to
                // BindWechatActivity first. With no cached profile the tap does nothing.
                if (profile != null) {
                    if (profile.isBindWechatMobile) {
                        Intent intent = new Intent();
                        intent.setClass(WalletActivity.this, WithdrawActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(WalletActivity.this, BindWechatActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        walletHeader.llRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

        // The header takes position 0 in the ListView, so record rows sit one place after their
        // adapter index.
        lvWallet.addHeaderView(walletHeader);
    }

}
