/*
 * Writes a Route into an ObjectBox store through a native cursor. put sends the route's properties
 * in five collect calls: the first is flagged PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, and
 * the id that last call returns is stored back on the route. The digits in each collect name count
 * the string, byte-array, long, int, float and double slots it takes. The static ints are property
 * ids taken from RouteEntityInfo, and the nested factory lets the store create cursors for a
 * transaction.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class RouteCursor extends Cursor<Route> {
    private final static RouteEntityInfo.RouteIdGetter idExtractor = RouteEntityInfo.idGetter;
    private final static int trackerIdProperty = RouteEntityInfo.trackerId.id;

    private final static int typeProperty = RouteEntityInfo.type.id;
    private final static int nameProperty = RouteEntityInfo.name.id;
    private final static int nameNumericProperty = RouteEntityInfo.nameNumeric.id;
    private final static int priceProperty = RouteEntityInfo.price.id;
    private final static int priceMinProperty = RouteEntityInfo.priceMin.id;
    private final static int intervalMinProperty = RouteEntityInfo.intervalMin.id;
    private final static int intervalMaxProperty = RouteEntityInfo.intervalMax.id;
    private final static int midpointProperty = RouteEntityInfo.midpoint.id;


    private final static int pointsProperty = RouteEntityInfo.points.id;
    private final static int stopsForwardProperty = RouteEntityInfo.stopsForward.id;
    private final static int stopsBackwardProperty = RouteEntityInfo.stopsBackward.id;
    private final static int lengthForwardProperty = RouteEntityInfo.lengthForward.id;
    private final static int lengthBackwardProperty = RouteEntityInfo.lengthBackward.id;

    private final static int workStartProperty = RouteEntityInfo.schedule.id;
    private final static int workEndProperty = RouteEntityInfo.route.id;
    private final static int descriptionProperty = RouteEntityInfo.carrier.id;

    private final static int avgSpeedProperty = RouteEntityInfo.speed.id;
    private final static int disabledProperty = RouteEntityInfo.disabled.id;
    private final static int noteProperty = RouteEntityInfo.info.id;
    private final static int zoneProperty = RouteEntityInfo.area.id;


    public RouteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RouteEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(Route entity) {
        return idExtractor.getId(entity);
    }

    @Override
    public long put(Route route) {
        String trimmedName = route.getTrimmedName();
        // A property id of 0 makes the collect call skip that slot, so null strings are not
        // written.
        int propName = trimmedName != null ? nameProperty : 0;

        String points = route.getPoints();
        int propPoints = points != null ? pointsProperty : 0;

        String stopsForward = route.getStopsForward();
        int propStopsForward = stopsForward != null ? stopsForwardProperty : 0;

        String stopsBackward = route.getStopsBackward();
        int propStopsBackward = stopsBackward != null ? stopsBackwardProperty : 0;

        // Calls before the last pass id 0 and only add properties to the record being built.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                propName, trimmedName,
                propPoints, points,
                propStopsForward, stopsForward,
                propStopsBackward, stopsBackward);

        String workStart = route.getWorkStart();
        int propWorkStart = workStart != null ? workStartProperty : 0;

        String workEnd = route.getWorkEnd();
        int propWorkEnd = workEnd != null ? workEndProperty : 0;

        String description = route.getDescription();
        int propDescription = description != null ? descriptionProperty : 0;

        String note = route.getNote();
        int propNote = note != null ? noteProperty : 0;

        collect400000(this.cursor, 0, 0,
                propWorkStart, workStart,
                propWorkEnd, workEnd,
                propDescription, description,
                propNote, note);

        String zone = route.getZone();

        int propZone = zone != null ? zoneProperty : 0;


        // The one string slot carries zone, the longs carry trackerId, type and nameNumeric, the
        // ints carry the two intervals and midpoint, and the float carries price; the byte-array
        // and double slots are unused.
        collect313311(this.cursor, 0, 0,
                propZone, zone, 0,
                null, 0, null, 0, null,
                trackerIdProperty, route.getTrackerId(),
                typeProperty, route.getType(),

                nameNumericProperty, route.getNameNumeric(),
                intervalMinProperty, route.getIntervalMin(),
                intervalMaxProperty, route.getIntervalMax(),
                midpointProperty, route.getMidpoint(),

                priceProperty, route.getPrice()
                , 0, 0.0);


        // The first long slot carries disabled and the floats carry priceMin and the two path
        // lengths; the rest are empty.
        collect002033(this.cursor, 0, 0,
                disabledProperty, route.getDisabled(),
                0, 0L,
                priceMinProperty, route.getPriceMin(),
                lengthForwardProperty, route.getLengthForward(),
                lengthBackwardProperty, route.getLengthBackward(),
                0, 0.0,
                0, 0.0,
                0, 0.0);

        // With PUT_FLAG_COMPLETE this call commits the record under route.getId(), and the
        // returned id, newly assigned when the route had none, is written back.
        long id = collect313311(this.cursor, route.getId(), PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                avgSpeedProperty, route.getAvgSpeed(),
                0, 0.0);
        route.setId(id);
        return id;
    }

    /**
     * Lets the store build a RouteCursor for a given transaction and native cursor handle.
     */
    static final class RouteCursorFactory implements CursorFactory<Route> {
        @Override
        public Cursor<Route> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RouteCursor(tx, cursor, boxStore);
        }
    }
}
