package ua.in.citybus.model;

/**
 * Properties for entity "City".
 */
public final class CityEntityInfo implements io.objectbox.d_2<City> {

    /**
     * The index and ID in each property constructor below follow the same pattern as FavRoute and
     * FavStop.
     */
    public static final Class<City> entityClass = City.class;

    public static final f4.b_2<City> __CURSOR_FACTORY = new CityCursor.Factory();

    static final CityIdGetter __ID_GETTER = new CityIdGetter();

    public final static CityEntityInfo __INSTANCE = new CityEntityInfo();

    /**
     * Arguments are ordinal, property ID, type and name. The ordinal is this field's position in
     * __ALL_PROPERTIES, and the ID must equal the one given for "id" in
     * ObjectBoxModel.addCityEntity.
     */
    public final static io.objectbox.h_2<City> id = new io.objectbox.h_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.h_2<City> name = new io.objectbox.h_2<>(__INSTANCE, 1, 2, String.class, "name");

    public final static io.objectbox.h_2<City> region = new io.objectbox.h_2<>(__INSTANCE, 2, 3, String.class, "region");

    /**
     * The property ID is 26, not 4. This matches the "country" entry in ObjectBoxModel, so the
     * ordinal and the ID differ from here on.
     */
    public final static io.objectbox.h_2<City> country = new io.objectbox.h_2<>(__INSTANCE, 3, 26, int.class, "country");

    public final static io.objectbox.h_2<City> lat = new io.objectbox.h_2<>(__INSTANCE, 4, 4, float.class, "lat");

    public final static io.objectbox.h_2<City> lng = new io.objectbox.h_2<>(__INSTANCE, 5, 5, float.class, "lng");

    public final static io.objectbox.h_2<City> zoom = new io.objectbox.h_2<>(__INSTANCE, 6, 6, float.class, "zoom");

    /**
     * The property ID 19 is out of sequence with its neighbours. It must stay equal to the
     * "radius" ID in ObjectBoxModel, not to the ordinal.
     */
    public final static io.objectbox.h_2<City> radius = new io.objectbox.h_2<>(__INSTANCE, 7, 19, int.class, "radius");

    public final static io.objectbox.h_2<City> url = new io.objectbox.h_2<>(__INSTANCE, 8, 7, String.class, "url");

    public final static io.objectbox.h_2<City> apiUrl = new io.objectbox.h_2<>(__INSTANCE, 9, 8, String.class, "apiUrl");

    public final static io.objectbox.h_2<City> logo = new io.objectbox.h_2<>(__INSTANCE, 10, 9, String.class, "logo");

    public final static io.objectbox.h_2<City> colorStart = new io.objectbox.h_2<>(__INSTANCE, 11, 10, String.class, "colorStart");

    public final static io.objectbox.h_2<City> colorEnd = new io.objectbox.h_2<>(__INSTANCE, 12, 11, String.class, "colorEnd");

    public final static io.objectbox.h_2<City> broadcastMessage = new io.objectbox.h_2<>(__INSTANCE, 13, 12, String.class, "broadcastMessage");

    public final static io.objectbox.h_2<City> likesInterval = new io.objectbox.h_2<>(__INSTANCE, 14, 13, int.class, "likesInterval");

    public final static io.objectbox.h_2<City> dbVersion = new io.objectbox.h_2<>(__INSTANCE, 15, 14, long.class, "dbVersion");

    public final static io.objectbox.h_2<City> routes = new io.objectbox.h_2<>(__INSTANCE, 16, 15, String.class, "routes");

    public final static io.objectbox.h_2<City> availability = new io.objectbox.h_2<>(__INSTANCE, 17, 16, String.class, "availability");

    public final static io.objectbox.h_2<City> quality = new io.objectbox.h_2<>(__INSTANCE, 18, 20, int.class, "quality");

    public final static io.objectbox.h_2<City> display = new io.objectbox.h_2<>(__INSTANCE, 19, 23, byte.class, "display");

    public final static io.objectbox.h_2<City> beta = new io.objectbox.h_2<>(__INSTANCE, 20, 24, byte.class, "beta");

    public final static io.objectbox.h_2<City> dataHolder = new io.objectbox.h_2<>(__INSTANCE, 21, 25, String.class, "dataHolder");

    /**
     * Entries must stay in ordinal order: the second constructor argument of each property is its
     * index in this array.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.h_2<City>[] __ALL_PROPERTIES = new io.objectbox.h_2[]{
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

    /**
     * The ID property is the same object as "id", whose constructor alone passes the extra true
     * flag.
     */
    public final static io.objectbox.h_2<City> __ID_PROPERTY = id;

    @Override
    public f4.c_2<City> n() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.h_2<City>[] r() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<City> s() {
        return entityClass;
    }

    @Override
    public String u() {
        return "City";
    }

    @Override
    public f4.b_2<City> w() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the ID through getId(), so that getter must be kept on City.
     */
    static final class CityIdGetter implements f4.c_2<City> {

        @Override
        public long a(City object) {
            return object.getId();
        }
    }

}
