package ua.in.citybus.model;

/**
 * Properties for entity "FavStop".
 */
public final class FavStopEntityInfo implements io.objectbox.d_2<FavStop> {

    public static final Class<FavStop> entityClass = FavStop.class;

    public static final f4.b_2<FavStop> __CURSOR_FACTORY = new FavStopCursor.Factory();

    static final FavStopIdGetter __ID_GETTER = new FavStopIdGetter();

    public final static FavStopEntityInfo __INSTANCE = new FavStopEntityInfo();

    /**
     * The ordinal is 0 and the property ID is 1, which matches the "id" entry in
     * ObjectBoxModel.addFavStopEntity.
     */
    public final static io.objectbox.h_2<FavStop> id = new io.objectbox.h_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.h_2<FavStop> name = new io.objectbox.h_2<>(__INSTANCE, 1, 2, String.class, "name");

    /**
     * stopId is stored as a long, matching type code 6 for "stopId" in ObjectBoxModel.
     */
    public final static io.objectbox.h_2<FavStop> stopId = new io.objectbox.h_2<>(__INSTANCE, 2, 3, long.class, "stopId");

    public final static io.objectbox.h_2<FavStop> order = new io.objectbox.h_2<>(__INSTANCE, 3, 4, int.class, "order");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.h_2<FavStop>[] __ALL_PROPERTIES = new io.objectbox.h_2[]{
        id,
        name,
        stopId,
        order
    };

    public final static io.objectbox.h_2<FavStop> __ID_PROPERTY = id;

    @Override
    public f4.c_2<FavStop> n() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.h_2<FavStop>[] r() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<FavStop> s() {
        return entityClass;
    }

    @Override
    public String u() {
        return "FavStop";
    }

    @Override
    public f4.b_2<FavStop> w() {
        return __CURSOR_FACTORY;
    }

    /**
     * Supplies the ID through FavStop.getId().
     */
    static final class FavStopIdGetter implements f4.c_2<FavStop> {

        @Override
        public long a(FavStop object) {
            return object.getId();
        }
    }

}
