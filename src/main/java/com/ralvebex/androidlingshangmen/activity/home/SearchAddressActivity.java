/*
 * Lets the user look up a delivery address through Baidu POI search and returns the chosen place
 * to the calling screen. The keyword comes first from the launching intent and later from the
 * search box. Both paths store it in the keyword field and then run searchPoi, which takes an
 * optional leading city word, queries one city and fills the list adapter with the matching
 * places. Tapping a result packs it into an Address and finishes with RESULT_OK.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.ChoiceAddressAdapter;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.List;

public class SearchAddressActivity extends BaseActivity {
    private EditText edtSearch;
    private ListView lvAddress;
    private ChoiceAddressAdapter addressAdapter;
    /**
     * Search text that searchPoi splits into city and keyword. The launch extra sets it first, and
     * each search-box submit replaces it.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        findView();
        setUp();
        // The first search runs as soon as the screen opens, using the keyword passed in the
        // intent.
        searchPoi();
        registerListener();
    }

    private void findView() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        lvAddress = (ListView) findViewById(R.id.lvAddress);
    }

    private void setUp() {
        setTitle("选择送货地址");
        addressAdapter = new ChoiceAddressAdapter(this);
        lvAddress.setAdapter(addressAdapter);
        keyword = getIntent().getStringExtra("SP_KEY_KEYWORD");
    }

    private void registerListener() {
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the PoiInfo objects from the last search, so position
                // maps straight onto a search result.
                PoiInfo poiInfo = (PoiInfo) parent.getAdapter().getItem(position);
                Address address = new Address();
                // The display name is the POI's street address followed directly by its name, with
                // no separator between them.
                address.name = poiInfo.address + poiInfo.name;
                address.city = poiInfo.city;
                LatLng point = poiInfo.location;
                address.latitude = point.latitude;
                address.longitude = point.longitude;

                Intent intent = new Intent();
                intent.putExtra("EXTRA_KEY_ADDRESS", address);
                // The caller gets the Address under "EXTRA_KEY_ADDRESS". Going back without a tap
                // leaves no result set here.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard as well as the soft
                // keyboard's search action. The Enter key comes on key down and again on key up;
                // only the down searches.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The trimmed text goes into the field because searchPoi reads its input only
                    // from there.
                    keyword = edtSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(SearchAddressActivity.this, "请输入关键字");
                        // A blank entry shows a toast and returns false, so no search is made.
                        return false;
                    }
                    searchPoi();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchPoi() {
        // The saved city is the default, and "深圳" is used when none is stored. A leading city word
        // in the keyword overrides both.
        String city = SettingsManager.getCityName();
        if (TextUtils.isEmpty(city)) {
            city = "深圳";
        }

        // "city keyword": the first word is taken as the city
        String[] newKeyWords = keyword.split(" ");
        if (newKeyWords.length > 1) {
            city = newKeyWords[0];
        }

        String keywordStr = "";
        // The words are joined with no spaces, and the city word is dropped when there are two or
        // more words. For example, "广州 天河 公园" searches "天河公园" in "广州", while the single word "公园"
        // searches "公园" in the default city.
        for (int i = 0; i < newKeyWords.length; i++) {
            String word = newKeyWords[i];
            if (!(newKeyWords.length > 1 && i == 0)) {
                keywordStr += word;
            }
        }

        PoiSearch mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .keyword(keywordStr)
                .pageCapacity(20));
        showLoading();

        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                hideLoading();
                // No result, a null list or an empty list all clear the adapter and show the
                // no-data text, so results from an earlier search don't stay on screen.
                if (poiResult == null || poiResult.getAllPoi() == null
                        || poiResult.getAllPoi().isEmpty()) {
                    ToastUtil.show(SearchAddressActivity.this, "找不到相关位置信息");
                    addressAdapter.setData(null);
                    addressAdapter.notifyDataSetChanged();
                    showNoDataTxt();
                    return;
                }
                List<PoiInfo> poiItems = poiResult.getAllPoi();
                if (poiItems != null && !poiItems.isEmpty()) {
                    addressAdapter.setData(poiItems);
                    addressAdapter.notifyDataSetChanged();
                    hideNoDataTxt();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }
}
