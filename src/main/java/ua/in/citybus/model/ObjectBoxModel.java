package ua.in.citybus.model;

public class ObjectBoxModel {
    private static void addCityEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("City");
        // The second pair repeats the highest property ID and its UID, 26 for "country". Adding a
        // property means raising both values.
        entityBuilder.h(8, 1199415855015148887L).i(26, 7619131730597867201L);;
        entityBuilder.g(1);;
        // The ID and UID on each line must match the property ID in CityEntityInfo, for example 1
        // here and 26 for "country".
        entityBuilder.j("id", 6).f(1, 7271558661256639489L).e(129);
        entityBuilder.j("name", 9).f(2, 5515166403937259958L);
        entityBuilder.j("region", 9).f(3, 499156359592608535L);
        entityBuilder.j("country", 5).f(26, 7619131730597867201L);
        entityBuilder.j("lat", 7).f(4, 8170700211994400606L);
        entityBuilder.j("lng", 7).f(5, 3426988198704955499L);
        entityBuilder.j("zoom", 7).f(6, 1250571351717881438L);
        entityBuilder.j("radius", 5).f(19, 5726928818696249348L);
        entityBuilder.j("url", 9).f(7, 122197506178923389L);
        entityBuilder.j("apiUrl", 9).f(8, 3405568035961872647L);
        entityBuilder.j("logo", 9).f(9, 2181829942489556958L);
        entityBuilder.j("colorStart", 9).f(10, 1699298553868221872L);
        entityBuilder.j("colorEnd", 9).f(11, 8528558043195175990L);
        entityBuilder.j("broadcastMessage", 9).f(12, 2638971486692030925L);
        entityBuilder.j("likesInterval", 5).f(13, 9192176217904794363L);
        entityBuilder.j("dbVersion", 6).f(14, 202414238166945555L);
        entityBuilder.j("routes", 9).f(15, 6107049123934493850L);
        entityBuilder.j("availability", 9).f(16, 7077598559180562230L);
        entityBuilder.j("quality", 5).f(20, 3222641274758806771L);
        entityBuilder.j("display", 2).f(23, 6630959729435380479L);
        entityBuilder.j("beta", 2).f(24, 7950013909502470940L);
        entityBuilder.j("dataHolder", 9).f(25, 7761814557972553588L);
        entityBuilder.e();
    }

    private static void addFavRouteEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("FavRoute");
        // The pair 5 and its UID repeat the "order" line, which has the highest property ID.
        entityBuilder.h(7, 2693779471216588586L).i(5, 5611222977116766292L);;
        entityBuilder.g(1);;
        // Unlike City, Route and Stop, whose ID flags are 129, the flag here is 1.
        entityBuilder.j("id", 6).f(1, 869789745217813458L).e(1);
        entityBuilder.j("name", 9).f(2, 505520478340770066L);
        entityBuilder.j("routes", 9).f(3, 8978778132990145712L);
        entityBuilder.j("routeNamesJSON", 9).f(4, 1026209013572049039L);
        entityBuilder.j("order", 5).f(5, 5611222977116766292L);
        entityBuilder.e();
    }

    private static void addFavStopEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("FavStop");
        // The pair 4 and its UID repeat the "order" line, which has the highest property ID.
        entityBuilder.h(5, 4864848551814400045L).i(4, 4109753130934389903L);;
        entityBuilder.g(1);;
        entityBuilder.j("id", 6).f(1, 7210603916411816722L).e(1);
        entityBuilder.j("name", 9).f(2, 426014758014683872L);
        entityBuilder.j("stopId", 6).f(3, 5246847632745721511L);
        entityBuilder.j("order", 5).f(4, 4109753130934389903L);
        entityBuilder.e();
    }

    private static void addRouteEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("Route");
        // The value 23 and its UID repeat the "zone" line, the highest property ID. Property IDs
        // in this entity are not in line order.
        entityBuilder.h(3, 5003613155359116748L).i(23, 2380160292656741277L);;
        entityBuilder.g(1);;
        entityBuilder.j("id", 6).f(1, 4422476615840532672L).e(129);
        entityBuilder.j("trackerId", 5).f(2, 2585390471956660557L);
        entityBuilder.j("type", 5).f(3, 8955025329023577413L);
        entityBuilder.j("name", 9).f(4, 1630248719906449697L);
        entityBuilder.j("nameNumeric", 5).f(5, 5864163680543310538L);
        entityBuilder.j("price", 7).f(6, 6605151421110177240L);
        entityBuilder.j("priceMin", 7).f(22, 5780795077058061938L);
        entityBuilder.j("intervalMin", 5).f(7, 4104203527563126588L);
        entityBuilder.j("intervalMax", 5).f(8, 2876349269212202118L);
        entityBuilder.j("midpoint", 5).f(17, 9093873128648264994L);
        entityBuilder.j("points", 9).f(9, 1897465941328415366L);
        entityBuilder.j("stopsForward", 9).f(10, 4655876756070682469L);
        entityBuilder.j("stopsBackward", 9).f(11, 7527386677017346661L);
        entityBuilder.j("lengthForward", 7).f(12, 8357531201643272149L);
        entityBuilder.j("lengthBackward", 7).f(13, 8592479093736791854L);
        entityBuilder.j("workStart", 9).f(14, 5404269953635113904L);
        entityBuilder.j("workEnd", 9).f(15, 2165694239007000792L);
        entityBuilder.j("description", 9).f(16, 2269084993459375318L);
        entityBuilder.j("avgSpeed", 7).f(18, 6681920189784927761L);
        entityBuilder.j("disabled", 5).f(21, 7721133545481837701L);
        entityBuilder.j("note", 9).f(19, 3857452772413200408L);
        entityBuilder.j("zone", 9).f(23, 2380160292656741277L);
        entityBuilder.e();
    }

    private static void addSearchItemEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("SearchItem");
        // The pair 5 and its UID repeat the "type" line, even though "type" is declared before
        // "lat" and "lng".
        entityBuilder.h(9, 150346633626056764L).i(5, 3827660779816420718L);;
        entityBuilder.g(1);;
        entityBuilder.j("id", 6).f(1, 7164397794723001013L).e(1);
        entityBuilder.j("address", 9).f(2, 8497373056144152816L);
        entityBuilder.j("type", 2).f(5, 3827660779816420718L);
        entityBuilder.j("lat", 8).f(3, 3986342011131423579L);
        entityBuilder.j("lng", 8).f(4, 3363887443689819104L);
        entityBuilder.e();
    }

    private static void addStopEntity(io.objectbox.f_2 modelBuilder) {
        io.objectbox.f_2.b_2 entityBuilder = modelBuilder.e("Stop");
        // The pair 8 and its UID repeat the "alt" line, which has the highest property ID.
        entityBuilder.h(2, 7198078274959621665L).i(8, 2967693987200173514L);;
        entityBuilder.g(1);;
        entityBuilder.j("id", 6).f(1, 1269223320259185242L).e(129);
        entityBuilder.j("trackerId", 9).f(2, 1852989767405620821L);
        entityBuilder.j("name", 9).f(3, 5851456376720225057L);
        entityBuilder.j("alt", 9).f(8, 2967693987200173514L);
        entityBuilder.j("lat", 7).f(4, 3966517067117126826L);
        entityBuilder.j("lng", 7).f(5, 7745949651821250327L);
        entityBuilder.j("routes", 9).f(6, 7866954055258697418L);
        entityBuilder.j("dir", 5).f(7, 815843502295056898L);
        entityBuilder.e();
    }

    public static io.objectbox.c_2 createObjectBoxModel() {
        // Every entity built into the model bytes needs its info instance registered below.
        io.objectbox.c_2 model = new io.objectbox.c_2(buildModelBytes());
        model.g(CityEntityInfo.__INSTANCE);
        model.g(FavRouteEntityInfo.__INSTANCE);
        model.g(FavStopEntityInfo.__INSTANCE);
        model.g(RouteEntityInfo.__INSTANCE);
        model.g(SearchItemEntityInfo.__INSTANCE);
        model.g(StopEntityInfo.__INSTANCE);
        return model;
    }

    private static byte[] buildModelBytes() {
        io.objectbox.f_2 modelBuilder = new io.objectbox.f_2();
        // The pair 9 and its UID repeat SearchItem's entity ID and UID, the highest entity ID
        // used.
        modelBuilder.f(9, 150346633626056764L);
        modelBuilder.g(0, 0L);
        modelBuilder.h(3, 620333445167569647L);
        addCityEntity(modelBuilder);
        addFavRouteEntity(modelBuilder);
        addFavStopEntity(modelBuilder);
        addRouteEntity(modelBuilder);
        addSearchItemEntity(modelBuilder);
        addStopEntity(modelBuilder);
        return modelBuilder.c();
    }
}
