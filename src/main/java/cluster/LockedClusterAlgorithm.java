/*
 * Implements lock and unlock with the write side of a per-instance reentrant read-write lock, so a
 * thread may lock repeatedly but must unlock as often; the read side is unused.
 */
package cluster;

import com.google.maps.android.clustering.ClusterItem;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class LockedClusterAlgorithm<T extends ClusterItem> implements ClusterAlgorithm<T> {

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    public void lock() {
        lock.writeLock().lock();
    }

    @Override
    public void unlock() {
        lock.writeLock().unlock();
    }
}
