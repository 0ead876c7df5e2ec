// Stand-in for the Baidu search SDK: the address (city) of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent address;

    ReverseGeoCodeResult(String city) {
        error = city != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
        address = new AddressComponent();
        address.city = city;
    }

    public AddressComponent getAddressDetail() {
        return address;
    }
}
