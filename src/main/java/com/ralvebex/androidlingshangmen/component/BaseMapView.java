/*
 * Wraps a Baidu MapView that finds the device location once and reverse-geocodes the map centre
 * into nearby points of interest each time the map stops moving. setLocation starts the
 * LocationClient, and MyLocationListener puts the first fix on the map, reports its city,
 * optionally centres the map there, then stops locating. Finished map moves reach addMarkersToMap,
 * whose isFingerMoveMap flag lets one call be skipped so a programmatic move is looked up only
 * once. The host must forward its lifecycle through the mapViewOn* methods, with mapViewOnDestroy
 * called last.
 */
package com.ralvebex.androidlingshangmen.component;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.List;

/**
 * Only the Context constructor exists, so this view is built in code; inflating it from layout XML
 * would need the AttributeSet constructor.
 */
public class BaseMapView extends RelativeLayout {

    private MapView mvMapView;
    private BaiduMap baiduMap;
    private UiSettings mUiSettings;
    private LocationClient mLocClient = null;
    private Handler handler = new Handler();
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Set by setLocation; when true, the first fix also centres the map and looks up points of
     * interest.
     */
    private boolean isAddAddress = false;
    /**
     * Cleared by the first fix so that centring happens at most once per view.
     */
    private boolean isFirstLoc = true;
    private String mChoiceCity;
    private OnSelectAreaForMapViewListener listener;
    private GeoCoder mSearch;
    /**
     * When false, the next addMarkersToMap call only sets it back to true and skips the lookup;
     * every later call runs one.
     */
    private boolean isFingerMoveMap;
    private ImageView ivMaket;

    public BaseMapView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * initMapView has to come before registerListener, which installs its listeners on the
     * baiduMap that initMapView creates.
     */
    private void initView(Context context) {
        View view = ((LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_base_mapview, this);
        mvMapView = (MapView) view.findViewById(R.id.mapview_map);
        ivMaket = (ImageView) view.findViewById(R.id.ivMaket);
        initMapView();
        mSearch = GeoCoder.newInstance();
        registerListener();
    }

    /**
     * Description :initialization maps
     */
    private void initMapView() {
        if (baiduMap == null) {
            baiduMap = mvMapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            // 开启定位图层
            baiduMap.setMyLocationEnabled(true);
            // 定位初始化
            mLocClient = new LocationClient(getContext());
            // The listener is registered here, before startLocation ever starts the client, so the
            // first fix already reaches MyLocationListener.
            mLocClient.registerLocationListener(myListener);
            mUiSettings = baiduMap.getUiSettings();
            mUiSettings.setZoomGesturesEnabled(true);// 允许手势缩放地图
            mUiSettings.setCompassEnabled(false);
            mUiSettings.setScrollGesturesEnabled(true);// 开启地图拖动功能
        }
    }

    private void registerListener() {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        // 地图状态改变监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The first finished move makes the map and the centre image visible, and
                // getLocationCity depends on that visibility.
                mvMapView.setVisibility(View.VISIBLE);
                ivMaket.setVisibility(View.VISIBLE);
                if (mapStatus != null && mapStatus.target != null) {
                    addMarkersToMap(mapStatus.target);
                }
            }
        });
    }

    /**
     * 返回定位的城市
     */
    public String getLocationCity() {
        // Returns null until the map view is visible, even if a city has already arrived from a
        // fix.
        return mvMapView.getVisibility() == View.VISIBLE ? mChoiceCity : null;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        LocationClientOption option = new LocationClientOption();
        // Asking for address data is what lets location.getCity() in MyLocationListener return a
        // city.
        option.setIsNeedAddress(true);
        // 打开Gps获取高精度位置
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, but MyLocationListener stops the client after the first
        // usable one.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public void mapViewOnResume() {
        mvMapView.onResume();
    }

    public void mapViewOnPause() {
        mvMapView.onPause();
    }

    /**
     * Stops location and geocoding before destroying the map; mvMapView is then null, which
     * MyLocationListener checks, and the other methods here must not be called afterwards.
     */
    public void mapViewOnDestroy() {
        mLocClient.stop();
        mSearch.destroy();
        mvMapView.onDestroy();
        mvMapView = null;
    }

    public void mapViewOnSaveInstanceState(Bundle outState) {
        mvMapView.onSaveInstanceState(outState);
    }

    /**
     * With isMoveMap false, the direct lookup is skipped and the query is left to the
     * status-change callback after the animated move; with true, it also queries here at once.
     * Zoom level 18 is used.
     */
    public void setMarkerWithAnimateCamera(LatLng latlng, boolean isMoveMap) {
        this.isFingerMoveMap = isMoveMap;
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18));
        addMarkersToMap(latlng);
    }

    /**
     * 反查坐标附近的POI并回调给监听者；首次跳过的移动不查询
     *
     * @param latlng
     *            要查询的坐标
     */
    private void addMarkersToMap(LatLng latlng) {
        if (!isFingerMoveMap) {
            isFingerMoveMap = true;
        } else {
            // The result listener is replaced on every query, so only one callback is installed at
            // a time and it handles whichever answer arrives.
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                @Override
                public void onGetReverseGeoCodeResult(
                        ReverseGeoCodeResult result) {
                    if (result != null
                            && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (result.getAddressDetail() != null
                                && result.getPoiList() != null) {
                            List<PoiInfo> pItems = result.getPoiList();
                            String cityName = result.getAddressDetail().city;
                            String districtName = result.getAddressDetail().district;
                            // An empty POI list calls nothing and shows no toast; only a null or
                            // failed result shows the message.
                            if (pItems != null && !pItems.isEmpty()) {
                                for (PoiInfo poiItem : pItems) {
                                    // ChoiceAddressView prints this city in front of each POI's
                                    // address.
                                    poiItem.city = cityName;
                                }
                                if (listener != null) {
                                    listener.selectAreaList(pItems, districtName);
                                }
                            }
                        }
                    } else {
                        ToastUtil.show(getContext(), "抱歉，未能找到结果");
                    }
                }

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }
            });
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
        }
    }

    public void setOnSelectAreaForMapViewListener(
            OnSelectAreaForMapViewListener listener) {
        this.listener = listener;
    }

    public interface OnSelectAreaForMapViewListener {
        void selectAreaList(List<PoiInfo> pItems, String districtName);

        void locationCity(String city);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // A null location neither updates the map nor stops the client, so scanning
                // continues. Destroy stops the client itself.
                if (mvMapView != null) {
                    // The heading is a fixed 100 degrees, not a value taken from the device.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                            .direction(100)
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);
                    mChoiceCity = location.getCity();
                    if (listener != null) {
                        listener.locationCity(mChoiceCity);
                    }
                    // Setting isFingerMoveMap to true first makes the addMarkersToMap call below
                    // query immediately instead of skipping.
                    if (isAddAddress && isFirstLoc) {
                        isFirstLoc = false;
                        isFingerMoveMap = true;
                        LatLng target = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                                target, 18));
                        addMarkersToMap(target);
                    }
                    deactivate();
                }
            }
        }
    }

    /**
     * Stops the client and hides the my-location layer; a later setLocation starts the same client
     * again with a fresh option.
     */
    private void deactivate() {
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
    }

    public void setLocation(boolean isAddAddress) {
        this.isAddAddress = isAddAddress;
        startLocation();
    }

}
