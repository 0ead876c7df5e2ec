// Stand-in for the Baidu search SDK: the places found in the city, or the other cities that have the keyword.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;
    private final List<CityInfo> cities;

    PoiResult(List<PoiInfo> pois, List<CityInfo> cities) {
        this.pois = pois.isEmpty() ? null : pois;
        this.cities = cities.isEmpty() ? null : cities;
        error = !pois.isEmpty() ? ERRORNO.NO_ERROR : !cities.isEmpty() ? ERRORNO.AMBIGUOUS_KEYWORD : ERRORNO.RESULT_NOT_FOUND;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return cities;
    }
}
