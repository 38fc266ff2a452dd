// Stand-in for the Baidu map SDK (com.baidu.mapapi): something drawn on a BaiduMap; the app also subclasses it.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    int zIndex;

    public boolean isVisible() {
        return true;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    /** Takes this overlay off its map; no effect when it is on none. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
