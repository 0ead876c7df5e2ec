// Stand-in for Baidu location: the client's settings (only the address setting shapes the stand-in's fix).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    // The fix from the setting does not depend on these.
    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String coorType) {}
    public void setScanSpan(int millis) {}
    public void setNeedDeviceDirect(boolean needDirection) {}
    public void setOpenGps(boolean openGps) {}
}
