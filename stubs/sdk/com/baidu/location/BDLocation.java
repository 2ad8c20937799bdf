// Stand-in for the Baidu location SDK: a fix with its province and city names.
package com.baidu.location;

/**
 * Only province and city here; the SDK's BDLocation also carries coordinates.
 */
public class BDLocation {
    private final String province;
    private final String city;

    BDLocation(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
