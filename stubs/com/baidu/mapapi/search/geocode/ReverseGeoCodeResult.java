// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the address of a point, the text of its
// coordinates (see SearchResult); RESULT_NOT_FOUND when no point was given.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(LatLng location) {
        address = location == null ? null : addressOf(location);
        if (location == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public String getAddress() {
        return address;
    }
}
