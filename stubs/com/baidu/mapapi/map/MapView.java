// Stand-in for the Baidu map SDK (com.baidu.mapapi): no tiles are drawn. Child 0 is the map surface, which holds
// one view per marker (click it to click the marker) and passes a click on itself to the map click listener;
// child 1 is the logo and child 2 the zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View zoomControls;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout surface = new FrameLayout(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context));
        zoomControls = new View(context);
        addView(zoomControls);
        map = new BaiduMap(surface);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
