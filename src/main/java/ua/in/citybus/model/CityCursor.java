/*
 * Writes a City into the ObjectBox store by passing its values to the native cursor in four
 * collect calls that together make up one object. Each value is paired with a static property id
 * taken from CityEntityInfo. Null strings are paired with id 0, the same id used for unused slots.
 * Only the last call takes the entity id and returns the id the store assigned, which put then
 * writes back into the City.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox cursor class for CRUD operations on City.
 */
public final class CityCursor extends Cursor<City> {
    /**
     * Lets ObjectBox create a CityCursor for a given transaction and native cursor handle.
     */
    static final class CityCursorFactory implements io.objectbox.internal.CursorFactory<City> {
        @Override
        public Cursor<City> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CityCursor(tx, cursor, boxStore);
        }
    }

    private static final CityEntityInfo.CityIdGetter idGetter = CityEntityInfo.__ID_GETTER;

    /**
     * The property ids are read once from CityEntityInfo, so every put reuses them.
     */
    private final static int nameId = CityEntityInfo.name.id;
    private final static int regionId = CityEntityInfo.region.id;
    private final static int countryId = CityEntityInfo.country.id;
    private final static int latId = CityEntityInfo.lat.id;
    private final static int lngId = CityEntityInfo.lng.id;
    private final static int zoomId = CityEntityInfo.zoom.id;
    private final static int radiusId = CityEntityInfo.radius.id;
    private final static int urlId = CityEntityInfo.url.id;
    private final static int apiUrlId = CityEntityInfo.apiUrl.id;
    private final static int logoId = CityEntityInfo.logo.id;
    private final static int colorStartId = CityEntityInfo.colorStart.id;
    private final static int colorEndId = CityEntityInfo.colorEnd.id;
    private final static int broadcastMessageId = CityEntityInfo.broadcastMessage.id;
    private final static int likesIntervalId = CityEntityInfo.likesInterval.id;
    private final static int dbVersionId = CityEntityInfo.dbVersion.id;
    private final static int routesId = CityEntityInfo.routes.id;
    private final static int availabilityId = CityEntityInfo.availability.id;
    private final static int qualityId = CityEntityInfo.quality.id;
    private final static int displayId = CityEntityInfo.display.id;
    private final static int betaId = CityEntityInfo.beta.id;
    private final static int dataHolderId = CityEntityInfo.dataHolder.id;

    public CityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CityEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(City entity) {
        // Delegates to the id getter taken from CityEntityInfo.
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(City entity) {
        String name = entity.getName();
        int __id1 = name != null ? nameId : 0;
        // region is stored as the text of the number getRegion parses, so it is never null and "
        // 5" is saved as "5". A non-numeric region throws here, before any collect call runs.
        String region = String.valueOf(entity.getRegion());
        int __id2 = region != null ? regionId : 0;
        String url = entity.getUrl();
        int __id3 = url != null ? urlId : 0;
        String apiUrl = entity.getApiUrl();
        int __id4 = apiUrl != null ? apiUrlId : 0;
        // Strings go out four at a time. This first call is the only one that passes 1 as its
        // second argument; the two middle calls pass 0.
        collect400000(cursor,
                0, 1,
                __id1, name, __id2, region, __id3, url, __id4, apiUrl);

        String logo = entity.getLogo();
        int __id5 = logo != null ? logoId : 0;
        String colorStart = entity.getColorStart();
        int __id6 = colorStart != null ? colorStartId : 0;
        String colorEnd = entity.getColorEnd();
        int __id7 = colorEnd != null ? colorEndId : 0;
        String broadcastMessage = entity.getBroadcastMessage();
        int __id8 = broadcastMessage != null ? broadcastMessageId : 0;
        collect400000(cursor,
                0, 0,
                __id5, logo, __id6, colorStart, __id7, colorEnd, __id8, broadcastMessage);
        String routes = entity.getRoutes();
        int __id9 = routes != null ? routesId : 0;
        String availability = entity.getAvailability();
        int __id10 = availability != null ? availabilityId : 0;
        String dataHolder = entity.getDataHolder();
        int __id11 = dataHolder != null ? dataHolderId : 0;
        // Carries the last three strings, the integer and long values, and lat; its unused string
        // slot and its final slot are given id 0.
        collect313311(cursor,
                0, 0,
                __id9, routes, __id10, availability, __id11, dataHolder, 0, null,
                dbVersionId, entity.getDbVersion(), countryId, entity.getCountry(), radiusId, entity.getRadius(),
                likesIntervalId, entity.getLikesInterval(), qualityId, entity.getQuality(),
                displayId, entity.getDisplay(),
                latId, entity.getLat(), 0, 0.0);
        // The closing call passes the entity id and 2 and returns the id the store assigned. beta,
        // lng and zoom go with it; its other slots are empty.
        long __assignedId = collect002033(cursor,
                entity.getId(), 2,
                betaId, entity.getBeta(), 0, 0L,
                lngId, entity.getLng(), zoomId, entity.getZoom(), 0, 0.0F,
                0, 0.0, 0, 0.0, 0, 0.0);
        // The City now carries the id the store returned.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
