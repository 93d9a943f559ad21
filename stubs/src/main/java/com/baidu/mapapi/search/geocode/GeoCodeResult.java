// Stand-in for the Baidu Map search SDK's GeoCodeResult (the app asks for no forward geocoding).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
