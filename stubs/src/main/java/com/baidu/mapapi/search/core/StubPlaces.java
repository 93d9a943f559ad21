// Not part of the Baidu SDK: the small place list that the stand-ins for PoiSearch and GeoCoder
// search, with the lookups they share. Coordinates are bd09ll.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every call to search or nearest builds fresh Place objects from PLACES, so each caller may sort
 * or keep its list. search keeps the places in the city whose name or address holds the keyword as
 * a substring. nearest sorts the places by the great-circle distance that distanceMetres gives.
 */
public final class StubPlaces {
    // name, city, district, address (without the city), latitude, longitude
    private static final Object[][] PLACES = {
            {"深圳北站", "深圳市", "龙华区", "龙华区民治街道致远中路28号", 22.616503, 114.036318},
            {"深圳火车站", "深圳市", "罗湖区", "罗湖区建设路1003号", 22.537624, 114.124216},
            {"东门步行街", "深圳市", "罗湖区", "罗湖区解放路东门商业区", 22.552180, 114.126840},
            {"华强北步行街", "深圳市", "福田区", "福田区华强北路1002号", 22.549230, 114.093860},
            {"深圳市民中心", "深圳市", "福田区", "福田区福中三路市民中心", 22.549420, 114.066570},
            {"莲花山公园", "深圳市", "福田区", "福田区红荔路6030号", 22.560710, 114.064350},
            {"世界之窗", "深圳市", "南山区", "南山区深南大道9037号", 22.540650, 113.979360},
            {"欢乐谷", "深圳市", "南山区", "南山区侨城西街18号", 22.546870, 113.987030},
            {"深圳大学", "深圳市", "南山区", "南山区南海大道3688号", 22.539800, 113.941360},
            {"海岸城购物中心", "深圳市", "南山区", "南山区文心五路33号", 22.522350, 113.943270},
            {"深圳湾公园", "深圳市", "南山区", "南山区滨海大道深圳湾段", 22.509730, 113.958220},
            {"深圳宝安国际机场", "深圳市", "宝安区", "宝安区航站四路", 22.645910, 113.821110},
            {"大梅沙海滨公园", "深圳市", "盐田区", "盐田区盐梅路9号", 22.600880, 114.311340},
            {"广州塔", "广州市", "海珠区", "海珠区阅江西路222号", 23.112330, 113.331080},
            {"中山大学南校区", "广州市", "海珠区", "海珠区新港西路135号", 23.102380, 113.304510},
            {"广州南站", "广州市", "番禺区", "番禺区石壁街道南站北路", 22.994150, 113.275020},
            {"广州火车站", "广州市", "越秀区", "越秀区环市西路159号", 23.155170, 113.264090},
            {"北京路步行街", "广州市", "越秀区", "越秀区北京路", 23.130830, 113.276250},
            {"越秀公园", "广州市", "越秀区", "越秀区解放北路988号", 23.146660, 113.273690},
            {"上下九步行街", "广州市", "荔湾区", "荔湾区上下九路", 23.122710, 113.253680},
            {"天河城购物中心", "广州市", "天河区", "天河区天河路208号", 23.138310, 113.329020},
            {"花城广场", "广州市", "天河区", "天河区珠江东路花城广场", 23.125120, 113.331070},
            {"白云山风景区", "广州市", "白云区", "白云区广园中路801号", 23.185300, 113.302150},
    };

    private StubPlaces() {
    }

    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String address;
        public final LatLng location;

        Place(Object[] row) {
            name = (String) row[0];
            city = (String) row[1];
            district = (String) row[2];
            address = (String) row[3];
            location = new LatLng((Double) row[4], (Double) row[5]);
        }

        /** A fresh PoiInfo each time: callers may write into it. */
        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    private static List<Place> all() {
        List<Place> list = new ArrayList<Place>();
        for (Object[] row : PLACES) {
            list.add(new Place(row));
        }
        return list;
    }

    private static String bareCity(String city) {
        String c = city.trim();
        // Drops one trailing 市, so "深圳" and "深圳市" compare equal.
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** Places in the city ("深圳" or "深圳市") whose name or address contains the keyword. */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<Place>();
        if (city == null || keyword == null) {
            return found;
        }
        String c = bareCity(city);
        String k = keyword.trim();
        for (Place p : all()) {
            if (bareCity(p.city).equals(c) && (p.name.contains(k) || p.address.contains(k))) {
                found.add(p);
            }
        }
        return found;
    }

    /** All places ordered by distance from the point, nearest first. */
    public static List<Place> nearest(final LatLng point) {
        List<Place> list = all();
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distanceMetres(point, a.location), distanceMetres(point, b.location));
            }
        });
        return list;
    }

    public static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine on a sphere of radius 6371000 m; Math.min stops rounding from pushing asin's
        // argument past 1.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
