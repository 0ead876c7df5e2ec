// Stand-in for the Baidu search SDK: a place found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid, name, address, phoneNum;
    public LatLng location;
}
