// Stand-in for the Baidu map SDK (com.baidu.mapapi): the settings of a marker to add to a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * The flag is ignored here; the Baidu SDK uses it to scale the marker with the map's
     * perspective.
     */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        Marker marker = new Marker(position, icon, title);
        marker.zIndex = zIndex;
        return marker;
    }
}
