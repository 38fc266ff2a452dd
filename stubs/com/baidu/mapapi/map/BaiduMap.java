// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map's state without a renderer. It keeps its status,
// UI settings, my-location layer, overlays (each marker also as a view on the MapView's surface) and listeners.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final FrameLayout surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnMarkerClickListener> markerListeners = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
    private float maxZoom = 21, minZoom = 3;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(FrameLayout surface) {
        this.surface = surface;
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    // The point passed is the map centre rather than where the surface was tapped,
                    // unlike the Baidu SDK, which passes the tapped point.
                    mapClickListener.onMapClick(status.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Fields left unset in the update keep their current values; the zoom stays within the limits. */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        show(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom,
                Float.isNaN(s.overlook) ? status.overlook : s.overlook);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored and the status changes at once, unlike the Baidu SDK, which animates
     * the change over durationMs.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        show(status.target, status.zoom, status.overlook);
    }

    private void show(LatLng target, float zoom, float overlook) {
        status = new MapStatus(target, Math.max(minZoom, Math.min(maxZoom, zoom)), overlook);
    }

    /**
     * These settings are only stored and nothing is drawn, unlike the Baidu SDK, which shows the
     * my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        if (overlay instanceof Marker) {
            final Marker marker = (Marker) overlay;
            ImageView view = new ImageView(surface.getContext());
            if (marker.icon != null && marker.icon.bitmap != null) {
                view.setImageBitmap(marker.icon.bitmap);
            } else if (marker.icon != null) {
                view.setImageResource(marker.icon.resId);
            }
            view.setContentDescription(marker.getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMarker(marker);
                }
            });
            marker.view = view;
            surface.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlay instanceof Marker) {
            surface.removeView(((Marker) overlay).view);
        }
    }

    /** The listeners are asked in the order they were set until one consumes the click. */
    private void clickMarker(Marker marker) {
        for (OnMarkerClickListener l : new ArrayList<>(markerListeners)) {
            if (l.onMarkerClick(marker)) {
                return;
            }
        }
    }

    /** Adds a listener; the ones set earlier stay until removeMarkerClickListener. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerListeners.contains(listener)) {
            markerListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerListeners.remove(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
