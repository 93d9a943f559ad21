// Stand-in for the Baidu Map search SDK's PoiSearch: searches the small place list in
// core.StubPlaces by city and keyword (a substring of the name or address), one page of
// pageCapacity results at page pageNum. The answer arrives later on the main looper and goes to
// the listener set by then, as with the real SDK.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.mCity == null || option.mKeyword == null
                || option.mPageNum < 0 || option.mPageCapacity <= 0) {
            return false;
        }
        List<StubPlaces.Place> found = StubPlaces.search(option.mCity, option.mKeyword);
        int from = option.mPageNum * option.mPageCapacity;
        List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (int i = from; i < found.size() && i < from + option.mPageCapacity; i++) {
            page.add(found.get(i).toPoiInfo());
        }
        final PoiResult result = new PoiResult(page.isEmpty() ? null : page);
        if (page.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
