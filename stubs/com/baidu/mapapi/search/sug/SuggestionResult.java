// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): completions of typed text, the names of the first
// places a city search for that text finds (see SearchResult); no list and RESULT_NOT_FOUND for empty text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
        public String city;
        public String uid;
        public LatLng pt;
    }

    private List<SuggestionInfo> suggestions;

    SuggestionResult(String keyword, String city) {
        if (keyword == null || keyword.trim().isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        city = city == null ? "" : city.trim();
        suggestions = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PoiInfo poi = poiOf(city, keyword.trim(), i);
            SuggestionInfo info = new SuggestionInfo();
            info.key = poi.name;
            info.city = city;
            info.uid = poi.uid;
            info.pt = poi.location;
            suggestions.add(info);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
