/*
 * Writes a FavStop into the ObjectBox store in a single collect call. That call takes the entity
 * id and returns the assigned id, which put writes back into the object.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox cursor class for CRUD operations on FavStop.
 */
public final class FavStopCursor extends Cursor<FavStop> {
    /**
     * Lets ObjectBox build a FavStopCursor for a transaction and native cursor handle.
     */
    static final class FavStopCursorFactory implements io.objectbox.internal.CursorFactory<FavStop> {
        @Override
        public Cursor<FavStop> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FavStopCursor(tx, cursor, boxStore);
        }
    }

    private static final FavStopEntityInfo.FavStopIdGetter idGetter = FavStopEntityInfo.__ID_GETTER;

    private final static int nameId = FavStopEntityInfo.name.id;
    private final static int stopIdId = FavStopEntityInfo.stopId.id;
    private final static int orderId = FavStopEntityInfo.order.id;

    public FavStopCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavStopEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(FavStop entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(FavStop entity) {
        String name = entity.getName();
        // A null name is paired with id 0, the id every unused slot gets. stopId and order are
        // primitives, so they always get their real ids.
        int __id1 = name != null ? nameId : 0;
        long stopId = entity.getStopId();
        int __id2 = stopIdId;
        int order = entity.getOrder();
        int __id3 = orderId;
        long __assignedId = collect313311(cursor,
                entity.getId(), 3,
                __id1, name, 0, null, 0, null, 0, null,
                __id2, stopId, __id3, order, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setId(__assignedId);
        return __assignedId;
    }
}
