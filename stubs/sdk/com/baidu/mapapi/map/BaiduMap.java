// Stand-in for the Baidu map controller: keeps what the app puts on the map (overlays, info
// window, map status) for tests to read, and calls the listeners the app sets.
// addOverlay may be called from worker threads.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapClickListener mapClickListener;
    private InfoWindow infoWindow;
    private MapStatus mapStatus;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap() {
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    synchronized void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes all overlays and the info window. */
    public synchronized void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public synchronized void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status;
        synchronized (this) {
            status = mapStatus = update.apply(mapStatus);
        }
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** Nothing is drawn, so an animated change is the same as an immediate one. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public synchronized void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public synchronized void hideInfoWindow() {
        infoWindow = null;
    }

    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public synchronized List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public synchronized InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public synchronized MapStatus getMapStatus() {
        return mapStatus;
    }

    /** A tap on a marker: the listeners are asked in the order set until one consumes it. */
    public boolean performMarkerClick(Marker marker) {
        List<OnMarkerClickListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<OnMarkerClickListener>(markerClickListeners);
        }
        for (OnMarkerClickListener listener : listeners) {
            if (listener.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }

    /** A tap on the map outside any marker: the map click listener, if one is set, is told. */
    public void performMapClick(LatLng point) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }
}
