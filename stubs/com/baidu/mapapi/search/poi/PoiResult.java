// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the places found for a keyword in a city (see
// SearchResult). No keyword: RESULT_NOT_FOUND. No city: AMBIGUOUS_KEYWORD, suggesting the device's city.
package com.baidu.mapapi.search.poi;

import com.baidu.location.BDLocation;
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
        if (keyword == null || keyword.trim().isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else if (city == null || city.trim().isEmpty()) {
            error = ERRORNO.AMBIGUOUS_KEYWORD;
            CityInfo here = new CityInfo();
            here.city = new BDLocation().getCity();
            here.num = n;
            cities = new ArrayList<>();
            cities.add(here);
        } else {
            pois = new ArrayList<>();
            for (int i = pageNum * n; i < pageNum * n + n; i++) {
                pois.add(poiOf(city.trim(), keyword.trim(), i));
            }
        }
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return cities;
    }
}
