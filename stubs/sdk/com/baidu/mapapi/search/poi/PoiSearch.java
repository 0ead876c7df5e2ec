// Stand-in for the Baidu search SDK: searches search/places.json (keyword in name or category, same city) and answers on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
        listener = l;
    }

    /**
     * Every match in the city comes back in one answer, unlike the real search, which returns its
     * results a page at a time.
     */
    public void searchInCity(PoiCitySearchOption o) {
        List<PoiInfo> pois = new ArrayList<>();
        Set<String> others = new LinkedHashSet<>();
        String kw = o.keyword == null ? "" : o.keyword.trim();
        for (JSONObject p : Places.all()) {
            if (kw.isEmpty() || !(p.optString("name").contains(kw) || p.optString("category").contains(kw))) continue;
            if (city(p.optString("city")).equals(city(o.city))) pois.add(Places.poi(p));
            else others.add(p.optString("city"));
        }
        List<CityInfo> cities = new ArrayList<>();
        for (String c : others) {
            CityInfo i = new CityInfo();
            i.city = c;
            cities.add(i);
        }
        PoiResult r = new PoiResult(pois, pois.isEmpty() ? cities : new ArrayList<>());
        Places.post(() -> { if (listener != null) listener.onGetPoiResult(r); });
    }

    public void searchPoiDetail(PoiDetailSearchOption o) {
        JSONObject found = null;
        for (JSONObject p : Places.all()) if (p.optString("uid").equals(o.uid)) found = p;
        PoiDetailResult r = new PoiDetailResult(found == null ? null : Places.location(found));
        Places.post(() -> { if (listener != null) listener.onGetPoiDetailResult(r); });
    }

    public void destroy() {
        listener = null;
    }

    private static String city(String c) {
        return c == null ? "" : c.trim().replace("市", "");
    }
}
