/*
 * A stand-in for the dealer's web service, for tries and tests: the endpoints the MIM app calls,
 * under http://localhost:PORT/api/, answered from a fresh copy of stubs/webservice/data.json (path
 * relative to the working directory; -Dmim.stub.data=FILE overrides it) and from what earlier
 * requests changed. JDK HttpServer and Gson only. Every request but POST Activate and GET
 * files/{name} (images load without a token) answers 401 without a live token.
 */
package dratevex.com.mim.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;

public class WebServiceStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final List<String> FILTERS = List.of("images", "details", "visibility", "unfinalized");
    private static final List<String> SEARCHED = List.of("make", "model", "stockNumber", "vin", "description");
    // What the app's parser requires of a unit and its parts, filled in where a unit lacks it.
    private static final JsonObject UNIT = obj("{year:0,makeId:0,price:0,equipmentTypeId:0,styleId:0,linkedProductId:0,"
            + "industryId:0,titleStatus:'Clean',condition:'Excellent',priceLabel:'WebPrice',usageStatus:'Used',locationId:0,"
            + "callForPrice:false,publishedOnWeb:false,useStockImages:false,displayInShowcaseCount:false,saleActive:false,"
            + "hitsThirty:0,lastModified:'',images:[],visibility:[],metrics:[],attributes:[]}");
    private static final JsonObject IMAGE = obj("{stockImageId:0,isPrimary:false,sequence:0}");
    private static final JsonObject METRIC = obj("{id:0,profileId:0,sequence:0,selected:false,abbreviation:'',name:''}");
    private static final JsonObject ATTRIBUTE = obj("{id:0,name:'',type:'Text'}");
    private static final JsonObject VISIBILITY = obj("{id:0,name:'',type:'Showroom',active:false}");

    private final HttpServer server;
    private final String files;
    private final JsonObject data;
    private final JsonArray units;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId;
    private LocalDateTime lastStamp = LocalDateTime.MIN;
    private volatile boolean log;

    public static WebServiceStandIn start(int port) {
        try {
            return new WebServiceStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port).log = true;
        System.out.println("MIM web service stand-in listening on http://localhost:" + port + "/api/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private WebServiceStandIn(int port) throws IOException {
        Path path = Path.of(System.getProperty("mim.stub.data", "stubs/webservice/data.json"));
        data = obj(Files.readString(path).replace("//localhost:8765/", "//localhost:" + port + "/"));
        files = "//localhost:" + port + "/api/files/";
        units = data.getAsJsonArray("units");
        byte[] seedImage = Base64.getDecoder().decode(data.get("seedImage").getAsString());
        for (JsonObject u : all(units, data.getAsJsonArray("products"))) {
            normalize(u, u.get("id").getAsInt());
            nextId = Math.max(nextId, u.get("id").getAsInt());
            for (JsonObject i : all(u.getAsJsonArray("images"))) {
                uploads.put(i.get("location").getAsString().replaceFirst(".*/", ""), seedImage);
                nextId = Math.max(nextId, i.get("id").getAsInt());
            }
        }
        nextId++;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
            status = send(ex, 400, error("Bad request: " + e));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private synchronized int route(HttpExchange ex) throws IOException {
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().substring("/api/".length()).split("/")) {
            p.add(decode(s));
        }
        String arg = p.size() > 1 ? p.get(1) : "";
        String route = ex.getRequestMethod() + " " + (p.isEmpty() ? "" : p.get(0)) + (p.size() > 1 ? "/" : "");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        JsonArray sites = data.getAsJsonArray("sites");
        if (route.equals("GET files/")) {
            byte[] file = uploads.get(arg);
            return file == null ? send(ex, 404, error("No file " + arg)) : send(ex, 200, file);
        }
        if (route.equals("POST Activate")) {
            String code = params(text).getOrDefault("Code", "").trim();
            JsonObject site = all(sites).stream().filter(s -> s.get("code").getAsString().equalsIgnoreCase(code)).findFirst().orElse(null);
            if (site == null) {
                return send(ex, 400, error("Unknown activation code"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, site.get("id").getAsInt());
            JsonObject reply = site.deepCopy();
            reply.remove("code");
            reply.addProperty("expires", LocalDateTime.now(ZoneOffset.UTC).plusYears(1).format(STAMP));
            reply.addProperty("token", token);
            return send(ex, 200, reply);
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "").trim();
        if (!tokens.containsKey(auth)) {
            return send(ex, 401, error("No live token"));
        }
        JsonElement account = byId(sites, tokens.get(auth)).get("accountGuid");
        JsonObject catalog = data.getAsJsonObject("catalog");
        switch (route) {
            case "GET Activate": { // the account's sites
                JsonArray reply = new JsonArray();
                for (JsonObject s : all(sites)) {
                    if (s.get("accountGuid").equals(account)) {
                        reply.add(obj("{id:" + s.get("id") + ",activated:" + tokens.containsValue(s.get("id").getAsInt()) + "}"));
                    }
                }
                return send(ex, 200, reply);
            }
            case "DELETE Activate/": { // every token of that site stops working
                JsonObject s = byId(sites, num(arg));
                if (s == null || !s.get("accountGuid").equals(account)) {
                    return send(ex, 404, error("No site " + arg + " on this account"));
                }
                tokens.values().removeIf(id -> id == s.get("id").getAsInt());
                return send(ex, 200, obj("{id:" + s.get("id") + ",activated:false}"));
            }
            case "GET Filters": {
                JsonArray reply = new JsonArray();
                for (JsonObject l : all(data.getAsJsonArray("locations"))) {
                    JsonObject f = filter(l.get("name").getAsString(), "storeLocationId=" + l.get("id"));
                    f.add("location", l.get("name"));
                    f.add("storeLocationId", l.get("id"));
                    reply.add(f);
                }
                FILTERS.forEach(name -> reply.add(filter(name, "filter=" + name)));
                return send(ex, 200, reply);
            }
            case "GET Locations":
                return send(ex, 200, data.get("locations"));
            case "GET Visibilities":
                return send(ex, 200, data.get("visibilities"));
            case "GET Attribute": { // the attributes of the unit's industry, with the unit's values
                JsonObject u = byId(units, num(q.get("id")));
                if (u == null) {
                    return send(ex, 404, error("No unit " + q.get("id")));
                }
                JsonArray reply = new JsonArray();
                for (JsonObject a : all(data.getAsJsonArray("attributes"))) {
                    JsonObject set = byId(u.getAsJsonArray("attributes"), a.get("id").getAsInt());
                    if (a.get("industryId").equals(u.get("industryId"))) {
                        JsonObject copy = a.deepCopy();
                        if (set != null && set.has("value")) {
                            copy.add("value", set.get("value"));
                        }
                        reply.add(copy);
                    }
                }
                return send(ex, 200, reply);
            }
            case "GET Industries":
                return send(ex, 200, names(catalog.getAsJsonArray("industries"), null, 0));
            case "GET Manufacturers/":
                return children(ex, catalog, "industries", "makes", "industryId", arg);
            case "GET EquipmentTypes/":
                return children(ex, catalog, "makes", "types", "makeId", arg);
            case "GET TypeStyles/":
                return children(ex, catalog, "types", "styles", "typeId", arg);
            case "POST Upload/": { // the new image goes last; the first one of a unit is its primary
                JsonObject u = byId(units, num(arg));
                byte[] file = fileFrom(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (u == null || file == null) {
                    return send(ex, u == null ? 404 : 400, error(u == null ? "No unit " + arg : "No file part"));
                }
                JsonArray images = u.getAsJsonArray("images");
                String name = nextId + ".jpeg";
                uploads.put(name, file);
                JsonObject image = obj("{id:" + nextId++ + ",stockImageId:0,location:'" + files + name + "',thumbLocation:'" + files + name
                        + "',isPrimary:" + images.isEmpty() + ",unitId:" + u.get("id") + ",sequence:"
                        + (images.isEmpty() ? 0 : images.get(images.size() - 1).getAsJsonObject().get("sequence").getAsInt() + 1) + "}");
                images.add(image);
                touch(u);
                return send(ex, 200, image);
            }
            case "PUT Images": { // {"Sequence":n,"IsPrimary":b}; a new primary clears the unit's others
                for (JsonObject u : all(units)) {
                    JsonObject image = byId(u.getAsJsonArray("images"), num(q.get("id")));
                    if (image != null) {
                        JsonObject change = obj(text);
                        if (change.has("Sequence")) {
                            image.addProperty("sequence", change.get("Sequence").getAsInt());
                        }
                        if (change.has("IsPrimary")) {
                            boolean primary = change.get("IsPrimary").getAsBoolean();
                            if (primary) {
                                all(u.getAsJsonArray("images")).forEach(i -> i.addProperty("isPrimary", false));
                            }
                            image.addProperty("isPrimary", primary);
                        }
                        sortImages(u);
                        touch(u);
                        return send(ex, 200, image);
                    }
                }
                return send(ex, 404, error("No image " + q.get("id")));
            }
            case "DELETE Images": { // a deleted primary passes the flag to the first image left
                JsonObject u = byId(units, num(q.get("unitId")));
                JsonObject image = u == null ? null : byId(u.getAsJsonArray("images"), num(q.get("imageId")));
                if (image == null) {
                    return send(ex, 404, error("No image " + q.get("imageId") + " on unit " + q.get("unitId")));
                }
                JsonArray images = u.getAsJsonArray("images");
                images.remove(image);
                if (image.get("isPrimary").getAsBoolean() && !images.isEmpty()) {
                    images.get(0).getAsJsonObject().addProperty("isPrimary", true);
                }
                touch(u);
                return send(ex, 200, new JsonPrimitive(true));
            }
            case "GET Units":
                return send(ex, 200, array(select(q)));
            case "GET Units/": { // Units/Search?text=
                String find = q.getOrDefault("text", "").toLowerCase();
                List<JsonObject> found = all(units);
                found.removeIf(u -> SEARCHED.stream().noneMatch(k -> u.has(k) && u.get(k).getAsString().toLowerCase().contains(find)));
                return arg.equals("Search") ? send(ex, 200, array(found)) : send(ex, 404, error("No route"));
            }
            case "GET Products": { // each key given must match the product's value
                List<JsonObject> found = all(data.getAsJsonArray("products"));
                q.forEach((k, v) -> found.removeIf(u -> !u.has(k) || !u.get(k).getAsString().equalsIgnoreCase(v)));
                return send(ex, 200, array(found));
            }
            case "POST Units": { // also a duplicate: images that have a location are copied with new ids
                JsonObject u = obj(text);
                int id = nextId++;
                JsonArray images = new JsonArray();
                for (JsonObject i : all(u.has("images") ? u.getAsJsonArray("images") : new JsonArray())) {
                    if (i.has("location") && !i.get("location").isJsonNull()) {
                        i.addProperty("id", nextId++);
                        images.add(i);
                    }
                }
                u.add("images", images);
                u.addProperty("hitsThirty", 0);
                normalize(u, id);
                touch(u);
                units.add(u);
                return send(ex, 200, u);
            }
            case "PUT Units/": { // the server keeps its images, adding new stock images (finalization)
                JsonObject u = byId(units, num(arg));
                if (u == null) {
                    return send(ex, 404, error("No unit " + arg));
                }
                JsonObject change = obj(text);
                JsonArray images = u.getAsJsonArray("images");
                for (Map.Entry<String, JsonElement> c : change.entrySet()) {
                    if (!List.of("id", "images", "hitsThirty", "lastModified").contains(c.getKey())) {
                        u.add(c.getKey(), c.getValue());
                    }
                }
                for (JsonObject i : all(change.has("images") ? change.getAsJsonArray("images") : new JsonArray())) {
                    if (i.has("stockImageId") && i.get("stockImageId").getAsInt() > 0 && i.has("location") && all(images).stream()
                            .noneMatch(x -> x.get("id").equals(i.get("id")) || x.get("stockImageId").equals(i.get("stockImageId")))) {
                        i.addProperty("id", nextId++);
                        images.add(i);
                    }
                }
                normalize(u, u.get("id").getAsInt());
                touch(u);
                return send(ex, 200, u);
            }
            case "DELETE Units/": {
                JsonObject u = byId(units, num(arg));
                return u != null && units.remove(u) ? send(ex, 200, new JsonPrimitive(true)) : send(ex, 404, error("No unit " + arg));
            }
            default:
                return send(ex, 404, error("No route " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()));
        }
    }

    // The units query: sort=popular|recent, filter=images|details|visibility|unfinalized, storeLocationId=N.
    private List<JsonObject> select(Map<String, String> q) {
        List<JsonObject> found = all(units);
        q.forEach((key, v) -> {
            if (key.equals("storeLocationId")) {
                found.removeIf(u -> u.get("locationId").getAsInt() != Integer.parseInt(v));
            } else if (key.equals("filter") && FILTERS.contains(v)) {
                found.removeIf(u -> !matches(u, v));
            } else if (key.equals("sort") && v.equals("popular")) {
                found.sort(Comparator.comparingLong((JsonObject u) -> u.get("hitsThirty").getAsLong()).reversed());
            } else if (key.equals("sort") && v.equals("recent")) {
                found.sort(Comparator.comparing((JsonObject u) -> u.get("lastModified").getAsString()).reversed());
            } else {
                throw new IllegalArgumentException("Unknown query term " + key + "=" + v);
            }
        });
        return found;
    }

    // Units without images; without a price (unless call for price), VIN or stock number; without
    // an active visibility; not yet finalized.
    private static boolean matches(JsonObject u, String filter) {
        switch (filter) {
            case "images":
                return u.getAsJsonArray("images").isEmpty();
            case "details":
                return u.get("price").getAsDouble() <= 0 && !u.get("callForPrice").getAsBoolean()
                        || str(u, "vin").isBlank() || str(u, "stockNumber").isBlank();
            case "visibility":
                return all(u.getAsJsonArray("visibility")).stream().noneMatch(v -> v.get("active").getAsBoolean());
            default:
                return !str(u, "inventoryStatusValue").equals("Finalized");
        }
    }

    private JsonObject filter(String name, String query) {
        return obj("{name:" + new JsonPrimitive(name) + ",count:" + select(params(query)).size() + ",query:'" + query + "'}");
    }

    private int children(HttpExchange ex, JsonObject catalog, String parents, String list, String key, String id) throws IOException {
        if (byId(catalog.getAsJsonArray(parents), num(id)) == null) {
            return send(ex, 404, error("No " + key + " " + id));
        }
        return send(ex, 200, names(catalog.getAsJsonArray(list), key, num(id)));
    }

    private static JsonArray names(JsonArray list, String key, int id) {
        JsonArray reply = new JsonArray();
        for (JsonObject o : all(list)) {
            if (key == null || o.get(key).getAsInt() == id) {
                reply.add(obj("{id:" + o.get("id") + ",name:" + o.get("name") + "}"));
            }
        }
        return reply;
    }

    private void normalize(JsonObject u, int id) {
        u.addProperty("id", id);
        fill(u, UNIT);
        for (JsonObject i : all(u.getAsJsonArray("images"))) {
            fill(i, IMAGE);
            if (!i.has("thumbLocation")) {
                i.add("thumbLocation", i.get("location"));
            }
            i.addProperty("unitId", id);
        }
        sortImages(u);
        all(u.getAsJsonArray("metrics")).forEach(m -> fill(m, METRIC));
        all(u.getAsJsonArray("attributes")).forEach(a -> fill(a, ATTRIBUTE));
        for (JsonObject v : all(u.getAsJsonArray("visibility"))) { // name and type from the site's visibility
            JsonObject known = byId(data.getAsJsonArray("visibilities"), v.has("id") ? v.get("id").getAsInt() : 0);
            fill(v, known != null ? known : VISIBILITY);
        }
    }

    private static void fill(JsonObject o, JsonObject defaults) {
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        defaults.entrySet().forEach(d -> {
            if (!o.has(d.getKey())) {
                o.add(d.getKey(), d.getValue().deepCopy());
            }
        });
    }

    private static void sortImages(JsonObject u) {
        List<JsonObject> images = all(u.getAsJsonArray("images"));
        images.sort(Comparator.comparingInt(i -> i.get("sequence").getAsInt()));
        u.add("images", array(images));
    }

    private void touch(JsonObject u) { // lastModified, increasing even within one millisecond
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusNanos(1_000_000);
        u.addProperty("lastModified", lastStamp.format(STAMP));
    }

    // The bytes of the first file part of a multipart/form-data body, or null.
    private static byte[] fileFrom(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("\r\n" + Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("filename=")) {
                return part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static int send(HttpExchange ex, int status, Object body) throws IOException {
        boolean file = body instanceof byte[];
        byte[] bytes = file ? (byte[]) body : GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        return status;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static List<JsonObject> all(JsonArray... arrays) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonArray a : arrays) {
            a.forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject byId(JsonArray array, int id) {
        return all(array).stream().filter(o -> o.has("id") && o.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
