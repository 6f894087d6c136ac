package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for creating {@link Pools.Pool}s.
 */
public final class ObjectPools {

    /**
     * A Factory creation interface that allows for the creation of new instances for use in a {@link Pools.Pool}.
     *
     * @param <T> The type to be created.
     */
    public interface Factory<T> {
        /**
         * Create the new instance.
         */
        T create();
    }

    /**
     * A Resetter for resetting instances in a {@link Pools.Pool}.
     * <p>
     * This can be implemented to add additional safe-guards to ensure that instances in a {@link Pools.Pool} are properly
     * clean of any unexpected state.
     *
     * @param <T> The type to be reset.
     */
    public interface Resetter<T> {
        /**
         * Reset the given instance.
         *
         * @param object The instance.
         */
        void reset(T object);
    }

    /**
     * Interface for allowing objects to declare that they are pooled and provide their own {@link PoolStateVerifier}.
     */
    public interface Poolable {
        /**
         * Returns the {@link PoolStateVerifier} for this object.
         */
        @NonNull
        PoolStateVerifier getStateVerifier();
    }

    /**
     * Shared by every pool built through withFactory; it holds no state, so one instance can serve
     * any element type after the unchecked cast.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Returns a pool that creates new instances of the given type as necessary and never resets them.
     *
     * <p>If the pool is larger than maxPoolSize, additional items will be garbage collected.
     *
     * @param maxPoolSize The maximum size of the pool.
     * @param factory     The factory to use to create new instances when the pool is empty.
     * @param <T>         The type of item to store in the pool.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pools.Pool<T> create(int maxPoolSize, @NonNull Factory<T> factory) {
        // The SimplePool keeps at most maxPoolSize released instances; release returns false past
        // that and the instance is left for the garbage collector.
        return withFactory(new Pools.SimplePool<>(maxPoolSize), factory);
    }

    /**
     * Returns a pool that creates new instances of {@link ArrayList} and clears lists when they are
     * returned to the pool.
     *
     * <p>Uses a default maximum pool size of 20.
     */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    /**
     * Returns a pool that creates new instances of {@link ArrayList} and clears lists when they are
     * returned to the pool.
     *
     * @param maxPoolSize The maximum size of the pool.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        // Lists are cleared on release, so an acquired list is always empty whether it is new or
        // reused.
        return wrap(new Pools.SimplePool<List<T>>(maxPoolSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        // Clearing here rather than on acquire drops references to the held
                        // elements while the list sits idle in the pool.
                        object.clear();
                    }
                });
    }

    /**
     * Only Poolable types may use this path, so each instance carries a state verifier that
     * acquire and release can toggle.
     */
    private static <T extends Poolable> Pools.Pool<T> withFactory(Pools.Pool<T> pool, Factory<T> factory) {
        return wrap(pool, factory, noOpResetter());
    }

    private static <T> Pools.Pool<T> wrap(
            Pools.Pool<T> pool, Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * The cast is sound because the shared resetter ignores its argument and never reads or stores
     * it.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Wraps a plain pool so that acquire never returns null: an empty pool falls back to the
     * factory.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        @NonNull
        private final Pools.Pool<T> pool;
        @NonNull
        private final Factory<T> factory;
        @NonNull
        private final Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @NonNull
        @Override
        public T acquire() {
            // A null result means the pool held nothing; the factory then makes a fresh instance.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The class name is built only when verbose logging is enabled for the tag, so
                // normal runs pay no string cost.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marks the instance as in use on every acquire, reused or new, so the verifier sees a
            // consistent state.
            if (result instanceof Poolable) {
                //noinspection ConstantConditions
                ((Poolable) result).getStateVerifier().setReleased(false /*isReleased*/);
            }
            return result;
        }

        /**
         * The released flag is set before the reset and the hand-back, so the instance is already
         * marked released even if the pool then refuses it.
         */
        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true /*isReleased*/);
            }
            resetter.reset(instance);
            // Returns false when the pool is full; the caller then drops its reference.
            return pool.release(instance);
        }
    }
}
