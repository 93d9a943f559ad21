/*
 * Lists the user's balance records page by page with pull-to-refresh: pulling down reloads page 1
 * and pulling up asks for the next page. A page-1 reply replaces recordList, while a later page is
 * appended to it, and the server's isMore flag decides whether pull-up stays available. Both pulls
 * share the page counter, which is stepped back when a later page fails so the next pull-up asks
 * for it again. Tapping a record opens its detail only for balance entries that have an account.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.WalletAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;
import com.ralvebex.androidlingshangmen.pojo.FortunesList;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletRecordActivity extends BaseActivity {
    private PullToRefreshListView lvWallet;
    private WalletAdapter walletAdapter;
    private List<Fortunes> recordList;
    /**
     * 1-based number of the page to ask for; onCreate loads page 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        findView();
        setUp();
        getRecordList();
        registerListener();
    }

    private void findView() {
        lvWallet = (PullToRefreshListView) findViewById(R.id.lvWallet);

    }

    private void setUp() {
        setTitle("账单记录");
        walletAdapter = new WalletAdapter(0);
        lvWallet.setAdapter(walletAdapter);

    }

    private void registerListener() {
        lvWallet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter, which maps the clicked position to
                // its record.
                Fortunes fortunes = (Fortunes) parent.getAdapter().getItem(position);
                gotoBillDetail(fortunes);
            }
        });

        lvWallet.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getRecordList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getRecordList();
            }
        });
    }

    private void gotoBillDetail(Fortunes fortunes) {
        // Records of another type, or with no account, are not opened.
        if (fortunes.type.equals("balance") && !TextUtils.isEmpty(fortunes.account)) {
            Intent intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("EXTRA_KEY_FORTUNE", fortunes);
            startActivity(intent);
        }
    }

    private void getRecordList() {
        showLoading();
        // Any earlier empty-state text is hidden until this reply decides again.
        hideNoDataTxt();
        APIManager.buildAPI(this).listFortunes(page, "balance", new Callback<RequestResult<FortunesList>>() {
            @Override
            public void success(RequestResult<FortunesList> fortunesListRequestResult, Response response) {
                hideLoading();
                // The pull indicator is stopped on every reply, before the result is checked.
                lvWallet.onRefreshComplete();
                if (!hasError(fortunesListRequestResult)) {
                    if (fortunesListRequestResult.data != null && fortunesListRequestResult.data.list != null && fortunesListRequestResult.data.list.size() > 0) {
                        if (page == 1) {
                            // Page 1 replaces the list; later pages are added to recordList and
                            // shown by the redraw below, without giving the adapter the list
                            // again.
                            recordList = fortunesListRequestResult.data.list;
                            walletAdapter.setData(recordList);
                        } else {
                            recordList.addAll(fortunesListRequestResult.data.list);
                        }
                    } else {
                        // An empty reply hands the adapter null on any page, not only on page 1.
                        walletAdapter.setData(null);
                    }
                    walletAdapter.notifyDataSetChanged();
                    if (walletAdapter.getCount() == 0) {
                        showNoDataTxt();
                    }

                    // An isMore of 0, or no data, turns off pull-up so only a reload from the top
                    // is possible; any other value allows pulling in both directions.
                    if (fortunesListRequestResult.data == null || fortunesListRequestResult.data.isMore == 0) {
                        lvWallet.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lvWallet.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                lvWallet.onRefreshComplete();
                // a failed later page is asked for again by the next pull-up
                if (page > 1) {
                    page--;
                }
                showError(error);
                hideLoading();
            }
        });
    }

}
