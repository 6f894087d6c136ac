package cluster;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import com.google.maps.android.projection.SphericalMercatorProjection;

import com.google.maps.android.quadtree.PointQuadTree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A simple distance based clustering algorithm. Resulting clusters are not
 * hierarchical.
 * <p/>
 * High level algorithm:<br>
 * 1. Iterate over the candidate items.<br>
 * 2. Create a cluster with the center of the item. <br>
 * 3. Add all items that are within a certain distance to the cluster. <br>
 * 4. Move any items out of an existing cluster if they are closer to another cluster. <br>
 * 5. Remove those items from the list of candidate clusters. <br>
 * <p/>
 * Clusters have the center of the first element (not the centroid of the items within it).
 */
public class DistanceClusterAlgorithm<T extends ClusterItem> extends LockedClusterAlgorithm<T> {
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1.0);
    private final Collection<SingleItem<T>> items = new HashSet<>();
    /**
     * The tree covers 0 to 1 on both axes, so projected item points are expected in that range.
     */
    private final PointQuadTree<SingleItem<T>> quadTree = new PointQuadTree<>(0, 1, 0, 1);
    private int minClusterSize = 100;

    private Bounds createBounds(Point point, double distance) {
        // distance is the full side length, so the box reaches half of it each way from the point.
        double d = distance / 2;
        return new Bounds(point.x - d, point.x + d, point.y - d, point.y + d);
    }

    /**
     * Only used to compare which cluster is nearer, so the square root is skipped.
     */
    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);

    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        int discreteZoom = (int) zoom;
        // Example: minClusterSize 100 at zoom 12.7 uses zoom 12, giving 100 / 4096 / 256 ≈ 9.54e-5
        // world units. The search box then reaches ±4.77e-5 around each candidate.
        double zoomSpecificSpan = minClusterSize / Math.pow(2, discreteZoom) / 256;

        Set<SingleItem<T>> visitedCandidates = new HashSet<>();
        Set<Cluster<T>> results = new HashSet<>();
        Map<SingleItem<T>, Double> distanceToCluster = new HashMap<>();
        Map<SingleItem<T>, StaticCluster<T>> itemToCluster = new HashMap<>();

        // Holding the tree's monitor keeps addItem from changing items or the tree during
        // clustering.
        synchronized (quadTree) {
            // The hash set's iteration order decides which items become cluster centers.
            for (SingleItem<T> candidate : getClusterableItems(quadTree, zoom)) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds = createBounds(candidate.getPoint(), zoomSpecificSpan);
                Collection<SingleItem<T>> clusterItems;
                clusterItems = quadTree.search(searchBounds);
                // The search always returns the candidate itself, so a size of 1 means it has no
                // neighbours. A SingleItem is already a size-1 Cluster, so it goes into results as
                // is.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }
                StaticCluster<T> cluster = new StaticCluster<>(candidate.mItem.getPosition());
                results.add(cluster);

                for (SingleItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this
                        // cluster.
                        if (existingDistance < distance) {
                            // On equal distance this does not continue, so on a tie the item moves
                            // to the newer cluster.
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mItem);
                    }
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.mItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every item in range is marked, including ones kept by a nearer cluster, so none
                // of them becomes a center later.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    @Override
    public void addItem(T item) {
        final SingleItem<T> clusterItem = new SingleItem<>(item);
        synchronized (quadTree) {
            // The set and the tree change together under the same monitor that getClusters holds.
            items.add(clusterItem);
            quadTree.add(clusterItem);
        }
    }

    @Override
    public int getMinClusterSize() {
        return minClusterSize;
    }

    /**
     * Returns the items to cluster; can be overridden.
     */
    protected Collection<SingleItem<T>> getClusterableItems(PointQuadTree<SingleItem<T>> tree, float zoom) {
        return items;
    }

    static class SingleItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final T mItem;
        private final LatLng mPosition;
        private final Point mPoint;
        private Set<T> mItems;

        private SingleItem(T item) {
            mItem = item;
            mPosition = item.getPosition();
            // The point is projected once here, and getPoint only returns it.
            mPoint = PROJECTION.toPoint(mPosition);
            mItems = Collections.singleton(mItem);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public Set<T> getItems() {
            return mItems;
        }

        /**
         * Equality and hash follow the wrapped item, so the maps and sets in getClusters match
         * entries by item.
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof SingleItem)) {
                return false;
            }
            return ((SingleItem<T>) other).mItem.equals(mItem);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public int hashCode() {
            return mItem.hashCode();
        }
    }
}
