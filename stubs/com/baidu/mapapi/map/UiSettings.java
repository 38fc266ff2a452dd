// Stand-in for the Baidu map SDK (com.baidu.mapapi): the gesture and compass switches, kept but acting on nothing.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compass, overlooking = true, rotate = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }
}
