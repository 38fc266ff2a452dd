// Stand-in for the Baidu map SDK (com.baidu.mapapi): the great-circle (haversine) distance in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    /** Metres between a and b on a sphere of the earth's mean radius; -1 when either is null. */
    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return -1;
        }
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dLat = Math.sin((p2 - p1) / 2), dLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = dLat * dLat + Math.cos(p1) * Math.cos(p2) * dLng * dLng;
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
