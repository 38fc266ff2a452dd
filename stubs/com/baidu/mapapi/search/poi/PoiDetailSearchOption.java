// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the uid of a place to get the details of.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
