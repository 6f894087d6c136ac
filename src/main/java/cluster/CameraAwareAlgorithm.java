/*
 * Clustering algorithm contract extended with a flag telling whether results depend on the camera,
 * and a callback for camera position changes.
 */
package cluster;

import com.google.android.gms.maps.model.CameraPosition;

import com.google.maps.android.clustering.ClusterItem;

/**
 * Aware of camera position
 */
public interface CameraAwareAlgorithm<T extends ClusterItem> extends ClusterAlgorithm<T> {

    boolean isCameraDependent();

    void onCameraChange(CameraPosition cameraPosition);

}
