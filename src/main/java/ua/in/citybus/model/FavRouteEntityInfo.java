/*
 * Describes the FavRoute entity to ObjectBox in the same shape as the City description. It has
 * five properties at positions 0 to 4 with property ids 1 to 5, and entity id 7. ObjectBoxModel
 * registers the singleton __INSTANCE with the store builder. Every name and id here must match
 * addFavRouteEntity.
 */
package ua.in.citybus.model;

/**
 * Properties for entity "FavRoute".
 */
public final class FavRouteEntityInfo implements io.objectbox.EntityInfo<FavRoute> {

    public static final Class<FavRoute> entityClass = FavRoute.class;

    public static final io.objectbox.internal.CursorFactory<FavRoute> __CURSOR_FACTORY = new FavRouteCursor.FavRouteCursorFactory();

    static final FavRouteIdGetter __ID_GETTER = new FavRouteIdGetter();

    /**
     * Created before the Property fields below, because each of them takes __INSTANCE and static
     * fields initialize in order.
     */
    public final static FavRouteEntityInfo __INSTANCE = new FavRouteEntityInfo();

    public final static io.objectbox.Property<FavRoute> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<FavRoute> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static io.objectbox.Property<FavRoute> routes = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "routes");

    /**
     * The Java field is routeNamesJson, but the name passed to the store is routeNamesJSON, the
     * spelling addFavRouteEntity uses. So the name string, not the field name, is what has to
     * match the model.
     */
    public final static io.objectbox.Property<FavRoute> routeNamesJson = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "routeNamesJSON");

    /**
     * Property id 5 is the highest for FavRoute, matching the lastPropertyId set in
     * addFavRouteEntity.
     */
    public final static io.objectbox.Property<FavRoute> order = new io.objectbox.Property<>(__INSTANCE, 4, 5, int.class, "order");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<FavRoute>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        name,
        routes,
        routeNamesJson,
        order
    };

    public final static io.objectbox.Property<FavRoute> __ID_PROPERTY = id;

    @Override
    public io.objectbox.internal.IdGetter<FavRoute> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<FavRoute>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<FavRoute> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "FavRoute";
    }

    @Override
    public String getDbName() {
        return "FavRoute";
    }

    /**
     * Equals the entity id 7 set in addFavRouteEntity.
     */
    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public io.objectbox.Property<FavRoute> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FavRoute> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class FavRouteIdGetter implements io.objectbox.internal.IdGetter<FavRoute> {

        @Override
        public long getId(FavRoute object) {
            return object.getId();
        }
    }

}
