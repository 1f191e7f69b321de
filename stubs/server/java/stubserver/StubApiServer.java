/*
 * STUB API SERVER: a small working replacement of the driver app's backend, which cannot be had
 * here. It is written from the app's request layer (webservice/) and its handlers: the same paths
 * and methods, the JSON keys of the models' @SerializedName and the handlers' getString(...).
 * It keeps its own state in memory, seeded from stub-seed.json, checks what the app sends and
 * computes every answer from the request and that state.
 *
 * Run on its own: mvn -q test-compile exec:java@stub-server   (listens on 127.0.0.1:18080)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubApiServer {

    public static final int PORT = 18080;

    /** One request as the server saw it. */
    public static class Call {
        public final String method, path, query, body;
        public final Map<String, String> headers;

        Call(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A finished answer: status, type and bytes. */
    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static StubApiServer shared;

    private final HttpServer server;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private JsonObject seed;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> guests = new LinkedHashMap<>();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final Map<String, byte[]> podFiles = new LinkedHashMap<>();
    private final Map<String, String> resetTokens = new LinkedHashMap<>();
    private final List<JsonObject> deadheadings = new ArrayList<>();
    private final List<JsonObject> contacts = new ArrayList<>();

    public StubApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        reset();
    }

    /** The one server the tests share, started on first use. */
    public static synchronized StubApiServer shared() throws IOException {
        if (shared == null) {
            shared = new StubApiServer(PORT);
            shared.server.start();
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StubApiServer stub = new StubApiServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        stub.server.start();
        System.out.println("Stub API server listening on http://127.0.0.1:" + stub.server.getAddress().getPort() + "/");
    }

    /** Back to the seeded state, with no calls recorded. */
    public synchronized void reset() {
        try (InputStream in = StubApiServer.class.getResourceAsStream("/stub-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub-seed.json is not readable", e);
        }
        drivers.clear();
        guests.clear();
        companies.clear();
        bookings.clear();
        podFiles.clear();
        resetTokens.clear();
        deadheadings.clear();
        contacts.clear();
        calls.clear();
        for (JsonElement c : seed.getAsJsonArray("companies")) {
            companies.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
        }
        for (JsonElement d : seed.getAsJsonArray("drivers")) {
            drivers.put(d.getAsJsonObject().get("id").getAsString(), d.getAsJsonObject());
        }
        for (JsonElement g : seed.getAsJsonArray("guests")) {
            guests.put(g.getAsJsonObject().get("guest_id").getAsString(), g.getAsJsonObject());
        }
        for (JsonElement b : seed.getAsJsonArray("bookings")) {
            JsonObject booking = b.getAsJsonObject();
            if (!booking.has("booking_status")) {
                booking.add("booking_status", new JsonObject());
            }
            bookings.put(booking.get("id").getAsString(), booking);
        }
        JsonObject generated = seed.getAsJsonObject("generated_bookings");
        for (int i = 0; i < generated.get("count").getAsInt(); i++) {
            String id = String.valueOf(generated.get("first_id").getAsInt() + i);
            JsonObject booking = new JsonObject();
            booking.addProperty("id", id);
            booking.addProperty("driver_id", generated.get("driver_id").getAsString());
            booking.addProperty("order", "ORD-" + id);
            booking.addProperty("ref", "REF-" + id);
            booking.addProperty("cancelled", false);
            booking.add("company_id", generated.get("company_id"));
            booking.add("pickup", place(generated.get("pickup").getAsString() + " " + id));
            booking.add("delivery", place(generated.get("delivery").getAsString() + " " + id));
            booking.add("booking_status", new JsonObject());
            bookings.put(id, booking);
        }
    }

    private static JsonObject place(String location) {
        JsonObject place = new JsonObject();
        place.addProperty("location", location);
        place.addProperty("time_type", "as");
        return place;
    }

    // ---- what tests read back -------------------------------------------------------------

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last call to this path with this method, or null. */
    public Call lastCall(String method, String path) {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).method.equals(method) && all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    public synchronized JsonObject booking(String id) {
        return bookings.get(id);
    }

    public synchronized JsonObject driver(String id) {
        return drivers.get(id);
    }

    public synchronized List<JsonObject> deadheadings() {
        return new ArrayList<>(deadheadings);
    }

    public synchronized byte[] podFile(String url) {
        return podFiles.get(url);
    }

    /** Ends a driver's session on the server side, as a password change would. */
    public synchronized void signOutEverywhere(String driverId) {
        drivers.get(driverId).remove("token");
    }

    public synchronized void cancelBooking(String id) {
        bookings.get(id).addProperty("cancelled", true);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
            String method = exchange.getRequestMethod();
            if (headers.containsKey("x-http-method-override")) {
                method = headers.get("x-http-method-override").toUpperCase(Locale.ROOT);
            }
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            Call call = new Call(method, path, query == null ? "" : query, headers, new String(raw, StandardCharsets.ISO_8859_1));
            calls.add(call);
            synchronized (this) {
                answer = route(call, raw);
            }
        } catch (RuntimeException e) {
            answer = json(400, failure(400, "Bad request: " + e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private Answer route(Call call, byte[] raw) {
        String[] p = call.path.split("/");
        String m = call.method;
        if (call.path.equals("users/sign_in") && m.equals("POST")) return signIn(call);
        if (call.path.equals("users/password") && m.equals("POST")) return forgetPassword(call);
        if (call.path.equals("users/password") && m.equals("PUT")) return resetPassword(call);
        if (p.length == 5 && call.path.startsWith("api/v1/drivers/") && p[4].equals("guest") && m.equals("POST")) {
            return guestSignIn(p[3]);
        }
        if (call.path.startsWith("api/v1/static_pages/") && m.equals("GET")) return staticPage(p[3]);
        if (call.path.equals("api/v1/contact") && m.equals("POST")) return contact(call);
        if (call.path.equals("api/v1/configuration") && m.equals("GET")) return configuration(call);

        // Everything else needs a signed-in driver or guest.
        JsonObject user = authenticate(call);
        if (user == null) {
            return json(200, failure(401, "You need to sign in or sign up before continuing."));
        }
        if (call.path.equals("users/logout") && m.equals("PUT")) return logout(user, call);
        if (call.path.equals("api/v1/devices") && m.equals("PUT")) return device(user, call);
        if (call.path.equals("api/v1/devices") && m.equals("DELETE")) return removeDevice(user);
        if (call.path.equals("api/v1/bookings") && m.equals("GET")) return bookingList(user, query(call.query));
        if (call.path.equals("api/v1/bookings/active_count") && m.equals("GET")) return activeCount(user);
        if (p.length == 4 && call.path.startsWith("api/v1/bookings/")) {
            if (m.equals("GET")) return oneBooking(user, p[3]);
            if (m.equals("PUT") || m.equals("PATCH")) return updateStatus(user, p[3], call);
        }
        if (p.length == 5 && call.path.startsWith("api/v1/bookings/") && p[4].equals("pods") && m.equals("POST")) {
            return uploadPods(user, p[3], call, raw);
        }
        if (call.path.equals("api/v1/drivers") && m.equals("PUT")) return updateDriver(user, call);
        if (call.path.equals("api/v1/drivers/create_deadheading") && m.equals("POST")) return deadheading(user, call);
        if (call.path.equals("api/v1/drivers/driver_geo_fence") && m.equals("GET")) return geoFence(user);
        if (call.path.equals("api/v1/drivers/vehicle_types") && m.equals("GET")) return vehicleTypes();
        if (p.length == 5 && call.path.startsWith("api/v1/drivers/") && p[4].equals("geo_fence_update") && m.equals("POST")) {
            return updateGeoFence(user, p[3], call);
        }
        if (p.length == 3 && call.path.startsWith("pods/") && m.equals("GET")) {
            byte[] file = podFiles.get("/" + call.path);
            return file == null ? json(404, failure(404, "No such file")) : new Answer(200, "application/octet-stream", file);
        }
        return json(404, failure(404, "No route for " + m + " " + call.path));
    }

    // ---- answers ---------------------------------------------------------------------------

    private static Answer json(int status, JsonObject body) {
        return new Answer(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("success", "true");
        return body;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.addProperty("success", "false");
        body.add("error", error);
        return body;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private JsonObject authenticate(Call call) {
        String token = call.headers.get("x-user-token");
        String username = call.headers.get("x-user-username");
        if (token == null || username == null) {
            return null;
        }
        for (JsonObject driver : drivers.values()) {
            if (token.equals(string(driver, "token")) && username.equals(string(driver, "username"))) {
                return driver;
            }
        }
        for (JsonObject guest : guests.values()) {
            if (token.equals(string(guest, "token")) && username.equals(string(guest, "username"))) {
                return guest;
            }
        }
        return null;
    }

    private static boolean isGuest(JsonObject user) {
        return user.has("guest_id");
    }

    /** The user as the app's User model reads it. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "username", "email", "first_name", "last_name", "driver_category",
                "status", "tracking", "geo_fence", "vehicle_type", "phone"}) {
            if (user.has(key)) {
                out.add(key, user.get(key));
            }
        }
        out.addProperty("authentication_token", string(user, "token"));
        return out;
    }

    private JsonObject companyOf(JsonObject owner) {
        JsonObject company = companies.get(owner.get("company_id").getAsString()).deepCopy();
        company.remove("id");
        return company;
    }

    private Answer signIn(Call call) {
        JsonObject user = call.json().getAsJsonObject("user");
        String login = string(user, "login");
        String password = string(user, "password");
        for (JsonObject driver : drivers.values()) {
            if (login != null && (login.equalsIgnoreCase(string(driver, "username")) || login.equalsIgnoreCase(string(driver, "email")))) {
                if (!string(driver, "password").equals(password)) {
                    break;
                }
                driver.addProperty("token", UUID.randomUUID().toString());
                JsonObject body = ok();
                body.add("user", publicUser(driver));
                body.add("company", companyOf(driver));
                return json(200, body);
            }
        }
        return json(200, failure(422, "Invalid login or password."));
    }

    private Answer logout(JsonObject user, Call call) {
        JsonObject body = call.json();
        if (body.has("location")) {
            user.add("last_location", body.get("location"));
        }
        JsonObject device = body.getAsJsonObject("device");
        if (device != null && string(device, "push_token") != null && string(device, "push_token").equals(string(user, "push_token"))) {
            user.remove("push_token");
        }
        user.remove("token");
        return json(200, ok());
    }

    private Answer forgetPassword(Call call) {
        String email = string(call.json().getAsJsonObject("user"), "email");
        for (JsonObject driver : drivers.values()) {
            if (email != null && email.equalsIgnoreCase(string(driver, "email"))) {
                String token = UUID.randomUUID().toString();
                resetTokens.put(token, string(driver, "id"));
                JsonObject body = ok();
                body.addProperty("message", "Reset password instructions have been sent to " + email + ".");
                return json(200, body);
            }
        }
        return json(200, failure(404, "Email not found"));
    }

    /** The reset token last made for a driver (as the mailed link would carry it). */
    public synchronized String resetTokenFor(String driverId) {
        String found = null;
        for (Map.Entry<String, String> entry : resetTokens.entrySet()) {
            if (entry.getValue().equals(driverId)) {
                found = entry.getKey();
            }
        }
        return found;
    }

    private Answer resetPassword(Call call) {
        JsonObject user = call.json().getAsJsonObject("user");
        String driverId = resetTokens.get(string(user, "reset_password_token"));
        String password = string(user, "password");
        if (driverId == null) {
            return json(200, failure(422, "Reset password token is invalid"));
        }
        if (password == null || password.length() < 6 || !password.equals(string(user, "password_confirmation"))) {
            return json(200, failure(422, "Password confirmation doesn't match or is too short"));
        }
        drivers.get(driverId).addProperty("password", password);
        resetTokens.remove(string(user, "reset_password_token"));
        return json(200, ok());
    }

    private Answer guestSignIn(String guestId) {
        JsonObject guest = guests.get(guestId);
        if (guest == null) {
            return json(200, failure(404, "This guest id is not valid"));
        }
        guest.addProperty("token", UUID.randomUUID().toString());
        JsonObject body = ok();
        body.add("user", publicUser(guest));
        body.add("company", companyOf(guest));
        body.addProperty("booking_id", string(guest, "booking_id"));
        return json(200, body);
    }

    private Answer device(JsonObject user, Call call) {
        JsonObject device = call.json().getAsJsonObject("device");
        String token = string(device, "push_token");
        if (token == null || token.isEmpty()) {
            return json(200, failure(422, "push_token is required"));
        }
        user.addProperty("push_token", token);
        return json(200, ok());
    }

    private Answer removeDevice(JsonObject user) {
        user.remove("push_token");
        return json(200, ok());
    }

    private boolean ownedBy(JsonObject booking, JsonObject user) {
        return string(booking, "driver_id").equals(string(user, "id"));
    }

    private static boolean flag(JsonObject status, String key) {
        return status.has(key) && status.get(key).getAsBoolean();
    }

    private static boolean isActive(JsonObject booking) {
        return !booking.get("cancelled").getAsBoolean() && !flag(booking.getAsJsonObject("booking_status"), "delivered");
    }

    /** The booking as the app's Booking model reads it. */
    private JsonObject publicBooking(JsonObject booking) {
        JsonObject out = booking.deepCopy();
        out.remove("driver_id");
        out.remove("company_id");
        out.add("company", companyOf(booking));
        return out;
    }

    private Answer bookingList(JsonObject user, Map<String, String> query) {
        String type = query.get("type");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject booking : bookings.values()) {
            if (ownedBy(booking, user) && (type == null
                    || (type.equals("active") && isActive(booking))
                    || (type.equals("history") && flag(booking.getAsJsonObject("booking_status"), "delivered")))) {
                mine.add(booking);
            }
        }
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : mine.size();
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            list.add(publicBooking(mine.get(i)));
        }
        JsonObject body = ok();
        body.add(type == null ? "bookings" : type.equals("active") ? "active_bookings" : "historic_bookings", list);
        return json(200, body);
    }

    private Answer activeCount(JsonObject user) {
        int count = 0;
        for (JsonObject booking : bookings.values()) {
            if (ownedBy(booking, user) && isActive(booking)) {
                count++;
            }
        }
        JsonObject body = ok();
        body.addProperty("count", count);
        return json(200, body);
    }

    /** 708 for a booking this user cannot see, 701 for a cancelled one. */
    private JsonObject bookingError(JsonObject user, String id) {
        JsonObject booking = bookings.get(id);
        if (booking == null || !ownedBy(booking, user)) {
            return failure(708, "This booking is no longer available");
        }
        if (booking.get("cancelled").getAsBoolean()) {
            return failure(701, "This booking has been cancelled");
        }
        return null;
    }

    private Answer oneBooking(JsonObject user, String id) {
        JsonObject error = bookingError(user, id);
        if (error != null) {
            return json(200, error);
        }
        JsonObject body = ok();
        body.add("booking", publicBooking(bookings.get(id)));
        return json(200, body);
    }

    /** The flag each step needs set before it. */
    private static String prerequisite(JsonObject booking, String flag) {
        switch (flag) {
            case "pick_up": return "accepted";
            case "loaded": return "pick_up";
            case "stop1_onsite_pickup": return "loaded";
            case "stop2_onsite_pickup": return "stop1_left";
            case "stop3_onsite_pickup": return "stop2_left";
            case "stop1_left": return "stop1_onsite_pickup";
            case "stop2_left": return "stop2_onsite_pickup";
            case "stop3_left": return "stop3_onsite_pickup";
            case "delivery": {
                JsonObject via = booking.getAsJsonObject("via");
                for (int n = 3; n >= 1; n--) {
                    if (via != null && via.has("stop_" + n)) {
                        return "stop" + n + "_left";
                    }
                }
                return "loaded";
            }
            case "delivered": return "delivery";
            default: return null;
        }
    }

    private static final String[] FLAGS = {"accepted", "pick_up", "loaded", "stop1_onsite_pickup", "stop1_left",
            "stop2_onsite_pickup", "stop2_left", "stop3_onsite_pickup", "stop3_left", "delivery", "delivered"};

    private Answer updateStatus(JsonObject user, String id, Call call) {
        JsonObject error = bookingError(user, id);
        if (error != null) {
            return json(200, error);
        }
        JsonObject booking = bookings.get(id);
        JsonObject status = booking.getAsJsonObject("booking_status");
        JsonObject change = call.json().getAsJsonObject("booking_status");
        if (change == null) {
            return json(200, failure(422, "booking_status is required"));
        }
        for (String flag : FLAGS) {
            if (change.has(flag) && change.get(flag).getAsBoolean()) {
                String before = prerequisite(booking, flag);
                boolean pending = before != null && !flag(status, before) && !(change.has(before) && change.get(before).getAsBoolean());
                if (pending) {
                    return json(200, failure(422, "The booking must be " + before.replace('_', ' ') + " first"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : change.entrySet()) {
            status.add(entry.getKey(), entry.getValue());
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isBoolean()
                    && !entry.getValue().getAsBoolean()) {
                // an undo clears the step's time as well
                status.remove(entry.getKey() + "_at");
            }
        }
        if (call.json().has("location")) {
            user.add("last_location", call.json().get("location"));
        }
        JsonObject body = ok();
        body.add("booking_status", status);
        return json(200, body);
    }

    private Answer uploadPods(JsonObject user, String id, Call call, byte[] raw) {
        JsonObject error = bookingError(user, id);
        if (error != null) {
            return json(200, error);
        }
        String type = call.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return json(200, failure(422, "A multipart body with a boundary is required"));
        }
        List<String[]> files = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        MultipartParser.parse(raw, type.substring(at + "boundary=".length()), files, contents);
        if (files.isEmpty()) {
            return json(200, failure(422, "No file was sent"));
        }
        JsonObject status = bookings.get(id).getAsJsonObject("booking_status");
        JsonArray pod = status.has("pod") ? status.getAsJsonArray("pod") : new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            String url = "/pods/" + id + "/" + files.get(i)[1];
            podFiles.put(url, contents.get(i));
            pod.add(url);
        }
        status.add("pod", pod);
        JsonObject body = ok();
        body.add("pod", pod);
        return json(200, body);
    }

    private Answer updateDriver(JsonObject user, Call call) {
        JsonObject driver = call.json().getAsJsonObject("driver");
        if (driver == null) {
            return json(200, failure(422, "driver is required"));
        }
        if (driver.has("locations")) {
            JsonArray locations = driver.getAsJsonArray("locations");
            if (locations.size() > 0) {
                user.add("last_location", locations.get(locations.size() - 1));
            }
        }
        if (driver.has("address")) {
            user.add("last_location", driver.get("address"));
        }
        if (driver.has("tracking")) {
            user.addProperty("tracking", driver.get("tracking").getAsBoolean());
        }
        if (driver.has("status")) {
            String status = driver.get("status").getAsString();
            if (!status.equals("available") && !status.equals("unavailable")) {
                return json(200, failure(422, "Unknown status " + status));
            }
            user.addProperty("status", status);
        }
        for (String key : new String[]{"first_name", "last_name", "phone"}) {
            if (driver.has(key)) {
                user.add(key, driver.get(key));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tracking", user.has("tracking") && user.get("tracking").getAsBoolean());
        answer.addProperty("status", user.has("status") ? user.get("status").getAsString() : "unavailable");
        JsonObject body = ok();
        body.add("user", answer);
        return json(200, body);
    }

    private Answer deadheading(JsonObject user, Call call) {
        JsonObject trip = call.json().getAsJsonObject("deadheading");
        for (String key : new String[]{"from", "to", "start_time", "estimated_time"}) {
            if (trip == null || !trip.has(key)) {
                return json(200, failure(422, key + " is required"));
            }
        }
        JsonObject stored = trip.deepCopy();
        stored.addProperty("id", deadheadings.size() + 1);
        stored.addProperty("driver_id", string(user, "id"));
        deadheadings.add(stored);
        JsonObject body = ok();
        body.add("deadheading", stored);
        return json(200, body);
    }

    private Answer geoFence(JsonObject user) {
        JsonObject body = ok();
        body.add("user", publicUser(user));
        return json(200, body);
    }

    private Answer vehicleTypes() {
        JsonObject body = ok();
        body.add("vehicle_types", seed.getAsJsonArray("vehicle_types"));
        return json(200, body);
    }

    private Answer updateGeoFence(JsonObject user, String id, Call call) {
        if (!id.equals(string(user, "id"))) {
            return json(200, failure(403, "You can only change your own geofence"));
        }
        JsonObject change = call.json();
        JsonObject fence = user.has("geo_fence") ? user.getAsJsonObject("geo_fence") : new JsonObject();
        if (change.has("geo_fence")) {
            for (Map.Entry<String, JsonElement> entry : change.getAsJsonObject("geo_fence").entrySet()) {
                fence.add(entry.getKey(), entry.getValue());
            }
        }
        for (String key : new String[]{"notification_radius", "notification_email", "maximum_weight"}) {
            if (change.has(key)) {
                fence.add(key, change.get(key));
            }
        }
        user.add("geo_fence", fence);
        if (change.has("vehicle_types")) {
            user.add("vehicle_type", change.get("vehicle_types"));
        }
        JsonObject body = ok();
        body.add("user", publicUser(user));
        return json(200, body);
    }

    private Answer contact(Call call) {
        JsonObject body = call.json();
        JsonObject contact = body.has("contact") ? body.getAsJsonObject("contact") : body;
        String email = string(contact, "email");
        if (email == null || !email.contains("@")) {
            return json(200, failure(422, "A valid email is required"));
        }
        contacts.add(contact);
        JsonObject answer = ok();
        answer.addProperty("message", "Thanks, we will contact you at " + email);
        return json(200, answer);
    }

    private Answer configuration(Call call) {
        Map<String, String> query = query(call.query);
        String latest = seed.get("latest_app_version").getAsString();
        JsonObject configuration = new JsonObject();
        configuration.addProperty("latest_version", latest);
        String version = query.get("app_version");
        configuration.addProperty("upgrade_required", version != null && compareVersions(version, latest) < 0);
        query.forEach(configuration::addProperty);
        JsonObject body = ok();
        body.add("configuration", configuration);
        return json(200, body);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private Answer staticPage(String type) {
        JsonObject pages = seed.getAsJsonObject("static_pages");
        if (!pages.has(type)) {
            return new Answer(404, "text/plain; charset=utf-8", "No such page".getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(200, "text/html; charset=utf-8", pages.get(type).getAsString().getBytes(StandardCharsets.UTF_8));
    }
}
