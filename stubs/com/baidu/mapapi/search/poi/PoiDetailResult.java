// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the details of the place of the list (see
// SearchResult) that a uid from a PoiResult names; RESULT_NOT_FOUND for any other uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private Place place;

    PoiDetailResult(String uid) {
        for (Place p : places()) {
            if (p.uid.equals(uid)) {
                place = p;
            }
        }
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public String getName() {
        return place == null ? null : place.name;
    }

    public String getAddress() {
        return place == null ? null : place.address();
    }

    public LatLng getLocation() {
        return place == null ? null : place.location;
    }
}
