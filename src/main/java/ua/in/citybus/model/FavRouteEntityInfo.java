package ua.in.citybus.model;

/**
 * Properties for entity "FavRoute".
 */
public final class FavRouteEntityInfo implements io.objectbox.d_2<FavRoute> {

    public static final Class<FavRoute> entityClass = FavRoute.class;

    public static final f4.b_2<FavRoute> __CURSOR_FACTORY = new FavRouteCursor.Factory();

    static final FavRouteIdGetter __ID_GETTER = new FavRouteIdGetter();

    public final static FavRouteEntityInfo __INSTANCE = new FavRouteEntityInfo();

    /**
     * The property ID 1 matches the "id" entry in ObjectBoxModel.addFavRouteEntity.
     */
    public final static io.objectbox.h_2<FavRoute> id = new io.objectbox.h_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.h_2<FavRoute> name = new io.objectbox.h_2<>(__INSTANCE, 1, 2, String.class, "name");

    public final static io.objectbox.h_2<FavRoute> routes = new io.objectbox.h_2<>(__INSTANCE, 2, 3, String.class, "routes");

    /**
     * The Java field is routeNamesJson, but the stored name is "routeNamesJSON". The name must
     * match ObjectBoxModel exactly, not the field spelling.
     */
    public final static io.objectbox.h_2<FavRoute> routeNamesJson = new io.objectbox.h_2<>(__INSTANCE, 3, 4, String.class, "routeNamesJSON");

    public final static io.objectbox.h_2<FavRoute> order = new io.objectbox.h_2<>(__INSTANCE, 4, 5, int.class, "order");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.h_2<FavRoute>[] __ALL_PROPERTIES = new io.objectbox.h_2[]{
        id,
        name,
        routes,
        routeNamesJson,
        order
    };

    public final static io.objectbox.h_2<FavRoute> __ID_PROPERTY = id;

    @Override
    public f4.c_2<FavRoute> n() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.h_2<FavRoute>[] r() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<FavRoute> s() {
        return entityClass;
    }

    @Override
    public String u() {
        return "FavRoute";
    }

    @Override
    public f4.b_2<FavRoute> w() {
        return __CURSOR_FACTORY;
    }

    /**
     * Supplies the ID through FavRoute.getId().
     */
    static final class FavRouteIdGetter implements f4.c_2<FavRoute> {

        @Override
        public long a(FavRoute object) {
            return object.getId();
        }
    }

}
