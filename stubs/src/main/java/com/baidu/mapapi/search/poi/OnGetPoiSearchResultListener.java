// Stand-in for the Baidu Map search SDK's OnGetPoiSearchResultListener (old form: two methods).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
