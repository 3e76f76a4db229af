/*
 * Stand-in for the app's backend, not the real service: a small working server on
 * http://127.0.0.1:8090 that keeps users, house drafts, floors, views, photos, password resets and
 * the app config in memory and answers the requests the app sends: the REST API under /api/v4/,
 * GET /config/realistico.json, POST /ping.html (the upload speed test) and the web pages the app
 * opens (viewer/{id}/, viewdraft/{id}/, reset/{uid}/{token}/). API calls need a Bearer token issued
 * by the sign-in stand-in (SignIn), except sign-up and the password reset. Every agency answers as
 * the free (limited) plan. Uploaded images are s3:// links; they are answered as URLs on the file
 * storage stand-in (127.0.0.1:8092, path style).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class Backend {

    public static final int PORT = 8090;
    public static final String ROOT = "http://127.0.0.1:" + PORT + "/";
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo-pass-1";

    private static final String FILES = "https://127.0.0.1:8092/";
    private static final long RESET_TTL = 24 * 3600 * 1000L;

    /**
     * Made by newUser, which sets username to the email. Sign-up leaves password null until a
     * confirmed reset sets one, and checkLogin never accepts a null password.
     */
    static final class User {
        long id;
        String email, username, password, firstName, lastName, agencyName, agencyCountry, agencyPhone;
        boolean acceptedTerms;
    }

    /**
     * status starts as D (draft). Publishing sets P, changed() turns P into NU, and unpublishing
     * sets D again. startViewId 0 means no start view, because ids start at 1. lat and lon are
     * boxed so that an absent value is answered as JSON null.
     */
    static final class House {
        long id, owner, startViewId, created, modified;
        String name, address, ref, status = "D";
        Double lat, lon;
    }

    /**
     * house holds the owning house's id, and every lookup of a floor's house goes through the
     * houses map with it.
     */
    static final class Floor {
        long id, house, created, modified;
        String name;
    }

    /**
     * floor is the owning floor's id; a view reaches its house only through that floor. image
     * keeps the link as sent and is turned into a URL only when answered.
     */
    static final class View {
        long id, floor, created, modified;
        String name, image, categorySlug;
        double pitch, roll;
    }

    /**
     * hdrImages keeps each hdr_images entry's image link in order; photo() does not answer them.
     */
    static final class Photo {
        long id, house, created, modified;
        String image, categorySlug;
        List<String> hdrImages = new ArrayList<>();
    }

    /**
     * user is the user's id and created is the request time in ms; expireResets moves created
     * back.
     */
    static final class Reset {
        long user, created;
    }

    /**
     * Every map is a LinkedHashMap, so lists built by walking it (floors, views, photos, pages,
     * reset links) come out in creation order. resets is keyed by the random token, the others by
     * id.
     */
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<Long, House> houses = new LinkedHashMap<>();
    private static final Map<Long, Floor> floors = new LinkedHashMap<>();
    private static final Map<Long, View> views = new LinkedHashMap<>();
    private static final Map<Long, Photo> photos = new LinkedHashMap<>();
    private static final Map<String, Reset> resets = new LinkedHashMap<>();
    /**
     * Maps each zipball id to the id of its house.
     */
    private static final Map<Long, Long> zipballs = new LinkedHashMap<>();
    private static JsonObject config;
    /**
     * One counter shared by users, houses, floors, views, photos and zipballs, so no two objects
     * of any kind share an id. clear sets it to 0, which makes the demo user id 1.
     */
    private static long lastId;
    /**
     * Set only after a successful start, so it is the guard against starting twice; a failed start
     * leaves it null and start may be tried again.
     */
    private static HttpServer server;

    private Backend() {
    }

    /** Starts the server once per JVM, with the demo user seeded; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            // The server is bound to the loopback address only, with backlog 0 (the system
            // default). One context on / sends every path to handle, which does its own routing.
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            created.createContext("/", Backend::handle);
            // Daemon threads keep the server from holding the JVM open. The cached pool serves
            // requests concurrently, and handle serialises the routing on the Backend.class
            // monitor.
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "standin-backend");
                thread.setDaemon(true);
                return thread;
            }));
            // The data is seeded before the server accepts anything, so the first request already
            // finds the demo user.
            clear();
            // The server is only recorded after SignIn.daemon returns; its InterruptedException is
            // caught below together with IOException.
            SignIn.daemon(created::start);
            server = created;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Drops all data and tokens, then seeds the demo user and a version 1 config again. */
    public static synchronized void clear() {
        users.clear();
        houses.clear();
        floors.clear();
        views.clear();
        photos.clear();
        resets.clear();
        zipballs.clear();
        // The tokens are held in SignIn, so this signs every client out together with the data.
        SignIn.clear();
        lastId = 0;
        // The config goes back to version 1 with one empty default option set under 360_camera
        // until setConfig replaces it.
        config = JsonParser.parseString("{\"version\":1,\"360_camera\":{\"options\":{\"default\":{}}}}").getAsJsonObject();
        User demo = newUser(DEMO_EMAIL, DEMO_PASSWORD);
        demo.firstName = "Demo";
        demo.lastName = "User";
        demo.agencyName = "Demo Agency";
    }

    /** Adds a user that can sign in with this email and password; answers its id. */
    public static synchronized long addUser(String email, String password) {
        // Unlike sign-up, this user gets a password at once and can sign in without a reset.
        return newUser(email, password).id;
    }

    /** The user as GET auth/me/ answers it, or null when no user has this email. */
    public static synchronized JsonObject user(String email) {
        User user = find(email);
        return user == null ? null : userJson(user);
    }

    /**
     * Takes the next shared id and uses the email as the username. password may be null (sign-up).
     */
    private static User newUser(String email, String password) {
        User user = new User();
        user.id = ++lastId;
        user.email = email;
        user.username = email;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    /**
     * Returns the first user, in creation order, whose email matches ignoring case. signUp refuses
     * an existing email through this lookup; addUser does not, and then the earliest user wins.
     */
    private static User find(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Adds a draft house for the user, as POST housedraft/ does. */
    public static synchronized long addHouse(long owner, String name) {
        // ref, address, lat and lon stay null and status stays D. created and modified get the
        // same ms.
        House house = new House();
        house.id = ++lastId;
        house.owner = owner;
        house.name = name;
        house.created = house.modified = System.currentTimeMillis();
        houses.put(house.id, house);
        return house.id;
    }

    /** The house as GET housedraft/{id}/ answers it, or null when there is none. */
    public static synchronized JsonObject house(long id) {
        House house = houses.get(id);
        return house == null ? null : house(house, 3);
    }

    /** Replaces the config that GET config/realistico.json serves. */
    public static synchronized void setConfig(String json) {
        config = JsonParser.parseString(json).getAsJsonObject();
    }

    /** The link of the last reset e-mail sent to this address, or null. */
    public static synchronized String resetLink(String email) {
        // Walks every reset instead of stopping at the first match, so when one address has
        // several resets the most recent in insertion order gives the link. The link has the form
        // reset/{user id}/{token}/, which route checks.
        String link = null;
        for (Map.Entry<String, Reset> entry : resets.entrySet()) {
            User user = users.get(entry.getValue().user);
            if (user.email.equalsIgnoreCase(email)) {
                link = ROOT + "reset/" + user.id + "/" + entry.getKey() + "/";
            }
        }
        return link;
    }

    /** Ages every pending password reset past its time to live. */
    public static synchronized void expireResets() {
        // expired() uses a strict >, so subtracting TTL + 1 always crosses it: a reset made just
        // now reaches an age of 86,400,001 ms.
        for (Reset reset : resets.values()) {
            reset.created -= RESET_TTL + 1;
        }
    }

    /**
     * The name matches an email ignoring case or a username exactly. The loop stops at the first
     * user whose name matches, so a wrong password answers null without trying other users; a null
     * password never matches.
     */
    static synchronized Long checkLogin(String username, String password) {
        for (User user : users.values()) {
            if (username != null && (user.email.equalsIgnoreCase(username) || user.username.equals(username))) {
                return user.password != null && user.password.equals(password) ? user.id : null;
            }
        }
        return null;
    }

    static synchronized boolean hasUser(long id) {
        return users.containsKey(id);
    }

    /**
     * location is set only on the 302 for a bad reset link and is sent as the Location header.
     */
    private static final class Reply {
        final int status;
        final String type, body;
        String location;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * The body is read before taking the lock, so a large upload such as the ping test does not
     * hold up other requests. Routing and all map access then run under the same monitor as the
     * static synchronized methods. Any RuntimeException becomes a 500 carrying its text under
     * detail.
     */
    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = SignIn.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (Backend.class) {
                reply = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            reply = error(500, "error", "detail", String.valueOf(e));
        }
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        SignIn.send(ex, reply.status, reply.type, reply.body);
    }

    private static Reply route(String method, String path, Map<String, String> query, byte[] body, String auth) {
        // Only API requests parse their body. An empty body, or JSON that is not an object, counts
        // as {}; malformed JSON answers 400 before the token is looked at.
        if (path.startsWith("/api/v4/")) {
            JsonObject in;
            try {
                JsonElement parsed = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                in = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return error(400, "parse_error", "detail", "Malformed JSON.");
            }
            // substring(8) strips /api/v4/, so api sees paths such as housedraft/5/.
            // SignIn.userFor turns the Authorization header into a user id or null.
            return api(method, path.substring(8), query, in, SignIn.userFor(auth));
        }
        String call = method + " " + path;
        if (call.equals("GET /config/realistico.json")) {
            return json(200, config);
        }
        // Only the byte count is answered; nothing of the upload is kept.
        if (call.equals("POST /ping.html")) {
            return new Reply(200, "text/html", "<html><body>" + body.length + " bytes received</body></html>");
        }
        // split drops the trailing empty segment, so viewer/7/ gives two segments and reset/1/abc/
        // gives three. reset/expired/ also gives two and falls through to its exact match below.
        String[] seg = path.substring(1).split("/");
        if ("GET".equals(method) && seg.length == 2 && seg[0].equals("viewer")) {
            // number answers -1 for a non-numeric id, and no house has that id. Only P or NU
            // houses get a page; a draft falls through to 404.
            House house = houses.get(number(seg[1]));
            if (house != null && (house.status.equals("P") || house.status.equals("NU"))) {
                StringBuilder page = new StringBuilder("<html><body><h1>" + house.name + "</h1>");
                for (View view : views.values()) {
                    // Views reach their house through their floor, so they are listed in creation
                    // order across all of the house's floors.
                    if (floors.get(view.floor).house == house.id) {
                        page.append("<img alt=\"").append(view.name).append("\" src=\"").append(url(view.image)).append("\">");
                    }
                }
                return new Reply(200, "text/html", page.append("</body></html>").toString());
            }
        }
        // A view's page is served without a token and whatever its house's status.
        if ("GET".equals(method) && seg.length == 2 && seg[0].equals("viewdraft") && views.containsKey(number(seg[1]))) {
            View view = views.get(number(seg[1]));
            return new Reply(200, "text/html", "<html><body><h1>" + view.name + "</h1><img src=\"" + url(view.image) + "\"></body></html>");
        }
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("reset")) {
            // seg[1] must be the reset's user id as decimal text. A missing token, another user or
            // an expired reset all redirect to the expired page instead of answering an error.
            Reset reset = resets.get(seg[2]);
            if (reset == null || !String.valueOf(reset.user).equals(seg[1]) || expired(reset)) {
                Reply moved = new Reply(302, "text/html", "");
                moved.location = ROOT + "reset/expired/";
                return moved;
            }
            return new Reply(200, "text/html", "<html><body><p>Choose a new password in the app.</p></body></html>");
        }
        if (call.equals("GET /reset/expired/")) {
            return new Reply(200, "text/html", "<html><body><p>This link has expired.</p></body></html>");
        }
        return error(404, "not_found", "detail", "Not found.");
    }

    /**
     * Sign-up and both reset routes run before the user check because they need no token. Every
     * other route needs a token whose user still exists, else 401.
     */
    private static Reply api(String method, String path, Map<String, String> query, JsonObject in, Long userId) {
        String call = method + " " + path;
        switch (call) {
            case "POST auth/":
                return signUp(in);
            case "POST auth/password/reset/":
                return requestReset(in);
            case "POST auth/password/reset/confirm/":
                return confirmReset(in);
            default:
        }
        User me = userId == null ? null : users.get(userId);
        if (me == null) {
            return error(401, "not_authenticated", "detail", "Authentication credentials were not provided.");
        }
        // Fixed paths are tried first; paths carrying an id are matched by pattern after this
        // switch.
        switch (call) {
            case "GET auth/me/":
                return json(200, userJson(me));
            case "GET housedraft/":
                return houseList(me, query);
            case "POST housedraft/":
                return createHouse(me, in);
            case "POST floordraft/":
                return createFloor(me, in);
            case "POST viewdraft/":
                return createView(me, in);
            case "POST photo/":
            case "POST photo/hdr/":
                return createPhoto(me, in);
            case "POST photozipball/":
                return createZipball(me, in);
            default:
        }
        String[] seg = path.split("/");
        // The id in the path must be the caller's own, else 403. A body without has_accepted_terms
        // sets the flag to false.
        if (call.matches("POST auth/[^/]+/accept-terms/")) {
            if (number(seg[1]) != me.id) {
                return error(403, "permission_denied", "detail", "You do not have permission to perform this action.");
            }
            me.acceptedTerms = in.has("has_accepted_terms") && in.get("has_accepted_terms").getAsBoolean();
            return json(200, userJson(me));
        }
        // Every housedraft/{id}/ call first needs a house owned by the caller; another user's
        // house answers the same 404 as a missing one.
        if (seg[0].equals("housedraft") && seg.length >= 2) {
            House house = houses.get(number(seg[1]));
            if (house == null || house.owner != me.id) {
                return error(404, "not_found", "detail", "Not found.");
            }
            if (call.matches("GET housedraft/[^/]+/")) {
                // levels defaults to 3. A non-numeric value gives -1, which house() treats like 1,
                // so the house is answered without its floors.
                return json(200, house(house, query.containsKey("levels") ? (int) number(query.get("levels")) : 3));
            }
            if (call.matches("PATCH housedraft/[^/]+/")) {
                return patchHouse(house, in);
            }
            // seg[2] picks the status: unpublish sets D, while publish_or_update sets P, which
            // also turns NU back into P.
            if (call.matches("POST housedraft/[^/]+/(publish_or_update|unpublish)/")) {
                house.status = seg[2].equals("unpublish") ? "D" : "P";
                house.modified = System.currentTimeMillis();
                return json(200, house(house, 3));
            }
        }
        return error(404, "not_found", "detail", "Not found.");
    }

    /**
     * The email check ignores case. The new user has no password, so it cannot sign in until a
     * reset sets one. The answer is 201 with the user as auth/me/ shows it.
     */
    private static Reply signUp(JsonObject in) {
        String email = string(in, "email");
        if (email == null || email.isEmpty()) {
            return error(400, "invalid", "email", "This field is required.");
        }
        if (find(email) != null) {
            return error(400, "invalid", "email", "A user with that email already exists.");
        }
        User user = newUser(email, null);
        user.firstName = string(in, "first_name");
        user.lastName = string(in, "last_name");
        user.agencyName = string(in, "agency_name");
        user.agencyCountry = string(in, "agency_country");
        user.agencyPhone = string(in, "agency_phone");
        return json(201, userJson(user));
    }

    private static Reply requestReset(JsonObject in) {
        // String.valueOf makes a missing email the text null, so the lookup does not throw and
        // only a user whose email is that text would match.
        User user = find(String.valueOf(string(in, "email")));
        if (user == null) {
            return error(400, "invalid", "email", "No user with that email.");
        }
        Reset reset = new Reset();
        reset.user = user.id;
        reset.created = System.currentTimeMillis();
        // The token is a random UUID without dashes. Each request adds a new reset, and the user's
        // earlier tokens stay valid.
        resets.put(UUID.randomUUID().toString().replace("-", ""), reset);
        return json(200, message("Password reset e-mail has been sent."));
    }

    private static Reply confirmReset(JsonObject in) {
        Reset reset = resets.get(String.valueOf(string(in, "token")));
        // The token and uid must name the same reset, and uid is compared as text: for user 1, a
        // uid of 01 fails.
        if (reset == null || !String.valueOf(reset.user).equals(string(in, "uid"))) {
            return error(400, "invalid_token", "token", "Invalid value.");
        }
        if (expired(reset)) {
            return error(400, "expired", "token", "expired");
        }
        String password = string(in, "new_password");
        if (password == null || password.isEmpty()) {
            return error(400, "invalid", "new_password", "This field is required.");
        }
        // The token is removed only on success, so it works once; a missing password leaves it
        // usable.
        resets.remove(string(in, "token"));
        users.get(reset.user).password = password;
        return json(200, message("Password has been reset with the new password."));
    }

    /**
     * f is a lower-cased substring test over name, address and ref joined by spaces; a null field
     * joins as the text null.
     */
    private static Reply houseList(User me, Map<String, String> query) {
        String filter = query.getOrDefault("f", "").toLowerCase();
        List<House> found = new ArrayList<>();
        for (House house : houses.values()) {
            if (house.owner == me.id && (filter.isEmpty() || (house.name + " " + house.address + " " + house.ref).toLowerCase().contains(filter))) {
                found.add(house);
            }
        }
        Comparator<House> order = null;
        // o lists sort keys, each with an optional leading - for descending. The default is newest
        // modified first, then id ascending. Each key's comparator is chained after the previous
        // ones.
        for (String key : query.getOrDefault("o", "-modified,id").split(",")) {
            boolean descending = key.startsWith("-");
            String field = key.replace("-", "");
            Comparator<House> next = (a, b) -> sortKey(a, field).compareTo(sortKey(b, field));
            next = descending ? next.reversed() : next;
            order = order == null ? next : order.thenComparing(next);
        }
        found.sort(order);
        // Pages are 1-based: p=2 with l=20 gives indices 20 to 39. Past the end, or with p=0,
        // results is empty while count stays the total number matched.
        int size = query.containsKey("l") ? (int) number(query.get("l")) : 20;
        int page = query.containsKey("p") ? (int) number(query.get("p")) : 1;
        int levels = query.containsKey("levels") ? (int) number(query.get("levels")) : 3;
        JsonArray results = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(found.size(), page * size); i++) {
            results.add(house(found.get(i), levels));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", found.size());
        reply.add("results", results);
        return json(200, reply);
    }

    /**
     * Numbers are zero-padded to 20 digits so that text order is numeric order (9 sorts before
     * 10). A null name sorts as the text null, and an unknown key sorts by id.
     */
    private static String sortKey(House house, String key) {
        switch (key) {
            case "modified":
                return String.format("%020d", house.modified);
            case "created":
                return String.format("%020d", house.created);
            case "name":
                return String.valueOf(house.name);
            default:
                return String.format("%020d", house.id);
        }
    }

    /**
     * name must be present and not null. ref is checked only against the caller's own houses.
     */
    private static Reply createHouse(User me, JsonObject in) {
        if (string(in, "name") == null) {
            return error(400, "invalid", "name", "This field is required.");
        }
        if (duplicateRef(me, string(in, "ref"), 0)) {
            return error(400, "duplicated_rif", "ref", "A house with this reference already exists.");
        }
        // addHouse supplies the id, owner, times and D status; lat and lon become null when absent
        // or JSON null.
        House house = houses.get(addHouse(me.id, string(in, "name")));
        house.ref = string(in, "ref");
        house.address = string(in, "address");
        house.lat = in.has("lat") && !in.get("lat").isJsonNull() ? in.get("lat").getAsDouble() : null;
        house.lon = in.has("lon") && !in.get("lon").isJsonNull() ? in.get("lon").getAsDouble() : null;
        return json(201, house(house, 3));
    }

    private static Reply patchHouse(House house, JsonObject in) {
        // Only the fields present change. A ref equal to the house's own passes because
        // duplicateRef skips this house. Any patch, even an empty one, counts as a change.
        if (in.has("ref")) {
            if (duplicateRef(users.get(house.owner), string(in, "ref"), house.id)) {
                return error(400, "duplicated_rif", "ref", "A house with this reference already exists.");
            }
            house.ref = string(in, "ref");
        }
        if (in.has("start_view_id")) {
            // start_view_id is stored without checking that the view belongs to this house.
            house.startViewId = in.get("start_view_id").getAsLong();
        }
        if (in.has("name")) {
            house.name = string(in, "name");
        }
        if (in.has("address")) {
            house.address = string(in, "address");
        }
        changed(house);
        return json(200, house(house, 3));
    }

    /**
     * A missing or empty ref never clashes. except is the id of the house being patched, and 0 on
     * create, which no house has.
     */
    private static boolean duplicateRef(User owner, String ref, long except) {
        if (ref == null || ref.isEmpty()) {
            return false;
        }
        for (House other : houses.values()) {
            if (other.owner == owner.id && other.id != except && ref.equals(other.ref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * house_id must name one of the caller's houses, else 400. Adding a floor marks the house
     * changed.
     */
    private static Reply createFloor(User me, JsonObject in) {
        House house = ownHouse(me, in);
        if (house == null) {
            return error(400, "invalid", "house_id", "Invalid pk - object does not exist.");
        }
        Floor floor = new Floor();
        floor.id = ++lastId;
        floor.house = house.id;
        floor.name = string(in, "name");
        floor.created = floor.modified = System.currentTimeMillis();
        floors.put(floor.id, floor);
        changed(house);
        return json(201, floor(floor, true));
    }

    private static Reply createView(User me, JsonObject in) {
        // Ownership is checked through the floor's house. pitch and roll default to 0 below.
        Floor floor = in.has("floor_id") ? floors.get(in.get("floor_id").getAsLong()) : null;
        if (floor == null || houses.get(floor.house).owner != me.id) {
            return error(400, "invalid", "floor_id", "Invalid pk - object does not exist.");
        }
        View view = new View();
        view.id = ++lastId;
        view.floor = floor.id;
        view.name = string(in, "name");
        view.image = string(in, "image");
        view.categorySlug = string(in, "category_slug");
        view.pitch = in.has("pitch") ? in.get("pitch").getAsDouble() : 0;
        view.roll = in.has("roll") ? in.get("roll").getAsDouble() : 0;
        view.created = view.modified = System.currentTimeMillis();
        views.put(view.id, view);
        changed(houses.get(floor.house));
        // The view is answered with its house so that is_start_view can be worked out.
        return json(201, view(view, houses.get(floor.house)));
    }

    /**
     * Both photo routes come here. image is required; hdr_images is optional.
     */
    private static Reply createPhoto(User me, JsonObject in) {
        House house = ownHouse(me, in);
        if (house == null) {
            return error(400, "invalid", "house_id", "Invalid pk - object does not exist.");
        }
        if (string(in, "image") == null) {
            return error(400, "invalid", "image", "This field is required.");
        }
        Photo photo = new Photo();
        photo.id = ++lastId;
        photo.house = house.id;
        photo.image = string(in, "image");
        photo.categorySlug = string(in, "category_slug");
        if (in.has("hdr_images")) {
            for (JsonElement image : in.getAsJsonArray("hdr_images")) {
                photo.hdrImages.add(string(image.getAsJsonObject(), "image"));
            }
        }
        photo.created = photo.modified = System.currentTimeMillis();
        photos.put(photo.id, photo);
        changed(house);
        return json(201, photo(photo));
    }

    /**
     * Only records the zipball against its house. house_id is answered as a string, while id is a
     * number.
     */
    private static Reply createZipball(User me, JsonObject in) {
        House house = ownHouse(me, in);
        if (house == null) {
            return error(400, "invalid", "house_id", "Invalid pk - object does not exist.");
        }
        long id = ++lastId;
        zipballs.put(id, house.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("house_id", String.valueOf(house.id));
        return json(201, reply);
    }

    /**
     * Returns null both for a missing house and for another user's house, so callers answer the
     * same 400 for either.
     */
    private static House ownHouse(User me, JsonObject in) {
        House house = in.has("house_id") ? houses.get(in.get("house_id").getAsLong()) : null;
        return house != null && house.owner == me.id ? house : null;
    }

    /** A change to a published house leaves it needing an update. */
    private static void changed(House house) {
        // Only P becomes NU; D and NU keep their status, and modified moves forward either way.
        house.modified = System.currentTimeMillis();
        if (house.status.equals("P")) {
            house.status = "NU";
        }
    }

    private static boolean expired(Reset reset) {
        return System.currentTimeMillis() - reset.created > RESET_TTL;
    }

    /**
     * The agency's id is the user's id as text. agency_country is stored but not answered.
     */
    private static JsonObject userJson(User user) {
        JsonObject agency = new JsonObject();
        agency.addProperty("id", String.valueOf(user.id));
        agency.addProperty("name", user.agencyName);
        agency.addProperty("phone", user.agencyPhone);
        agency.addProperty("is_freemium", true);
        agency.addProperty("registration_source", "email");
        agency.addProperty("is_active", true);
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("email", user.email);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.add("groups", new JsonArray());
        json.addProperty("has_accepted_terms", user.acceptedTerms);
        json.add("agency", agency);
        return json;
    }

    /** Levels: 1 the house alone, 2 with its floors, 3 with the floors' views too. */
    private static JsonObject house(House house, int levels) {
        JsonObject json = new JsonObject();
        json.addProperty("id", house.id);
        json.addProperty("name", house.name);
        json.addProperty("address", house.address);
        json.addProperty("ref", house.ref);
        json.addProperty("status", house.status);
        json.addProperty("lat", house.lat);
        json.addProperty("lon", house.lon);
        json.addProperty("created", house.created);
        json.addProperty("modified", house.modified);
        json.addProperty("start_view_id", house.startViewId);
        View start = views.get(house.startViewId);
        json.addProperty("start_view_image_thumb", start == null ? null : url(start.image));
        if (house.status.equals("P") || house.status.equals("NU")) {
            json.addProperty("viewer_url", ROOT + "viewer/" + house.id + "/");
        }
        JsonArray floorList = new JsonArray();
        int viewCount = 0;
        for (Floor floor : floors.values()) {
            if (floor.house == house.id) {
                JsonObject floorJson = floor(floor, levels >= 3);
                viewCount += floorJson.get("views_count").getAsInt();
                floorList.add(floorJson);
            }
        }
        if (levels >= 2) {
            json.add("floors", floorList);
        }
        JsonArray photoList = new JsonArray();
        for (Photo photo : photos.values()) {
            if (photo.house == house.id) {
                photoList.add(photo(photo));
            }
        }
        json.add("photos", photoList);
        json.addProperty("floors_count", floorList.size());
        json.addProperty("views_count", viewCount);
        json.addProperty("photos_count", photoList.size());
        return json;
    }

    /**
     * views_count is always present, because house() adds it up even when the views themselves are
     * left out.
     */
    private static JsonObject floor(Floor floor, boolean withViews) {
        JsonObject json = new JsonObject();
        json.addProperty("id", floor.id);
        json.addProperty("name", floor.name);
        json.addProperty("created", floor.created);
        json.addProperty("modified", floor.modified);
        JsonArray viewList = new JsonArray();
        for (View view : views.values()) {
            if (view.floor == floor.id) {
                viewList.add(view(view, houses.get(floor.house)));
            }
        }
        json.addProperty("views_count", viewList.size());
        if (withViews) {
            json.add("views", viewList);
        }
        return json;
    }

    private static JsonObject view(View view, House house) {
        JsonObject json = new JsonObject();
        json.addProperty("id", view.id);
        json.addProperty("name", view.name);
        json.addProperty("image", url(view.image));
        json.addProperty("image_thumb", url(view.image));
        json.addProperty("category_slug", view.categorySlug);
        // Compares with the house's startViewId, so at most one view per house is true.
        json.addProperty("is_start_view", house.startViewId == view.id);
        json.addProperty("targets_count", 0);
        json.addProperty("pitch", view.pitch);
        json.addProperty("roll", view.roll);
        json.addProperty("created", view.created);
        json.addProperty("modified", view.modified);
        return json;
    }

    private static JsonObject photo(Photo photo) {
        JsonObject json = new JsonObject();
        json.addProperty("id", photo.id);
        json.addProperty("category_slug", photo.categorySlug);
        json.addProperty("image", url(photo.image));
        json.addProperty("image_thumb", url(photo.image));
        json.addProperty("status", "D");
        json.addProperty("created", photo.created);
        json.addProperty("modified", photo.modified);
        return json;
    }

    /** s3://bucket/key becomes the file storage stand-in's URL for it. */
    private static String url(String image) {
        return image != null && image.startsWith("s3://") ? FILES + image.substring(5) : image;
    }

    /**
     * Null for a missing key or JSON null. getAsString also turns a number into text, so a uid
     * sent as 1 reads as 1.
     */
    private static String string(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    /**
     * Returns -1 for null or non-numeric text, because parseLong throws NumberFormatException, a
     * RuntimeException. No stored id is negative, so the lookups that follow find nothing.
     */
    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("detail", text);
        return json;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json", body.toString());
    }

    /** Errors carry a code and a data map of field to messages, as the app's error parsing reads. */
    private static Reply error(int status, String code, String field, String text) {
        JsonArray messages = new JsonArray();
        messages.add(text);
        JsonObject data = new JsonObject();
        data.add(field, messages);
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.add("data", data);
        json.addProperty("main_error", text);
        return json(status, json);
    }
}
