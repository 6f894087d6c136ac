/*
 * Caches the wrapped algorithm's cluster sets per integer zoom and prefetches neighbouring zooms
 * on background threads. A private read-write lock guards the cache and is separate from the
 * inherited lock behind lock and unlock; addItem forwards the item and empties the cache under its
 * write side.
 */
package cluster;

import androidx.collection.LruCache;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Decorates a ClusteringAlgorithm to cache its results.
 */
public class PreCachingAlgorithm<T extends ClusterItem> extends LockedClusterAlgorithm<T> {

    /**
     * Keeps at most five zoom levels, evicting the least recently used one.
     */
    private final LruCache<Integer, Set<? extends Cluster<T>>> mCache = new LruCache<>(5);
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();

    private final ClusterAlgorithm<T> mAlgorithm;

    public PreCachingAlgorithm(ClusterAlgorithm<T> algorithm) {
        mAlgorithm = algorithm;
    }

    private void clearCache() {
        mCache.evictAll();
    }

    private Set<? extends Cluster<T>> getClustersForZoom(int zoom) {
        Set<? extends Cluster<T>> results;
        // Read operation
        mLock.readLock().lock();
        results = mCache.get(zoom);
        mLock.readLock().unlock();

        // Not cached yet so write with lock
        if (results == null) {
            // The read lock is released before the write lock is taken, because a
            // ReentrantReadWriteLock cannot upgrade a held read lock and trying would deadlock.
            mLock.writeLock().lock();
            // Check again that it has not been cached in between
            results = mCache.get(zoom);
            // Another thread may have stored this zoom between the two locks, so the cache is
            // checked again before computing.
            if (results == null) {
                results = mAlgorithm.getClusters(zoom);
                mCache.put(zoom, results);
            }
            mLock.writeLock().unlock();
        }
        return results;
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        // The cast truncates, e.g. 14.7 becomes 14, so every zoom from 14.0 up to just below 15
        // shares one cache entry.
        final int discreteZoom = (int) zoom;
        final Set<? extends Cluster<T>> results = getClustersForZoom(discreteZoom);
        // Pre-cache neighbouring zooms in background threads
        if (mCache.get(discreteZoom + 1) == null) {
            // The check runs outside the lock, so two calls can each start a thread for the same
            // zoom; the recheck in getClustersForZoom turns the later one into a cache hit.
            new Thread(new PrefetchTask(discreteZoom + 1)).start();
        }
        if (mCache.get(discreteZoom - 1) == null) {
            new Thread(new PrefetchTask(discreteZoom - 1)).start();
        }
        return results;
    }

    @Override
    public void addItem(T item) {
        // Under the write lock, so no prefetch can store a set computed without the item.
        mLock.writeLock().lock();
        mAlgorithm.addItem(item);
        clearCache();
        mLock.writeLock().unlock();
    }

    @Override
    public int getMinClusterSize() {
        return mAlgorithm.getMinClusterSize();
    }

    private class PrefetchTask implements Runnable {
        private final int zoom;

        public PrefetchTask(int zoom) {
            this.zoom = zoom;
        }

        @Override
        public void run() {
            try {
                // A random 500 to 999 ms wait precedes the fetch; an interruption only ends the
                // wait early.
                Thread.sleep((long) (500 + Math.random() * 500));
            } catch (InterruptedException e) {
            }
            getClustersForZoom(zoom);
        }
    }
}
