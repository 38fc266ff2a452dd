// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker on a BaiduMap, shown as a view on the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final String title;
    final BitmapDescriptor icon;
    View view;

    Marker(LatLng position, BitmapDescriptor icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
