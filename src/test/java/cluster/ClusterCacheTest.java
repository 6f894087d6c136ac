/*
 * Reproduces a race in PreCachingAlgorithm: an item is added while a neighbouring zoom's clusters
 * are still being computed, and the cached result for that zoom must still include the item.
 * CountingAlgorithm holds its zoom 11 computation on a latch after it has built the clusters. This
 * lets the test keep that computation open, add the item from a second thread, and then release
 * it. Asking for zoom 10 is what starts the zoom 11 work, which the first latch confirms.
 */
package cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cluster cache keeps no zoom computed without an item added meanwhile (no city data needed).
 */
public class ClusterCacheTest {

    /** One cluster per item; the clusters of zoom 11 wait for a signal once the items are counted. */
    private static class CountingAlgorithm extends LockedClusterAlgorithm<ClusterItem> {
        final Set<ClusterItem> items = new HashSet<>();
        /**
         * computing opens once the zoom 11 clusters have been built from the items present at that
         * moment. proceed is opened by the test to let that computation return.
         */
        final CountDownLatch computing = new CountDownLatch(1);
        final CountDownLatch proceed = new CountDownLatch(1);

        @Override
        public Set<? extends Cluster<ClusterItem>> getClusters(float zoom) {
            Set<StaticCluster<ClusterItem>> clusters = new HashSet<>();
            for (ClusterItem item : items) {
                StaticCluster<ClusterItem> cluster = new StaticCluster<>(item.getPosition());
                cluster.add(item);
                clusters.add(cluster);
            }
            if (zoom == 11) {
                computing.countDown();
                try {
                    // The wait is bounded, so a run in which proceed is never opened still
                    // finishes after five seconds.
                    proceed.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            return clusters;
        }

        @Override
        public void addItem(ClusterItem item) {
            items.add(item);
        }

        @Override
        public int getMinClusterSize() {
            return 1;
        }
    }

    private static ClusterItem item() {
        return new ClusterItem() {
            public LatLng getPosition() {
                // Every item has the same position, so with one item added the expected count is
                // exactly one cluster.
                return new LatLng(50.45, 30.52);
            }

            public String getTitle() {
                return "stop";
            }

            public String getSnippet() {
                return null;
            }
        };
    }

    @Test
    public void anItemAddedWhileANeighbouringZoomIsPrefetchedShowsAtThatZoom() throws Exception {
        CountingAlgorithm counting = new CountingAlgorithm();
        PreCachingAlgorithm<ClusterItem> cached = new PreCachingAlgorithm<>(counting);
        cached.getClusters(10);
        assertTrue(counting.computing.await(5, TimeUnit.SECONDS));

        // The add runs on its own thread. If addItem waits for the computation in progress, the
        // test thread can still open proceed.
        Thread adding = new Thread(() -> cached.addItem(item()));
        adding.start();
        // The pause gives the add time to reach the cache while zoom 11 is still mid-computation.
        // Only after that is the computation allowed to finish with its older item set.
        Thread.sleep(200);
        counting.proceed.countDown();
        adding.join(5000);

        // One cluster means the zoom 11 result includes the item added during its computation, not
        // the empty set built before it.
        assertEquals(1, cached.getClusters(11).size());
    }
}
