// Stand-in for the Baidu map SDK (com.baidu.mapapi): how the my-location layer is shown; BaiduMap only keeps it.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
