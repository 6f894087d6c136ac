/*
 * Builds the byte model ObjectBox needs to open the store and pairs it with each entity's
 * description. buildModelBytes sets the last entity, index and relation ids, then adds six
 * entities. Each add method opens an entity, sets its id, its last property id and its flags,
 * declares its properties by name, type, id and uid, and closes the entity with entityDone.
 * createObjectBoxModel passes those bytes to a new BoxStoreBuilder and registers the matching
 * EntityInfo singleton for each entity.
 */
package ua.in.citybus.model;

public class ObjectBoxModel {
    private static void addCityEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("City");
        // Each id is given as a number plus a long uid. The entity id 8 equals
        // CityEntityInfo.getEntityId, and lastPropertyId repeats the id and uid of country, the
        // highest property id in City.
        entityBuilder.id(8, 1199415855015148887L).lastPropertyId(26, 7619131730597867201L);;
        entityBuilder.flags(1);;
        // Only the id property receives extra flags. City, Route and Stop use one flag value here,
        // while FavRoute, FavStop and SearchItem use another.
        entityBuilder.property("id", 6).id(1, 7271558661256639489L).flags(129);
        entityBuilder.property("name", 9).id(2, 5515166403937259958L);
        entityBuilder.property("region", 9).id(3, 499156359592608535L);
        // Listed fourth but with property id 26, matching the third argument of
        // CityEntityInfo.country, so list order and id need not agree.
        entityBuilder.property("country", 5).id(26, 7619131730597867201L);
        entityBuilder.property("lat", 7).id(4, 8170700211994400606L);
        entityBuilder.property("lng", 7).id(5, 3426988198704955499L);
        entityBuilder.property("zoom", 7).id(6, 1250571351717881438L);
        entityBuilder.property("radius", 5).id(19, 5726928818696249348L);
        entityBuilder.property("url", 9).id(7, 122197506178923389L);
        entityBuilder.property("apiUrl", 9).id(8, 3405568035961872647L);
        entityBuilder.property("logo", 9).id(9, 2181829942489556958L);
        entityBuilder.property("colorStart", 9).id(10, 1699298553868221872L);
        entityBuilder.property("colorEnd", 9).id(11, 8528558043195175990L);
        entityBuilder.property("broadcastMessage", 9).id(12, 2638971486692030925L);
        entityBuilder.property("likesInterval", 5).id(13, 9192176217904794363L);
        entityBuilder.property("dbVersion", 6).id(14, 202414238166945555L);
        entityBuilder.property("routes", 9).id(15, 6107049123934493850L);
        entityBuilder.property("availability", 9).id(16, 7077598559180562230L);
        entityBuilder.property("quality", 5).id(20, 3222641274758806771L);
        entityBuilder.property("display", 2).id(23, 6630959729435380479L);
        entityBuilder.property("beta", 2).id(24, 7950013909502470940L);
        entityBuilder.property("dataHolder", 9).id(25, 7761814557972553588L);
        // Closes this entity so the next modelBuilder.entity call can start another.
        entityBuilder.entityDone();
    }

    private static void addFavRouteEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FavRoute");
        entityBuilder.id(7, 2693779471216588586L).lastPropertyId(5, 5611222977116766292L);;
        entityBuilder.flags(1);;
        entityBuilder.property("id", 6).id(1, 869789745217813458L).flags(1);
        entityBuilder.property("name", 9).id(2, 505520478340770066L);
        entityBuilder.property("routes", 9).id(3, 8978778132990145712L);
        entityBuilder.property("routeNamesJSON", 9).id(4, 1026209013572049039L);
        entityBuilder.property("order", 5).id(5, 5611222977116766292L);
        entityBuilder.entityDone();
    }

    private static void addFavStopEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FavStop");
        entityBuilder.id(5, 4864848551814400045L).lastPropertyId(4, 4109753130934389903L);;
        entityBuilder.flags(1);;
        entityBuilder.property("id", 6).id(1, 7210603916411816722L).flags(1);
        entityBuilder.property("name", 9).id(2, 426014758014683872L);
        entityBuilder.property("stopId", 6).id(3, 5246847632745721511L);
        entityBuilder.property("order", 5).id(4, 4109753130934389903L);
        entityBuilder.entityDone();
    }

    private static void addRouteEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Route");
        // Route's last property id 23 belongs to zone, the final property below. Ids follow
        // neither list order nor a continuous run; priceMin's 22, for example, sits between 6 and
        // 7.
        entityBuilder.id(3, 5003613155359116748L).lastPropertyId(23, 2380160292656741277L);;
        entityBuilder.flags(1);;
        entityBuilder.property("id", 6).id(1, 4422476615840532672L).flags(129);
        entityBuilder.property("trackerId", 5).id(2, 2585390471956660557L);
        entityBuilder.property("type", 5).id(3, 8955025329023577413L);
        entityBuilder.property("name", 9).id(4, 1630248719906449697L);
        entityBuilder.property("nameNumeric", 5).id(5, 5864163680543310538L);
        entityBuilder.property("price", 7).id(6, 6605151421110177240L);
        entityBuilder.property("priceMin", 7).id(22, 5780795077058061938L);
        entityBuilder.property("intervalMin", 5).id(7, 4104203527563126588L);
        entityBuilder.property("intervalMax", 5).id(8, 2876349269212202118L);
        entityBuilder.property("midpoint", 5).id(17, 9093873128648264994L);
        entityBuilder.property("points", 9).id(9, 1897465941328415366L);
        entityBuilder.property("stopsForward", 9).id(10, 4655876756070682469L);
        entityBuilder.property("stopsBackward", 9).id(11, 7527386677017346661L);
        entityBuilder.property("lengthForward", 7).id(12, 8357531201643272149L);
        entityBuilder.property("lengthBackward", 7).id(13, 8592479093736791854L);
        entityBuilder.property("workStart", 9).id(14, 5404269953635113904L);
        entityBuilder.property("workEnd", 9).id(15, 2165694239007000792L);
        entityBuilder.property("description", 9).id(16, 2269084993459375318L);
        entityBuilder.property("avgSpeed", 7).id(18, 6681920189784927761L);
        entityBuilder.property("disabled", 5).id(21, 7721133545481837701L);
        entityBuilder.property("note", 9).id(19, 3857452772413200408L);
        entityBuilder.property("zone", 9).id(23, 2380160292656741277L);
        entityBuilder.entityDone();
    }

    private static void addSearchItemEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SearchItem");
        // SearchItem has entity id 9, the highest of the six, which is why buildModelBytes passes
        // this same id and uid as lastEntityId.
        entityBuilder.id(9, 150346633626056764L).lastPropertyId(5, 3827660779816420718L);;
        entityBuilder.flags(1);;
        entityBuilder.property("id", 6).id(1, 7164397794723001013L).flags(1);
        entityBuilder.property("address", 9).id(2, 8497373056144152816L);
        // type is declared before lat and lng but has property id 5, the highest, so
        // lastPropertyId names it.
        entityBuilder.property("type", 2).id(5, 3827660779816420718L);
        entityBuilder.property("lat", 8).id(3, 3986342011131423579L);
        entityBuilder.property("lng", 8).id(4, 3363887443689819104L);
        entityBuilder.entityDone();
    }

    private static void addStopEntity(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Stop");
        // Stop's last property id 8 belongs to alt, which is listed fourth among its properties.
        entityBuilder.id(2, 7198078274959621665L).lastPropertyId(8, 2967693987200173514L);;
        entityBuilder.flags(1);;
        entityBuilder.property("id", 6).id(1, 1269223320259185242L).flags(129);
        entityBuilder.property("trackerId", 9).id(2, 1852989767405620821L);
        entityBuilder.property("name", 9).id(3, 5851456376720225057L);
        entityBuilder.property("alt", 9).id(8, 2967693987200173514L);
        entityBuilder.property("lat", 7).id(4, 3966517067117126826L);
        entityBuilder.property("lng", 7).id(5, 7745949651821250327L);
        entityBuilder.property("routes", 9).id(6, 7866954055258697418L);
        entityBuilder.property("dir", 5).id(7, 815843502295056898L);
        entityBuilder.entityDone();
    }

    /**
     * The bytes and the EntityInfo instances describe the same six entities. Route, SearchItem and
     * Stop expose their singleton as instance rather than __INSTANCE. The builder is returned
     * unbuilt, so the caller still opens the store from it.
     */
    public static io.objectbox.BoxStoreBuilder createObjectBoxModel() {
        io.objectbox.BoxStoreBuilder model = new io.objectbox.BoxStoreBuilder(buildModelBytes());
        model.entity(CityEntityInfo.__INSTANCE);
        model.entity(FavRouteEntityInfo.__INSTANCE);
        model.entity(FavStopEntityInfo.__INSTANCE);
        model.entity(RouteEntityInfo.instance);
        model.entity(SearchItemEntityInfo.instance);
        model.entity(StopEntityInfo.instance);
        return model;
    }

    private static byte[] buildModelBytes() {
        io.objectbox.ModelBuilder modelBuilder = new io.objectbox.ModelBuilder();
        // Must carry the highest entity id in the model; of the ids used (2, 3, 5, 7, 8 and 9),
        // that is SearchItem's 9, with its uid.
        modelBuilder.lastEntityId(9, 150346633626056764L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(3, 620333445167569647L);
        // Each add call opens and closes one entity, so they run one after another before build
        // turns the builder into bytes.
        addCityEntity(modelBuilder);
        addFavRouteEntity(modelBuilder);
        addFavStopEntity(modelBuilder);
        addRouteEntity(modelBuilder);
        addSearchItemEntity(modelBuilder);
        addStopEntity(modelBuilder);
        return modelBuilder.build();
    }
}
