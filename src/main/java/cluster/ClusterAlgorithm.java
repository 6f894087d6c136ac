/*
 * Contract shared by the clustering algorithms: items are added one at a time, cluster sets are
 * requested per zoom, and callers pair lock with unlock.
 */
package cluster;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Logic for computing clusters
 */
public interface ClusterAlgorithm<T extends ClusterItem> {
    Set<? extends Cluster<T>> getClusters(float zoom);

    void addItem(T item);

    int getMinClusterSize();

    void lock();

    void unlock();
}
