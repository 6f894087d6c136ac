// Stand-in for the app's city server (city list, city databases, upgrades, live vehicles), run on
// 127.0.0.1 from the small data files beside this class.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's city server. Data: {@code cities.json} ({@code cities}: the City records, {@code db_version}
 * being each city's first served version) and one {@code <city url>.json} per city holding
 * {@code stops}, {@code routes} and {@code versions}. A route there has a {@code path} of stop ids
 * and {@code [lat, lng]} points for the forward trip (the backward trip runs it in reverse) instead
 * of the computed fields {@code points}, {@code midpoint}, {@code stops_forward},
 * {@code stops_backward}, {@code length_forward}, {@code length_backward}; a stop's {@code routes} is
 * computed too. {@code versions} maps a newer version to the stops and routes it puts and the ids in
 * {@code stops_delete} / {@code routes_delete} it removes. A city's data at version v is its base
 * data with every version up to v applied.
 * <p>
 * Endpoints (every response carries {@code Current-Timestamp}):
 * {@code GET /<app>/cities} (304 when the {@code Current-Version} request header is current, else a
 * zip of {@code cities.json} with password {@code <app>/<version>}), {@code GET /<city>/db} (zip of
 * {@code routes.json}, {@code stops.json}, {@code city.json} with password {@code <city>/<version>}),
 * {@code GET /<city>/upgrade?current=&upgrade=} (JSON of the changes between the two versions),
 * {@code POST /<city>/update?r[]=&n=&e=&s=&w=} (vehicles of the listed routes or inside the bounds,
 * moving along their routes with the clock), {@code POST /<city>/update/status/} (vehicle count per
 * route), {@code GET /logos/<id>/<name>} (one PNG). An unknown {@code <city>} in the live paths
 * means all cities. Feedback: {@code GET /ajax.php?file=captcha} (a JSON string token, bound to the
 * {@code session} cookie it sets), {@code POST /ajax.php?file=feedback} (form fields; JSON
 * {@code {"done": true}} when the captcha matches the session's and name, e-mail and text are valid,
 * else {@code {"done": false, "messages": [...]}}).
 */
public class CityServer {
    /** Version of the bundled city list (the app's own floor for it). */
    public static final long ASSET_VERSION = 1758100000L;
    public static final int DEFAULT_PORT = 8765;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonArray cities;
    private final Map<Long, JsonObject> cityData = new LinkedHashMap<>();
    private final Map<Long, Long> versions = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile Headers lastHeaders;
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private int failStatus;
    private int failCount;
    private HttpServer http;
    private ExecutorService executor;

    private CityServer() throws IOException {
        cities = read("cities.json").getAsJsonObject().getAsJsonArray("cities");
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject();
            long id = city.get("id").getAsLong();
            cityData.put(id, read(city.get("url").getAsString() + ".json").getAsJsonObject());
            versions.put(id, city.get("db_version").getAsLong());
        }
    }

    public static CityServer start(int port) throws IOException {
        CityServer server = new CityServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "city-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CityServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("City server listening at " + server.url());
    }

    /** Base url with a trailing slash, e.g. {@code http://127.0.0.1:8765/}. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Makes the server serve the given version of a city (its list entry, database and vehicles). */
    public void setVersion(long cityId, long version) {
        versions.put(cityId, version);
    }

    /** Answers the next {@code count} requests with {@code status} and no body. */
    public synchronized void failNext(int status, int count) {
        failStatus = status;
        failCount = count;
    }

    /** Requests received so far, as {@code METHOD /path?query}. */
    public List<String> requests() {
        return requests;
    }

    /** The headers of the last request received. */
    public Headers lastHeaders() {
        return lastHeaders;
    }

    /** Feedback posts received so far (their form fields), accepted or not. */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** Forgets the sessions' captchas, as when sessions expire: the next feedback post is refused. */
    public void expireSessions() {
        captchas.clear();
    }

    private static JsonElement read(String name) throws IOException {
        try (InputStream in = CityServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing /server/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
            lastHeaders = ex.getRequestHeaders();
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Current-Timestamp", String.valueOf(System.currentTimeMillis()));
            synchronized (this) {
                if (failCount > 0) {
                    failCount--;
                    send(ex, failStatus, null, null);
                    return;
                }
            }
            String[] parts = path.substring(1).split("/");
            Map<String, List<String>> params = parseQuery(query);
            String method = ex.getRequestMethod();
            String action = parts.length > 1 ? parts[1] : "";
            JsonObject city = findCity(parts[0]);
            if (parts.length == 2 && action.equals("cities") && method.equals("GET")) {
                sendCities(ex, parts[0]);
            } else if (parts.length == 2 && action.equals("db") && method.equals("GET") && city != null) {
                sendDb(ex, city);
            } else if (parts.length == 2 && action.equals("upgrade") && method.equals("GET") && city != null) {
                sendUpgrade(ex, city, params);
            } else if (parts.length == 2 && action.equals("update") && method.equals("POST")) {
                sendVehicles(ex, city, params);
            } else if (parts.length == 3 && action.equals("update") && parts[2].equals("status")
                    && method.equals("POST")) {
                JsonObject counts = new JsonObject();
                for (JsonObject v : vehicles(city)) {
                    String rid = v.get("rid").getAsString();
                    counts.addProperty(rid, counts.has(rid) ? counts.get(rid).getAsInt() + 1 : 1);
                }
                send(ex, 200, "application/json", GSON.toJson(counts).getBytes(StandardCharsets.UTF_8));
            } else if (parts[0].equals("ajax.php")) {
                sendFeedback(ex, params.getOrDefault("file", List.of("")).get(0),
                        parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (parts[0].equals("logos") && method.equals("GET")) {
                try (InputStream in = CityServer.class.getResourceAsStream("logo.png")) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            } else {
                send(ex, 404, null, null);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private void sendCities(HttpExchange ex, String appUrl) throws IOException {
        long version = Collections.max(versions.values());
        long current = 0;
        try {
            current = Long.parseLong(ex.getRequestHeaders().getFirst("Current-Version"));
        } catch (NumberFormatException ignored) {
        }
        if (current >= version) {
            send(ex, 304, null, null);
            return;
        }
        JsonArray list = new JsonArray();
        for (long id : cityData.keySet()) {
            list.add(city(id, versions.get(id), url()));
        }
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("cities.json", GSON.toJson(list));
        ex.getResponseHeaders().set("Current-Version", String.valueOf(version));
        send(ex, 200, "application/zip", zip(appUrl + "/" + version, entries));
    }

    private void sendDb(HttpExchange ex, JsonObject city) throws IOException {
        long id = city.get("id").getAsLong();
        long version = versions.get(id);
        JsonObject[] data = render(id, version);
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("routes.json", GSON.toJson(data[0].get("list")));
        entries.put("stops.json", GSON.toJson(data[1].get("list")));
        entries.put("city.json", GSON.toJson(city(id, version, url())));
        ex.getResponseHeaders().set("Current-Version", String.valueOf(version));
        send(ex, 200, "application/zip", zip(city.get("url").getAsString() + "/" + version, entries));
    }

    /** Routes and stops that differ between the two versions; all of them when current predates the city's data. */
    private void sendUpgrade(HttpExchange ex, JsonObject city, Map<String, List<String>> params) throws IOException {
        long current, upgrade;
        try {
            current = Long.parseLong(params.get("current").get(0));
            upgrade = Long.parseLong(params.get("upgrade").get(0));
        } catch (RuntimeException e) {
            send(ex, 400, null, null);
            return;
        }
        long id = city.get("id").getAsLong();
        JsonObject[] from = render(id, current);
        JsonObject[] to = render(id, upgrade);
        JsonObject body = new JsonObject();
        body.add("city", city(id, upgrade, url()));
        String[] names = {"routes", "stops"};
        for (int i = 0; i < 2; i++) {
            JsonArray put = new JsonArray();
            JsonArray delete = new JsonArray();
            for (JsonElement e : to[i].getAsJsonArray("list")) {
                JsonElement old = from[i].get(e.getAsJsonObject().get("id").getAsString());
                if (!e.equals(old)) put.add(e);
            }
            for (String key : from[i].keySet()) {
                if (!key.equals("list") && !to[i].has(key)) delete.add(Long.parseLong(key));
            }
            body.add(names[i], put);
            body.add(names[i] + "_delete", delete);
        }
        JsonArray disabled = new JsonArray();
        for (JsonElement e : to[0].getAsJsonArray("list")) {
            JsonObject route = e.getAsJsonObject();
            if (route.has("disabled") && route.get("disabled").getAsInt() == 1) disabled.add(route.get("id"));
        }
        body.add("routes_disabled", disabled);
        send(ex, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendVehicles(HttpExchange ex, JsonObject city, Map<String, List<String>> params) throws IOException {
        Set<String> routeIds = new HashSet<>();
        for (String r : params.getOrDefault("r[]", Collections.emptyList())) {
            Collections.addAll(routeIds, r.split(","));
        }
        double[] bounds = null;
        if (params.containsKey("n") && params.containsKey("e") && params.containsKey("s") && params.containsKey("w")) {
            bounds = new double[]{Double.parseDouble(params.get("n").get(0)), Double.parseDouble(params.get("e").get(0)),
                    Double.parseDouble(params.get("s").get(0)), Double.parseDouble(params.get("w").get(0))};
        }
        JsonArray list = new JsonArray();
        for (JsonObject v : vehicles(city)) {
            double lat = v.get("lt").getAsDouble(), lng = v.get("ln").getAsDouble();
            boolean listed = routeIds.contains(v.get("rid").getAsString());
            boolean inBounds = bounds != null && lat <= bounds[0] && lng <= bounds[1] && lat >= bounds[2] && lng >= bounds[3];
            if (listed || inBounds || (routeIds.isEmpty() && bounds == null)) list.add(v);
        }
        send(ex, 200, "application/json", GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    /** The captcha token of a new or known session, or the check of a feedback post against it. */
    private void sendFeedback(HttpExchange ex, String file, Map<String, List<String>> form) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = cookie != null && cookie.startsWith("session=") ? cookie.substring(8).split(";")[0] : null;
        if (file.equals("captcha") && ex.getRequestMethod().equals("GET")) {
            if (session == null) {
                session = UUID.randomUUID().toString();
                ex.getResponseHeaders().set("Set-Cookie", "session=" + session);
            }
            String token = UUID.randomUUID().toString().substring(0, 8);
            captchas.put(session, token);
            send(ex, 200, "application/json", GSON.toJson(token).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!file.equals("feedback") || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, null, null);
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        form.forEach((key, values) -> fields.put(key, values.get(0)));
        feedback.add(fields);
        List<String> messages = new ArrayList<>();
        if (session == null || !fields.getOrDefault("captcha", "").equals(captchas.get(session))) {
            messages.add("The captcha has expired, reload the form");
        }
        if (fields.getOrDefault("name", "").trim().isEmpty()) messages.add("Enter your name");
        if (!fields.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) messages.add("Enter a valid e-mail");
        if (fields.getOrDefault("text", "").trim().isEmpty()) messages.add("Enter your message");
        JsonObject result = new JsonObject();
        result.addProperty("done", messages.isEmpty());
        if (!messages.isEmpty()) result.add("messages", GSON.toJsonTree(messages));
        send(ex, 200, "application/json", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Vehicles of every tracked, enabled route of the city (all cities for null), placed by the clock. */
    private List<JsonObject> vehicles(JsonObject onlyCity) {
        long now = System.currentTimeMillis();
        List<JsonObject> result = new ArrayList<>();
        for (long cityId : cityData.keySet()) {
            if (onlyCity != null && onlyCity.get("id").getAsLong() != cityId) continue;
            JsonObject[] data = render(cityId, versions.get(cityId));
            for (JsonElement e : data[0].getAsJsonArray("list")) {
                JsonObject route = e.getAsJsonObject();
                if (route.get("tracker_id").getAsInt() == 0 || (route.has("disabled") && route.get("disabled").getAsInt() != 0)) {
                    continue;
                }
                float[][] points = GSON.fromJson(route.get("points").getAsString(), float[][].class);
                int midpoint = route.get("midpoint").getAsInt();
                double total = route.get("length_forward").getAsDouble() + route.get("length_backward").getAsDouble();
                double speedKmh = route.has("avg_speed") ? route.get("avg_speed").getAsDouble() : 20;
                long routeId = route.get("id").getAsLong();
                String[] terminals = route.get("description").getAsString().split(" - ");
                int count = 2 + (int) (routeId % 2);
                for (int k = 0; k < count; k++) {
                    double s = (now / 1000.0 * speedKmh / 3.6 + k * total / count) % total;
                    int i = 0;
                    while (i < points.length - 1 && s >= points[i][2]) {
                        s -= points[i][2];
                        i++;
                    }
                    float[] a = points[i], b = points[(i + 1) % points.length];
                    double f = a[2] > 0 ? Math.min(1, s / a[2]) : 0;
                    int heading = Math.round(a[3]);
                    JsonObject v = new JsonObject();
                    long id = routeId * 10 + k + 1;
                    v.addProperty("id", id);
                    v.addProperty("rid", routeId);
                    v.addProperty("sn", String.format(Locale.US, "AA %04d", id));
                    v.addProperty("lt", round(a[0] + (b[0] - a[0]) * f, 6));
                    v.addProperty("ln", round(a[1] + (b[1] - a[1]) * f, 6));
                    v.addProperty("s", (int) speedKmh);
                    v.addProperty("c", heading == 0 ? 360 : heading);
                    v.addProperty("dir", i < midpoint ? 1 : 2);
                    v.addProperty("alt", 0);
                    v.addProperty("f", 0);
                    v.addProperty("d", now / 1000);
                    v.addProperty("t", now);
                    v.addProperty("r", route.get("name").getAsString());
                    v.addProperty("hs", i < midpoint ? terminals[terminals.length - 1] : terminals[0]);
                    v.addProperty("td", 0);
                    v.addProperty("g", route.get("name").getAsString() + "/" + (k + 1));
                    v.addProperty("lf", k % 2 == 0);
                    v.addProperty("ac", false);
                    v.addProperty("art", false);
                    result.add(v);
                }
            }
        }
        return result;
    }

    private JsonObject findCity(String url) {
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("url").getAsString().equals(url)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The City record as the client reads it, with this version and its live API under base. */
    private JsonObject city(long id, long version, String base) {
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject().deepCopy();
            if (city.get("id").getAsLong() != id) continue;
            city.addProperty("db_version", version);
            city.addProperty("api_url", base + city.get("url").getAsString() + "/");
            return city;
        }
        return null;
    }

    /**
     * The city's routes and stops at a version, in the client's format: {routes, stops}, each an
     * object keyed by id plus the ordered array under "list". Empty before the base version.
     */
    private JsonObject[] render(long cityId, long version) {
        JsonObject file = cityData.get(cityId);
        Map<String, JsonObject> stops = new LinkedHashMap<>();
        Map<String, JsonObject> routes = new LinkedHashMap<>();
        if (version >= baseVersion(cityId)) {
            apply(file, stops, routes);
            for (Map.Entry<String, JsonElement> e : new TreeMap<>(file.getAsJsonObject("versions").asMap()).entrySet()) {
                if (Long.parseLong(e.getKey()) <= version) apply(e.getValue().getAsJsonObject(), stops, routes);
            }
        }
        JsonObject[] result = {new JsonObject(), new JsonObject()};
        Map<String, StringBuilder> stopRoutes = new LinkedHashMap<>();
        JsonArray routeList = new JsonArray();
        for (JsonObject route : routes.values()) {
            JsonObject r = renderRoute(route, stops, stopRoutes);
            routeList.add(r);
            result[0].add(r.get("id").getAsString(), r);
        }
        JsonArray stopList = new JsonArray();
        for (JsonObject stop : stops.values()) {
            JsonObject s = stop.deepCopy();
            StringBuilder ids = stopRoutes.get(s.get("id").getAsString());
            s.addProperty("routes", ids == null ? "" : ids.toString());
            stopList.add(s);
            result[1].add(s.get("id").getAsString(), s);
        }
        result[0].add("list", routeList);
        result[1].add("list", stopList);
        return result;
    }

    private long baseVersion(long cityId) {
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("id").getAsLong() == cityId) return e.getAsJsonObject().get("db_version").getAsLong();
        }
        return Long.MAX_VALUE;
    }

    private static void apply(JsonObject change, Map<String, JsonObject> stops, Map<String, JsonObject> routes) {
        String[] names = {"stops", "routes"};
        List<Map<String, JsonObject>> maps = List.of(stops, routes);
        for (int i = 0; i < 2; i++) {
            if (change.has(names[i])) {
                for (JsonElement e : change.getAsJsonArray(names[i])) {
                    maps.get(i).put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
                }
            }
            if (change.has(names[i] + "_delete")) {
                for (JsonElement e : change.getAsJsonArray(names[i] + "_delete")) maps.get(i).remove(e.getAsString());
            }
        }
    }

    /**
     * Turns the forward path into the route's points (forward waypoints 0..n, then n-1..1 back;
     * each point carries the length and bearing of the segment to the next one, the last one to
     * point 0) and the stop lists [stopId, pointIndex, offset from the start of that direction].
     */
    private static JsonObject renderRoute(JsonObject route, Map<String, JsonObject> stops, Map<String, StringBuilder> stopRoutes) {
        List<double[]> forward = new ArrayList<>();
        List<String> forwardStops = new ArrayList<>();
        for (JsonElement e : route.getAsJsonArray("path")) {
            if (e.isJsonArray()) {
                forward.add(new double[]{e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()});
                forwardStops.add(null);
            } else {
                JsonObject stop = stops.get(e.getAsString());
                forward.add(new double[]{stop.get("lat").getAsDouble(), stop.get("lng").getAsDouble()});
                forwardStops.add(e.getAsString());
            }
        }
        int n = forward.size() - 1;
        List<double[]> points = new ArrayList<>(forward);
        List<String> pointStops = new ArrayList<>(forwardStops);
        for (int i = n - 1; i >= 1; i--) {
            points.add(forward.get(i));
            pointStops.add(forwardStops.get(i));
        }
        int size = points.size();
        double[] offsets = new double[size + 1];
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            double[] a = points.get(i), b = points.get((i + 1) % size);
            double length = distance(a, b);
            offsets[i + 1] = offsets[i] + length;
            json.append(i > 0 ? "," : "").append(String.format(Locale.US, "[%.6f,%.6f,%.1f,%.1f]",
                    a[0], a[1], length, bearing(a, b)));
        }
        json.append("]");
        double lengthForward = offsets[n], total = offsets[size];
        JsonArray stopsForward = new JsonArray();
        JsonArray stopsBackward = new JsonArray();
        for (int i = 0; i <= n; i++) {
            if (pointStops.get(i) != null) stopsForward.add(stopEntry(pointStops.get(i), i, offsets[i]));
        }
        for (int i = n; i <= size; i++) {
            int index = i % size;
            if (pointStops.get(index) != null) stopsBackward.add(stopEntry(pointStops.get(index), index, offsets[i] - lengthForward));
        }
        String routeId = route.get("id").getAsString();
        for (String stopId : new LinkedHashSet<>(forwardStops)) {
            if (stopId == null) continue;
            StringBuilder ids = stopRoutes.computeIfAbsent(stopId, k -> new StringBuilder());
            ids.append(ids.length() > 0 ? "," : "").append(routeId);
        }
        JsonObject r = route.deepCopy();
        r.remove("path");
        r.addProperty("points", json.toString());
        r.addProperty("midpoint", n);
        r.addProperty("stops_forward", GSON.toJson(stopsForward));
        r.addProperty("stops_backward", GSON.toJson(stopsBackward));
        r.addProperty("length_forward", round(lengthForward, 1));
        r.addProperty("length_backward", round(total - lengthForward, 1));
        return r;
    }

    private static JsonArray stopEntry(String stopId, int pointIndex, double offset) {
        JsonArray entry = new JsonArray();
        entry.add(Long.parseLong(stopId));
        entry.add(pointIndex);
        entry.add(round(offset, 1));
        return entry;
    }

    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(h));
    }

    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    private static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /** A zip (ZipCrypto) with the given UTF-8 entries, readable by zip4j with the password. */
    static byte[] zip(String password, Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes, password.toCharArray())) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(entry.getKey());
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                out.putNextEntry(parameters);
                out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) ex.getResponseBody().write(body);
    }
}
