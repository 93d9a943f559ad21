// Stand-in for the Baidu Map search SDK's GeoCoder: reverse-geocodes a point against the small
// place list in core.StubPlaces. The nearest place gives the city, district and address; the
// places within 3 km (at least the nearest one) are the POI list, nearest first. A point farther
// than 50 km from every place is "not found". The answer arrives later on the main looper and
// goes to the listener set by then.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final double NEARBY_METRES = 3000;
    private static final double KNOWN_AREA_METRES = 50000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = lookUp(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the coder: answers still on the way are dropped. */
    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        List<StubPlaces.Place> byDistance = StubPlaces.nearest(point);
        StubPlaces.Place nearest = byDistance.get(0);
        if (StubPlaces.distanceMetres(point, nearest.location) > KNOWN_AREA_METRES) {
            ReverseGeoCodeResult notFound = new ReverseGeoCodeResult(null, null, null);
            notFound.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return notFound;
        }
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (StubPlaces.Place p : byDistance) {
            if (pois.isEmpty() || StubPlaces.distanceMetres(point, p.location) <= NEARBY_METRES) {
                pois.add(p.toPoiInfo());
            }
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.city = nearest.city;
        detail.district = nearest.district;
        return new ReverseGeoCodeResult(nearest.city + nearest.address, detail, pois);
    }
}
