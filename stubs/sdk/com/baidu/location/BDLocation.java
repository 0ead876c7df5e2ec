// Stand-in for Baidu location: a network fix read from "latitude,longitude,province,city,district".
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude, longitude;
    private final String province, city, district, time;

    BDLocation(String fix, boolean needAddress) {
        String[] f = Arrays.copyOf(fix.split(","), 5);
        latitude = Double.parseDouble(f[0].trim());
        longitude = Double.parseDouble(f[1].trim());
        province = needAddress ? f[2] : null;
        city = needAddress ? f[3] : null;
        district = needAddress ? f[4] : null;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Always reports a network fix in this stub, whereas Baidu's client reports GPS, network and
     * other fix types as they occur.
     */
    public int getLocType() { return TypeNetWorkLocation; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getTime() { return time; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getAddrStr() { return province == null ? null : province + (city == null ? "" : city) + (district == null ? "" : district); }

    // A network fix from the setting has no accuracy circle, motion, satellites or street data.
    public float getRadius() { return 0; }
    public float getSpeed() { return 0; }
    public float getDirection() { return 0; }
    public int getSatelliteNumber() { return 0; }
    public String getCityCode() { return null; }
    public String getStreet() { return null; }
    public String getStreetNumber() { return null; }
    public String getFloor() { return null; }
}
