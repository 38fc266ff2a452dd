// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the places of the list (see SearchResult) in a city
// whose name holds the keyword, one page of them. None there but some in other cities: AMBIGUOUS_KEYWORD with
// those cities. None at all, or a page past the last: RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> pois;
    private List<CityInfo> cities;

    PoiResult(String city, String keyword, int pageNum, int pageCapacity) {
        int n = pageCapacity > 0 ? pageCapacity : 10;
        List<Place> here = new ArrayList<>();
        List<String> elsewhere = new ArrayList<>();
        for (Place p : named(keyword)) {
            if (sameCity(p.city, city)) {
                here.add(p);
            } else if (!elsewhere.contains(p.city)) {
                elsewhere.add(p.city);
            }
        }
        if (here.size() > pageNum * n) {
            pois = new ArrayList<>();
            for (Place p : here.subList(pageNum * n, Math.min(here.size(), pageNum * n + n))) {
                PoiInfo info = new PoiInfo();
                info.uid = p.uid;
                info.address = p.address();
                info.location = p.location;
                pois.add(info);
            }
        } else if (here.isEmpty() && !elsewhere.isEmpty()) {
            error = ERRORNO.AMBIGUOUS_KEYWORD;
            cities = new ArrayList<>();
            for (String c : elsewhere) {
                CityInfo info = new CityInfo();
                info.city = c;
                cities.add(info);
            }
        } else {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return cities;
    }
}
