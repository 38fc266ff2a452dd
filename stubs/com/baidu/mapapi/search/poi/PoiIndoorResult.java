// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): an indoor search answer; nothing here searches
// indoors.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
    private PoiIndoorResult() {
    }
}
