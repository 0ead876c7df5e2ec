// Stand-in for the Baidu search SDK: told the answers of a PoiSearch.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
    void onGetPoiDetailResult(PoiDetailResult result);
}
