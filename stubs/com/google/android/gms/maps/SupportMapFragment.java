// Stand-in for the Google Maps SDK class SupportMapFragment: a Fragment whose view is a plain RelativeLayout and whose map lives in memory.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    /** The id of the SDK's own control inside the map view, which apps move through its RelativeLayout params. */
    private static final int CONTROL_VIEW_ID = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;
    private CameraPosition lastCamera;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RelativeLayout view = new RelativeLayout(context);
        View control = new View(context);
        control.setId(CONTROL_VIEW_ID);
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        view.addView(control, new RelativeLayout.LayoutParams(size, size));
        map = new GoogleMap(view, lastCamera);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler.post(this::deliverMap);
    }

    @Override
    public void onDestroyView() {
        lastCamera = map.getCameraPosition();
        map.destroy();
        map = null;
        super.onDestroyView();
    }

    /** As in the SDK the callback never runs inside this call: it is posted once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null) mainHandler.post(this::deliverMap);
    }

    private void deliverMap() {
        GoogleMap ready = map;
        if (ready == null || callbacks.isEmpty()) return;
        List<OnMapReadyCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(ready);
        }
        ready.onLoaded();
    }
}
