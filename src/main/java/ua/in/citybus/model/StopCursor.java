/*
 * Writes a Stop into the ObjectBox store in two native collect calls. collect400000, flagged
 * PUT_FLAG_FIRST, sends the four string properties. collect002033, flagged PUT_FLAG_COMPLETE,
 * sends dir in a long slot and lat and lng in float slots under the stop's id. The id returned by
 * the last call is written back to the stop, so a stop saved with id 0 comes back carrying its
 * assigned id.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class StopCursor extends Cursor<Stop> {
    private final static StopEntityInfo.StopIdGetter idExtractor = StopEntityInfo.idGetter;
    private final static int trackerIdProperty = StopEntityInfo.trackerId.id;
    private final static int nameProperty = StopEntityInfo.name.id;
    private final static int altProperty = StopEntityInfo.alt.id;
    private final static int latProperty = StopEntityInfo.lat.id;
    private final static int lngProperty = StopEntityInfo.lng.id;
    private final static int routesProperty = StopEntityInfo.routes.id;
    private final static int dirProperty = StopEntityInfo.dir.id;

    public StopCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StopEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(Stop stop) {
        return idExtractor.getId(stop);
    }

    @Override
    public long put(Stop stop) {
        String trackerId = stop.getTrackerId();
        // Null strings get property id 0, so their slots are skipped rather than written.
        int tracker_idProp = trackerId != null ? trackerIdProperty : 0;
        String name = stop.getName();
        int nameProp = name != null ? nameProperty : 0;

        String alt = stop.getAlt();
        int altProp = alt != null ? altProperty : 0;

        String routes = stop.getRoutes();
        int routesProp = routes != null ? routesProperty : 0;

        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                tracker_idProp, trackerId,
                nameProp, name,
                altProp, alt,
                routesProp, routes);

        long id = collect002033(this.cursor, stop.getId(), PUT_FLAG_COMPLETE,
                dirProperty, stop.getDir(),
                0, 0,
                latProperty, stop.getLat(),
                lngProperty, stop.getLng(),
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        stop.setId(id);
        return id;
    }


    /**
     * Lets the store build a StopCursor for a given transaction and native cursor handle.
     */
    static final class StopCursorFactory implements CursorFactory<Stop> {
        @Override
        public Cursor<Stop> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StopCursor(tx, cursor, boxStore);
        }
    }
}
