/*
 * Lets the user pick a place on a map by keyword search or by tapping a result row, and returns it
 * to the caller as an Address under "EXTRA_KEY_ADDRESS". An Address passed in under "address" is
 * pinned on the map and prefilled in the search box; without one, the map view is asked to locate
 * the device. Search results and places reported by the map view both fill the same adapter and
 * poiItemList, so a row tap reads whichever list arrived last. The map view's lifecycle is driven
 * from the matching Activity callbacks.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ralvebex.androidlingshangmen.component.BaseMapView;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.List;

/**
 * 选择地图地点
 */
public class AddressMapActivity extends BaseActivity {

    protected TextView tvSearch;
    protected EditText etSearchAddress;
    protected ListView lvListView;
    protected LinearLayout llMapViewLayout;
    protected BaseMapView baseMapView;

    /**
     * Shows poiItemList; both are replaced together whenever new results arrive.
     */
    protected ChoiceAddressAdapter adapter;
    private Address currentAddress;

    private List<PoiInfo> poiItemList;
    /**
     * poiItemOk tracks the place currently shown. poiItemResult is set only by a row tap or a
     * search hit, and it alone decides whether the done button builds a new Address.
     */
    private PoiInfo poiItemOk, poiItemResult;
    private LatLng latLonPoint;
    /**
     * Last city reported by the map view; used by searchPoi when the map has no located city.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_map);
        // Order matters: setUp creates baseMapView and the adapter, which findViews attaches, and
        // initAddressData writes into etSearchAddress, which findViews looks up.
        setUp();
        findViews();
        initAddressData();
        registerListener();
    }

    private void setUp() {
        setTitle("地图选址");
        currentAddress = (Address) getIntent().getSerializableExtra("address");
        adapter = new ChoiceAddressAdapter(this);
        baseMapView = new BaseMapView(this);

        // The first branch returns the tapped search result, else the top hit of the last search.
        // The second keeps the incoming address and only renames it. Both branches need non-empty
        // text in the search box.
        setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSearch = etSearchAddress.getText().toString();
                Intent intent = new Intent();
                // getPoiItemInfo returns poiItemResult, which a tap on a list row or the top
                // search hit assigns. The saved address sets poiItemOk instead, so it never
                // reaches this branch.
                if (getPoiItemInfo() != null && !TextUtils.isEmpty(strSearch)) {
                    PoiInfo poiInfo = getPoiItemInfo();
                    Address address = new Address();
                    // The label joins street address and place name with no separator: address "A
                    // Road" and name "B Mall" become "A RoadB Mall".
                    address.name = poiInfo.address + poiInfo.name;
                    address.city = poiInfo.city;
                    LatLng point = poiInfo.location;
                    address.latitude = point.latitude;
                    address.longitude = point.longitude;
                    intent.putExtra("EXTRA_KEY_ADDRESS", address);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (currentAddress != null && !TextUtils.isEmpty(strSearch)) {
                    // Only the name changes; latitude, longitude and city stay as passed in, so
                    // editing the text here relabels the original point.
                    currentAddress.name = etSearchAddress.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_KEY_ADDRESS", currentAddress);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.show(AddressMapActivity.this, "请选择地址");
                }
            }
        });
    }

    private void findViews() {
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        etSearchAddress = (EditText) findViewById(R.id.etSearchAddress);
        lvListView = (ListView) findViewById(R.id.lvListView);
        llMapViewLayout = (LinearLayout) findViewById(R.id.llMapViewLayout);
        llMapViewLayout.addView(baseMapView);
        lvListView.setAdapter(adapter);
    }

    /**
     * With a saved, named address, locating is turned off so the pin stays on that address;
     * otherwise the map locates the device.
     */
    private void initAddressData() {
        if (isAddressValidated()) {
            isLocation(false);
            LatLng latLng = new LatLng(currentAddress.latitude, currentAddress.longitude);
            PoiInfo item = new PoiInfo();
            item.location = latLng;
            item.address = currentAddress.name;
            // Writes poiItemOk only, so the done button still sees no search result until the user
            // searches or taps a row.
            setPoiItemInfo(item);
            baseMapView.setMarkerWithAnimateCamera(latLng, true);
            etSearchAddress.setText(currentAddress.name);
        } else {
            isLocation(true);
        }
    }

    private void registerListener() {
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a keyword of only spaces counts as empty and shows the prompt
                // instead of searching.
                String keyword = etSearchAddress.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.show(AddressMapActivity.this, "请输入关键字");
                } else {
                    searchPoi(keyword);
                }
            }
        });

        baseMapView.setOnSelectAreaForMapViewListener(new BaseMapView.OnSelectAreaForMapViewListener() {
            @Override
            public void selectAreaList(List<PoiInfo> pItems, String district) {
                // Places reported by the map view replace any earlier search results in the list.
                adapter.setData(pItems);
                poiItemList = pItems;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void locationCity(String city) {
                // setCity drops nulls, so a failed lookup keeps the last known city.
                setCity(city);
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tapped row becomes both the shown place and the result the done button
                // returns; its name fills the search box, which keeps the done button's non-empty
                // check satisfied.
                if (poiItemList.get(position) != null) {
                    poiItemOk = poiItemList.get(position);
                    poiItemResult = poiItemOk;
                    String title = poiItemOk.name;
                    etSearchAddress.setText(title);
                    baseMapView.setMarkerWithAnimateCamera(poiItemOk.location, false);
                }
            }
        });
    }

    /**
     * Only the name is checked; latitude and longitude are used as stored.
     */
    private boolean isAddressValidated() {
        return (currentAddress != null && currentAddress.name != null);
    }

    private void isLocation(boolean location) {
        baseMapView.setLocation(location);
    }

    /**
     * Reads poiItemResult while setPoiItemInfo writes poiItemOk, so a value passed to the setter
     * is not what this getter returns.
     */
    protected PoiInfo getPoiItemInfo() {
        return poiItemResult;
    }

    protected void setPoiItemInfo(PoiInfo poiItem) {
        poiItemOk = poiItem;
    }

    protected String getCity() {
        return city;
    }

    protected void setCity(String city) {
        if (city == null) {
            return;
        }
        this.city = city;
    }

    /**
     * The city comes from the map view's located city, then from the stored city; if both are null
     * the search is dropped without any message.
     */
    private void searchPoi(String keyword) {
        String city = baseMapView.getLocationCity();
        if (city == null) {
            if (getCity() == null) {
                return;
            }
            city = getCity();
        }
        // An empty city string falls back to a fixed default city.
        if (TextUtils.isEmpty(city)) {
            city = "深圳";
        }

        // "城市 关键字" form: the first word is taken as the city
        String[] newKeyWords = keyword.split(" ");
        if (newKeyWords.length > 1) {
            city = newKeyWords[0];
        }
        String keywordStr = "";
        // Every word except a leading city word is joined without spaces: "Beijing coffee shop"
        // searches "coffeeshop" in "Beijing", while "coffee" alone searches "coffee" in the
        // resolved city.
        for (int i = 0; i < newKeyWords.length; i++) {
            String str = newKeyWords[i];
            if (!(newKeyWords.length > 1 && i == 0)) {
                keywordStr += str;
            }
        }
        PoiSearch mPoiSearch = PoiSearch.newInstance();
        // Each request asks for at most 20 results.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keywordStr).pageCapacity(20));
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                if (poiResult != null && poiResult.getAllPoi() != null && !poiResult.getAllPoi().isEmpty()) {
                    List<PoiInfo> poiItems = poiResult.getAllPoi();
                    if (poiItems != null && !poiItems.isEmpty()) {
                        PoiInfo poiItem = poiItems.get(0);
                        if (poiItem != null) {
                            // The first hit centres the map and is what done returns unless a row
                            // is tapped; the full list replaces the previous rows. An empty or null
                            // result leaves the old list in place.
                            poiItemOk = poiItem;
                            poiItemResult = poiItem;
                            latLonPoint = poiItem.location;
                            if (latLonPoint != null) {
                                baseMapView.setMarkerWithAnimateCamera(latLonPoint, false);
                            }
                        }
                        adapter.setData(poiItems);
                        poiItemList = poiItems;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // Detail results are not used.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {

            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    /**
     * Each lifecycle callback is forwarded to the map view after the Activity's own handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        baseMapView.mapViewOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseMapView.mapViewOnPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        baseMapView.mapViewOnSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        baseMapView.mapViewOnDestroy();
    }
}
