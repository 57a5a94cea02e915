// Stand-in for the AMap (Gaode) Android location SDK 1.x, which no registry serves: see LocationManagerProxy.
package com.amap.api.location;

import android.location.Location;

/** A fix with its address parts, as LocationManagerProxy delivers it. */
public class AMapLocation extends Location {
    String province, city, district, road, street, address;
    AMapLocException exception = new AMapLocException(0, "success");

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
