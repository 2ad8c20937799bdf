// Stand-in for the Baidu location SDK: the options the app sets (kept, not used: the fix comes from a setting).
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private boolean needAddress;
    private String coorType;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
