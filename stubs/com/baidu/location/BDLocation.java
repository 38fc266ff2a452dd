// Stand-in for the Baidu location SDK (com.baidu.location): a fix of this device. There is no device here: the
// position is the system property findyou.location ("lat,lng", default a point in Hangzhou) and the city is
// findyou.city (default 杭州市).
package com.baidu.location;

public class BDLocation {
    private double latitude = 30.2741, longitude = 120.1551;
    private final String city = System.getProperty("findyou.city", "杭州市");

    /** The current fix, read from the settings now. */
    public BDLocation() {
        String[] v = System.getProperty("findyou.location", "").split(",");
        try {
            double lat = Double.parseDouble(v[0].trim()), lng = Double.parseDouble(v[1].trim());
            latitude = lat;
            longitude = lng;
        } catch (RuntimeException e) {
            // unset or malformed: keep the default
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return 30;
    }
}
