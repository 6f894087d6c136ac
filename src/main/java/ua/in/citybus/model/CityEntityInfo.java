/*
 * Describes the City entity to the ObjectBox store. Each static Property pairs a City field with
 * its position, its property id and its Java type. The interface methods give the store the class,
 * the names, entity id 8, the id property, an id reader and the cursor factory. ObjectBoxModel
 * registers __INSTANCE with the store builder, and every id here must equal the one in its
 * addCityEntity; country, for example, has id 26 in both.
 */
package ua.in.citybus.model;

/**
 * Properties for entity "City".
 */
public final class CityEntityInfo implements io.objectbox.EntityInfo<City> {

    public static final Class<City> entityClass = City.class;

    /**
     * Returned by getCursorFactory; the store asks it for the cursors that read and write City
     * objects.
     */
    public static final io.objectbox.internal.CursorFactory<City> __CURSOR_FACTORY = new CityCursor.CityCursorFactory();

    static final CityIdGetter __ID_GETTER = new CityIdGetter();

    /**
     * Must stay above the Property fields, because static fields initialize in textual order and
     * each Property receives __INSTANCE; declared below them, it would be passed in as null.
     */
    public final static CityEntityInfo __INSTANCE = new CityEntityInfo();

    /**
     * The second argument is the position in __ALL_PROPERTIES (0 here) and the third is the
     * property id from the model. True marks this as the id property, and the last "id" is its
     * database name.
     */
    public final static io.objectbox.Property<City> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<City> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static io.objectbox.Property<City> region = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "region");

    /**
     * Sits at position 3 but has property id 26, the highest City id, which is why addCityEntity
     * passes 26 as lastPropertyId.
     */
    public final static io.objectbox.Property<City> country = new io.objectbox.Property<>(__INSTANCE, 3, 26, int.class, "country");

    public final static io.objectbox.Property<City> lat = new io.objectbox.Property<>(__INSTANCE, 4, 4, float.class, "lat");

    public final static io.objectbox.Property<City> lng = new io.objectbox.Property<>(__INSTANCE, 5, 5, float.class, "lng");

    public final static io.objectbox.Property<City> zoom = new io.objectbox.Property<>(__INSTANCE, 6, 6, float.class, "zoom");

    /**
     * Position 7 carries property id 19. Ids 17, 18, 21 and 22 belong to no City property here, so
     * the ids are neither contiguous nor in declaration order.
     */
    public final static io.objectbox.Property<City> radius = new io.objectbox.Property<>(__INSTANCE, 7, 19, int.class, "radius");

    public final static io.objectbox.Property<City> url = new io.objectbox.Property<>(__INSTANCE, 8, 7, String.class, "url");

    public final static io.objectbox.Property<City> apiUrl = new io.objectbox.Property<>(__INSTANCE, 9, 8, String.class, "apiUrl");

    public final static io.objectbox.Property<City> logo = new io.objectbox.Property<>(__INSTANCE, 10, 9, String.class, "logo");

    public final static io.objectbox.Property<City> colorStart = new io.objectbox.Property<>(__INSTANCE, 11, 10, String.class, "colorStart");

    public final static io.objectbox.Property<City> colorEnd = new io.objectbox.Property<>(__INSTANCE, 12, 11, String.class, "colorEnd");

    public final static io.objectbox.Property<City> broadcastMessage = new io.objectbox.Property<>(__INSTANCE, 13, 12, String.class, "broadcastMessage");

    public final static io.objectbox.Property<City> likesInterval = new io.objectbox.Property<>(__INSTANCE, 14, 13, int.class, "likesInterval");

    public final static io.objectbox.Property<City> dbVersion = new io.objectbox.Property<>(__INSTANCE, 15, 14, long.class, "dbVersion");

    public final static io.objectbox.Property<City> routes = new io.objectbox.Property<>(__INSTANCE, 16, 15, String.class, "routes");

    public final static io.objectbox.Property<City> availability = new io.objectbox.Property<>(__INSTANCE, 17, 16, String.class, "availability");

    public final static io.objectbox.Property<City> quality = new io.objectbox.Property<>(__INSTANCE, 18, 20, int.class, "quality");

    public final static io.objectbox.Property<City> display = new io.objectbox.Property<>(__INSTANCE, 19, 23, byte.class, "display");

    public final static io.objectbox.Property<City> beta = new io.objectbox.Property<>(__INSTANCE, 20, 24, byte.class, "beta");

    public final static io.objectbox.Property<City> dataHolder = new io.objectbox.Property<>(__INSTANCE, 21, 25, String.class, "dataHolder");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<City>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        name,
        region,
        country,
        lat,
        lng,
        zoom,
        radius,
        url,
        apiUrl,
        logo,
        colorStart,
        colorEnd,
        broadcastMessage,
        likesInterval,
        dbVersion,
        routes,
        availability,
        quality,
        display,
        beta,
        dataHolder
    };

    public final static io.objectbox.Property<City> __ID_PROPERTY = id;

    @Override
    public io.objectbox.internal.IdGetter<City> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<City>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<City> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "City";
    }

    @Override
    public String getDbName() {
        return "City";
    }

    /**
     * Equals the entity id 8 given to entityBuilder.id in addCityEntity.
     */
    @Override
    public int getEntityId() {
        return 8;
    }

    @Override
    public io.objectbox.Property<City> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<City> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returned by getIdGetter; reads a City's id straight from its getId method.
     */
    static final class CityIdGetter implements io.objectbox.internal.IdGetter<City> {

        @Override
        public long getId(City object) {
            return object.getId();
        }
    }

}
