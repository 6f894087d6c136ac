/*
 * Forwards getClusters, addItem and getMinClusterSize to the algorithm given at construction,
 * reports that its output does not depend on the camera, and ignores camera changes. Its lock and
 * unlock come from LockedClusterAlgorithm and take this wrapper's own lock, not the wrapped
 * algorithm's.
 */
package cluster;

import com.google.android.gms.maps.model.CameraPosition;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Wrapper around another ClusterAlgorithm that delegates all calls to it
 */
public class NonClusteringAlgorithm<T extends ClusterItem> extends LockedClusterAlgorithm<T> implements CameraAwareAlgorithm<T> {

    private ClusterAlgorithm<T> mAlgorithm;

    public NonClusteringAlgorithm(ClusterAlgorithm<T> algorithm) {
        mAlgorithm = algorithm;
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        return mAlgorithm.getClusters(zoom);
    }

    @Override
    public void addItem(T item) {
        mAlgorithm.addItem(item);
    }

    @Override
    public int getMinClusterSize() {
        return mAlgorithm.getMinClusterSize();
    }

    @Override
    public boolean isCameraDependent() {
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // NOOP
    }

}
