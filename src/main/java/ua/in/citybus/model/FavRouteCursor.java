/*
 * Writes a FavRoute into the ObjectBox store in one collect call. That call both takes the entity
 * id and returns the assigned id, which put writes back. Only name, routes, the route-names JSON
 * and order are passed; routeIDs and routesList are not stored.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox cursor class for CRUD operations on FavRoute.
 */
public final class FavRouteCursor extends Cursor<FavRoute> {
    /**
     * Lets ObjectBox create a FavRouteCursor for a transaction and native cursor handle.
     */
    static final class FavRouteCursorFactory implements io.objectbox.internal.CursorFactory<FavRoute> {
        @Override
        public Cursor<FavRoute> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FavRouteCursor(tx, cursor, boxStore);
        }
    }

    private static final FavRouteEntityInfo.FavRouteIdGetter idGetter = FavRouteEntityInfo.__ID_GETTER;

    private final static int nameId = FavRouteEntityInfo.name.id;
    private final static int routesId = FavRouteEntityInfo.routes.id;
    private final static int routeNamesJsonId = FavRouteEntityInfo.routeNamesJson.id;
    private final static int orderId = FavRouteEntityInfo.order.id;

    public FavRouteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavRouteEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(FavRoute entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(FavRoute entity) {
        String name = entity.getName();
        int __id1 = name != null ? nameId : 0;
        String routes = entity.getRoutes();
        int __id2 = routes != null ? routesId : 0;
        String routeNamesJson = entity.getRouteNamesJson();
        // Null strings are paired with id 0, like unused slots. order is a primitive, so it always
        // gets its real id.
        int __id3 = routeNamesJson != null? routeNamesJsonId : 0;
        int __id4 = orderId;
        int order = entity.getOrder();
        // A single call writes every value, so it takes the entity id directly and returns the
        // assigned id.
        long __assignedId = collect313311(cursor,
                entity.getId(), 3,
                __id1, name, __id2, routes, __id3, routeNamesJson, 0, null,
                __id4, order, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setId(__assignedId);
        return __assignedId;
    }
}
