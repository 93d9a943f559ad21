/*
 * Shows the logged-in user's credit level and a paged history of credit records. initData fills
 * the avatar, name and current credit from the cached Profile. It then places the wallet's total
 * credit within the level ranges from the cached Configures and draws the progress bar and the
 * next-level text. The record list uses pull-to-refresh: pulling down reloads page 1 and pulling
 * up asks for the next page. onResume resets the page to 1 and triggers the load each time the
 * screen becomes visible.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.GradeRecordAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.CircleImageView;
import com.ralvebex.androidlingshangmen.component.ProgressView;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;
import com.ralvebex.androidlingshangmen.pojo.FortunesList;
import com.ralvebex.androidlingshangmen.pojo.Level;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GradeActivity extends BaseActivity {
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvLevel;
    private TextView tvLevelDesc;
    private TextView tvIntegral;
    private LinearLayout llGrade;
    private ProgressView pvIntegral;
    private PullToRefreshListView lvRecord;
    private GradeRecordAdapter adapter;

    /**
     * Page of records to request next. Pull gestures move it, failed later pages move it back, and
     * onResume resets it to 1.
     */
    private int page = 1;
    /**
     * Holds the records shown so far. A successful first page replaces it with the returned list,
     * and later pages append to it.
     */
    private List<Fortunes> fortunesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        findView();
        setUp();
        registerListener();
        initData();
    }

    private void findView() {
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvLevelDesc = (TextView) findViewById(R.id.tvLevelDesc);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        llGrade = (LinearLayout) findViewById(R.id.llGrade);
        pvIntegral = (ProgressView) findViewById(R.id.pvIntegral);
        lvRecord = (PullToRefreshListView) findViewById(R.id.lvRecord);
    }

    private void setUp() {
        setTitle("积分等级");
        adapter = new GradeRecordAdapter();
        lvRecord.setAdapter(adapter);
    }

    private void initData() {
        Profile profile = SettingsManager.getLoginUser();
        if (profile != null) {
            if (profile.profile != null) {
                User user = profile.profile;
                tvName.setText(user.name);
                if (!TextUtils.isEmpty(user.avatar)) {
                    Picasso.with(this).load(user.avatar).placeholder(R.drawable.ic_default_header)
                            .error(R.drawable.ic_default_header).into(ivAvatar);
                }
            }
            if (profile.wallet != null) {
                int totalCredit = profile.wallet.totalCredit;
                int currentCredit = profile.wallet.currentCredit;
                tvIntegral.setText(String.valueOf(currentCredit));
                // Levels are placed by total credit, while the number shown in tvIntegral is the
                // current credit.
                Level level = getCurrentLevel(totalCredit);
                // A null level means the total matched no range, for example a total below the
                // first level's min. The bar then stays at 0, and the text counts up to the first
                // configured level.
                if (level == null) {
                    pvIntegral.setCurrentCount(0);
                    Configures configures = SettingsManager.getConfigures();
                    if (configures != null && configures.level != null && configures.level.size() > 0) {
                        Level lowLevel = configures.level.get(0);
                        // For example, a first level with min 100 and a total of 30 shows that 70
                        // more credits are needed.
                        tvLevelDesc.setText("距升级至" + lowLevel.name + "还需" + (lowLevel.min - totalCredit) + "积分");
                        tvLevel.setText("Lv" + 0);
                    }
                } else {
                    // Fraction of the way through the current range; the 1.0f factor forces float
                    // division. For example, range 100 to 500 with a total of 250 gives 150 / 400
                    // = 0.375, drawn as 37.5.
                    float percent = (totalCredit - level.min) / ((level.max - level.min) * 1.0f);
                    pvIntegral.setCurrentCount(percent * 100);
                    // getCurrentLevel sets level to 1 only on the last configured level, since x +
                    // 1 then equals the size.
                    if (level.level == 1) {
                        tvLevelDesc.setText("最高级");
                    } else {
                        // nextLevel was set by getCurrentLevel for every level except the last,
                        // and the last one takes the branch above.
                        Level nextLevel = level.nextLevel;
                        tvLevelDesc.setText("距升级至" + nextLevel.name + "还需" + (level.max - totalCredit) + "积分");
                    }
                    tvLevel.setText(level.name);
                }
            }
        }
    }

    private void registerListener() {
        llGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoExchange();
            }
        });

        lvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts from page 1, so the success handler replaces the list
                // instead of appending to it.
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

    private void gotoExchange() {
        startActivity(new Intent(this, ExchangeActivity.class));
    }

    private void getRecordList() {
        // The full-screen loading indicator is shown only while the list is empty; with rows
        // already on screen, the pull indicator alone shows progress.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        hideNoDataTxt();

        APIManager.buildAPI(this).listFortunes(page, "credit", new Callback<RequestResult<FortunesList>>() {
            @Override
            public void success(RequestResult<FortunesList> fortunesListRequestResult, Response response) {
                hideLoading();
                lvRecord.onRefreshComplete();
                if (!hasError(fortunesListRequestResult)) {
                    if (fortunesListRequestResult.data != null && fortunesListRequestResult.data.list != null && fortunesListRequestResult.data.list.size() > 0) {
                        if (page == 1) {
                            // The returned list becomes both fortunesList and the adapter's data.
                            // Later pages are added to this same list object.
                            fortunesList = fortunesListRequestResult.data.list;
                            adapter.setData(fortunesList);
                        } else {
                            fortunesList.addAll(fortunesListRequestResult.data.list);
                        }
                    } else {
                        if (page == 1) {
                            // An empty first page clears the adapter. An empty later page leaves
                            // the rows already loaded in place.
                            adapter.setData(null);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        showNoDataTxt();
                    }
                    // When the server reports no more records, or sends no data, pull-up is
                    // switched off and only pull-down refresh remains.
                    if (fortunesListRequestResult.data == null || fortunesListRequestResult.data.isMore == 0) {
                        lvRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lvRecord.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // onRefreshComplete also runs on failure so the pull indicator stops; a failed
                // later page is asked for again by the next pull-up.
                lvRecord.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
                showError(error);
                hideLoading();
            }
        });
    }

    /**
     * Returns the configured level whose range holds totalCredit, or null when none does. As it
     * scans, it writes level and nextLevel onto the Level objects from
     * SettingsManager.getConfigures().
     */
    private Level getCurrentLevel(double totalCredit) {
        Configures configures = SettingsManager.getConfigures();
        if (configures != null && configures.level != null) {
            for (int x = 0; x < configures.level.size(); x++) {
                Level level = configures.level.get(x);
                // Sets level to the position as a fraction of the count. With 4 levels, the values
                // are 0.25, 0.5, 0.75 and 1.0.
                level.level = (x + 1) * 1.0f / configures.level.size();
                if (x < configures.level.size() - 1) {
                    level.nextLevel = configures.level.get(x + 1);
                }
                // Ranges include min and exclude max. A total at or above the last level's max
                // still matches the last level, so the top level has no upper bound.
                if ((totalCredit >= level.min && totalCredit < level.max) || (x == configures.level.size() - 1 && totalCredit >= level.max)) {
                    return level;
                }
            }
        }
        // Also reached when the level list is missing or when the total is below every matching
        // range.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records load on first show and again on every return, from the first page.
        page = 1;
        getRecordList();
    }
}
