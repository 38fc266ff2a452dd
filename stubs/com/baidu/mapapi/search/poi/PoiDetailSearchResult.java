// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the newer form of a detail answer; this stand-in
// answers with PoiDetailResult only.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
    private PoiDetailSearchResult() {
    }
}
