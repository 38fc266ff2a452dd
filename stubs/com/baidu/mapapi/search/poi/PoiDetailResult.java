// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the details of the place a uid from a PoiResult
// names; RESULT_NOT_FOUND for any other uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiInfo poi;

    PoiDetailResult(String uid) {
        String[] part = uid == null ? new String[0] : uid.split(":", 3);
        try {
            poi = poiOf(part[1], part[2], Integer.parseInt(part[0]));
        } catch (RuntimeException e) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public String getName() {
        return poi == null ? null : poi.name;
    }

    public String getAddress() {
        return poi == null ? null : poi.address;
    }

    public LatLng getLocation() {
        return poi == null ? null : poi.location;
    }
}
