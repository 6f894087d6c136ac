/*
 * Cluster whose center is fixed at construction while items are added and removed afterwards; its
 * size is the item count. Equality and hash combine the center with the ordered item list, so both
 * change as items change.
 */
package cluster;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A cluster whose center is determined upon creation.
 */
public class StaticCluster<T extends ClusterItem> implements Cluster<T> {
    private final List<T> mItems = new ArrayList<>();
    private final LatLng mCenter;

    public StaticCluster(LatLng center) {
        mCenter = center;
    }

    public boolean add(T t) {
        return mItems.add(t);
    }

    @Override
    public int getSize() {
        return mItems.size();
    }

    @Override
    public Collection<T> getItems() {
        // Returns the live list, so changes made through it alter this cluster.
        return mItems;
    }

    public boolean remove(T item) {
        // Removes only the first equal item; add accepts duplicates.
        return mItems.remove(item);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StaticCluster)) {
            return false;
        }
        StaticCluster<?> other = (StaticCluster<?>) o;
        // The same center with the same items in a different order compares unequal, since List
        // equality is ordered.
        return other.mCenter.equals(mCenter) && other.mItems.equals(mItems);
    }

    @Override
    public LatLng getPosition() {
        return mCenter;
    }

    @Override
    public int hashCode() {
        return mCenter.hashCode() + mItems.hashCode();
    }

    @Override
    public String toString() {
        return "StaticCluster{" +
                "mCenter=" + mCenter +
                ", mItems.size=" + mItems.size() +
                '}';
    }
}
