// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3.datatype;

import java.io.Serializable;

public class BmobGeoPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;

    /** Longitude first, as in the SDK. */
    public BmobGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
