/*
 * Describes the FavStop entity to ObjectBox. It has four properties at positions 0 to 4… rather 0
 * to 3, with property ids 1 to 4, and entity id 5. ObjectBoxModel registers the singleton
 * __INSTANCE. The methods below give the store the class, the names, the id property, an id reader
 * and the cursor factory. Every id must match addFavStopEntity.
 */
package ua.in.citybus.model;

/**
 * Properties for entity "FavStop".
 */
public final class FavStopEntityInfo implements io.objectbox.EntityInfo<FavStop> {

    public static final Class<FavStop> entityClass = FavStop.class;

    public static final io.objectbox.internal.CursorFactory<FavStop> __CURSOR_FACTORY = new FavStopCursor.FavStopCursorFactory();

    static final FavStopIdGetter __ID_GETTER = new FavStopIdGetter();

    public final static FavStopEntityInfo __INSTANCE = new FavStopEntityInfo();

    public final static io.objectbox.Property<FavStop> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<FavStop> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");

    /**
     * stopId is a long like id but is built without the id marker, so only id serves as the
     * identifier.
     */
    public final static io.objectbox.Property<FavStop> stopId = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "stopId");

    /**
     * Property id 4 is the highest for FavStop and is the one addFavStopEntity passes as
     * lastPropertyId.
     */
    public final static io.objectbox.Property<FavStop> order = new io.objectbox.Property<>(__INSTANCE, 3, 4, int.class, "order");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<FavStop>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        name,
        stopId,
        order
    };

    public final static io.objectbox.Property<FavStop> __ID_PROPERTY = id;

    @Override
    public io.objectbox.internal.IdGetter<FavStop> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<FavStop>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<FavStop> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "FavStop";
    }

    @Override
    public String getDbName() {
        return "FavStop";
    }

    @Override
    public int getEntityId() {
        // Matches the entity id 5 set in addFavStopEntity.
        return 5;
    }

    @Override
    public io.objectbox.Property<FavStop> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FavStop> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads a FavStop's id for the store through its getId method.
     */
    static final class FavStopIdGetter implements io.objectbox.internal.IdGetter<FavStop> {

        @Override
        public long getId(FavStop object) {
            return object.getId();
        }
    }

}
