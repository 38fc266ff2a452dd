// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): completions of typed text, the names of the places
// of the list (see SearchResult) that hold it, those in the given city first, at most 10; no list and
// RESULT_NOT_FOUND when none does.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
    }

    private List<SuggestionInfo> suggestions;

    SuggestionResult(String keyword, String city) {
        List<Place> found = named(keyword);
        if (found.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        List<Place> ordered = new ArrayList<>();
        for (Place p : found) {
            if (sameCity(p.city, city)) {
                ordered.add(p);
            }
        }
        for (Place p : found) {
            if (!ordered.contains(p)) {
                ordered.add(p);
            }
        }
        suggestions = new ArrayList<>();
        for (Place p : ordered.subList(0, Math.min(10, ordered.size()))) {
            SuggestionInfo info = new SuggestionInfo();
            info.key = p.name;
            suggestions.add(info);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
