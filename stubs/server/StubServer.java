/*
 * StubServer stands in for the app's web server, the site behind HttpClient's BASE_URL:
 *  - the e-mail sign-in pages under auth/page/email/ (login, register, forgot-password, plus the
 *    confirmation link that the real site would have e-mailed),
 *  - stand-ins for the Google (auth/page/googleemail2/forward) and Facebook (auth/page/fb/login)
 *    sign-in services, which just sign in an account of that provider,
 *  - the JSON api/ that HttpClient calls, and the android-help page.
 * Accounts, sessions, lift records, friendships and settings live in memory, seeded from a JSON
 * file (stubs/server/seed.json). Only the JDK and Gson are used.
 *
 * Run from the repository root (Java 17 single-file launch):
 *   java -cp /root/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *        stubs/server/StubServer.java 8080 [stubs/server/seed.json]
 * From code: StubServer s = StubServer.start(0, Paths.get("stubs/server/seed.json")); s.port(); s.stop();
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class StubServer {
    /** JSON key prefixes of the lifts, in LiftAttrs order; each has "<prefix>Weight" and "<prefix>Reps". */
    static final String[] LIFTS = {"backSquat", "frontSquat", "deadlift", "sumoDeadlift", "powerClean",
            "benchPress", "inclineBenchPress", "dip", "overheadPress", "pushPress", "snatchPress",
            "chinup", "pullup", "pendlayRow"};
    static final String MALFORMED = "Usernames must start with a letter, and can only contain letters and numbers.";
    static final String TAKEN = "That username is taken! Please choose another one.";
    static final String TOO_SHORT = "Your username must be at least 4 characters long.";
    static final String TOO_LONG = "Your username is too long! Limit it to 35 characters.";
    static final String SENT = "A confirmation e-mail has been sent";

    static final class User {
        int id; String email, password, via, username; boolean makePublic, hideWeight;
        final List<Integer> friends = new ArrayList<>();          // ids of users this user added
        final Map<Integer, Integer> lastSeen = new HashMap<>();  // friend id -> id of the record last shown
    }

    static final class Lift { int id, user; Instant time; JsonObject attrs; }

    /** A 400 answer whose body is the message. */
    static final class Bad extends RuntimeException { private static final long serialVersionUID = 1L; Bad(String m) { super(m); } }

    static final class Resp {
        final int code; final String type, body; String location, cookie;
        Resp(int code, String type, String body) { this.code = code; this.type = type; this.body = body; }
    }

    static final class Req {
        String method, path; Map<String, String> params = new HashMap<>(); String body; User user; String session;
        String param(String k) { String v = params.get(k); return v == null ? null : v.trim(); }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Lift> lifts = new TreeMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> pending = new HashMap<>(); // confirmation/reset key -> e-mail
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextLiftId = 1;
    private HttpServer server;
    private ExecutorService pool;

    // ---------------------------------------------------------------- lifecycle

    public static StubServer start(int port, Path seedFile) {
        StubServer s = new StubServer();
        try {
            if (seedFile != null) s.seed(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer s = start(port, seed);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void seed(JsonObject root) {
        Map<String, JsonObject> later = new HashMap<>();
        for (JsonElement e : arr(root, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.has("id") ? o.get("id").getAsInt() : nextUserId;
            u.email = str(o, "email").toLowerCase(Locale.ROOT);
            u.password = str(o, "password");
            u.via = o.has("via") ? str(o, "via") : "email";
            u.username = str(o, "username");
            u.makePublic = bool(o, "makePublic", false);
            u.hideWeight = bool(o, "hideWeight", false);
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
            later.put(u.email, o);
        }
        for (JsonElement e : arr(root, "lifts")) {
            JsonObject o = e.getAsJsonObject();
            Lift l = new Lift();
            l.id = o.has("id") ? o.get("id").getAsInt() : nextLiftId;
            l.user = o.get("user").getAsInt();
            l.time = Instant.parse(o.get("timeLogged").getAsString());
            l.attrs = validateLift(o);
            if (!users.containsKey(l.user)) throw new IllegalArgumentException("seed lift " + l.id + ": unknown user");
            lifts.put(l.id, l);
            nextLiftId = Math.max(nextLiftId, l.id + 1);
        }
        for (User u : users.values()) {   // friends and lastSeen refer to usernames, so resolve them last
            JsonObject o = later.get(u.email);
            for (JsonElement f : arr(o, "friends")) u.friends.add(byUsername(f.getAsString()).id);
            if (o.has("lastSeen"))
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("lastSeen").entrySet())
                    u.lastSeen.put(byUsername(f.getKey()).id, f.getValue().getAsInt());
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            q.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            q.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery(), q.params);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseForm(q.body, q.params);
            synchronized (this) {
                for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                    for (String c : header.split("[;,]")) {   // also tolerates RFC 2965 style ($Version, quotes)
                        String v = c.trim().startsWith("_SESSION=") ? c.trim().substring(9).replace("\"", "") : null;
                        if (v != null && sessions.containsKey(v)) q.session = v;
                    }
                q.user = q.session == null ? null : users.get(sessions.get(q.session));
                try {
                    r = route(q);
                } catch (Bad b) {
                    r = text(400, b.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "Internal Server Error");
        }
        byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        boolean noBody = b.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(r.code, noBody ? -1 : b.length);
        if (!noBody) ex.getResponseBody().write(b);
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Resp text(int code, String body) { return new Resp(code, "text/plain; charset=utf-8", body); }
    static Resp json(JsonElement e) { return new Resp(200, "application/json; charset=utf-8", e.toString()); }
    static Resp notAllowed() { return text(405, "Method not allowed."); }
    static Resp notFound() { return text(404, "Not found."); }

    static Resp redirect(String to) {
        Resp r = new Resp(303, "text/html; charset=utf-8", "<a href=\"" + esc(to) + "\">Continue</a>");
        r.location = to;
        return r;
    }

    static Resp html(int code, String title, String body) {
        return new Resp(code, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head>\n<body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n");
    }

    static String form(String action, String button, String... fields) {
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"/" + action + "\">");
        for (String f : fields)
            sb.append("<p><label>").append(f).append(" <input name=\"").append(f)
              .append(f.equals("password") ? "\" type=\"password\"" : "\"").append("></label></p>");
        return sb.append("<p><button type=\"submit\">").append(button).append("</button></p></form>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- web pages and sign-in

    private Resp route(Req q) {
        String p = q.path, m = q.method.equals("HEAD") ? "GET" : q.method;
        if (p.equals("api") || p.startsWith("api/")) return api(q, m, p.equals("api") ? "" : p.substring(4));
        if (p.startsWith("auth/page/email/verify/")) return verify(q, m, p.substring("auth/page/email/verify/".length()));
        switch (m + " " + p) {
            case "GET ":
                return html(200, "Lift site (stub)", q.user == null
                        ? "<p>Not signed in. <a href=\"/auth/page/email/login\">Sign in</a></p>"
                        : "<p>Signed in as " + esc(q.user.username != null ? q.user.username : q.user.email)
                          + ". <a href=\"/auth/logout\">Sign out</a></p>");
            case "GET android-help": return help();
            case "GET auth/page/email/login":
                return html(200, "Sign in", (q.params.containsKey("error") ? "<p>Invalid email/password combination.</p>" : "")
                        + form("auth/page/email/login", "Sign in", "email", "password")
                        + "<p><a href=\"/auth/page/email/register\">Register</a> | <a href=\"/auth/page/email/forgot-password\">"
                        + "Forgot password</a> | <a href=\"/auth/page/googleemail2/forward\">Google</a> | "
                        + "<a href=\"/auth/page/fb/login\">Facebook</a></p>");
            case "POST auth/page/email/login": return login(q);
            case "GET auth/page/email/register": return html(200, "Register", form("auth/page/email/register", "Register", "email"));
            case "POST auth/page/email/register": return register(q);
            case "GET auth/page/email/forgot-password":
                return html(200, "Forgot password", form("auth/page/email/forgot-password", "Send", "email"));
            case "POST auth/page/email/forgot-password": return forgotPassword(q);
            case "GET auth/page/googleemail2/forward": case "POST auth/page/googleemail2/forward": return provider(q, "google");
            case "GET auth/page/fb/login": case "POST auth/page/fb/login": return provider(q, "facebook");
            case "GET auth/logout": case "POST auth/logout":
                if (q.session != null) sessions.remove(q.session);
                Resp r = redirect("/");
                r.cookie = "_SESSION=; Path=/; Max-Age=0";
                return r;
            default: return notFound();
        }
    }

    private Resp login(Req q) {
        String email = norm(q.param("email")), password = q.params.getOrDefault("password", "");
        User u = byEmail(email);
        // An account made through Google (or Facebook) has no e-mail login, which the site reports as a 500.
        if (u != null && u.password == null && !u.via.equals("email")) return text(500, "Internal Server Error");
        if (u == null || u.password == null || !u.password.equals(password)) return redirect("/auth/page/email/login?error=1");
        return signIn(u);
    }

    private Resp register(Req q) {
        String email = norm(q.param("email"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+"))
            return html(200, "Register", "<p>Invalid email address provided: " + esc(q.param("email")) + "</p>");
        User u = byEmail(email);
        if (u != null && u.password == null && !u.via.equals("email")) return text(500, "Internal Server Error");
        return sentPage(email);
    }

    private Resp forgotPassword(Req q) {
        String email = norm(q.param("email"));
        User u = byEmail(email);
        if (u == null || (u.password == null && !u.via.equals("email")))
            return html(200, "Forgot password", "<p>Login not found: " + esc(q.param("email")) + "</p>");
        return sentPage(email);
    }

    /** Records a pending confirmation; no mail goes out, so the page shows the link the mail would hold. */
    private Resp sentPage(String email) {
        // In this stub the confirmation link appears on the page and no e-mail goes out; an e-mail
        // sign-up flow normally sends that link only by e-mail.
        String key = token();
        pending.put(key, email);
        return html(200, "Confirmation", "<p>" + SENT + " to " + esc(email) + ".</p>"
                + "<p>(Stub: no e-mail is sent. <a href=\"/auth/page/email/verify/" + key + "\">Open the confirmation link</a>.)</p>");
    }

    /** The e-mailed link: set a password, which creates (or updates) the e-mail account, then sign in. */
    private Resp verify(Req q, String m, String key) {
        String email = pending.get(key);
        if (email == null) return html(404, "Link expired", "<p>This confirmation link is not valid.</p>");
        if (m.equals("GET"))
            return html(200, "Set your password", "<p>" + esc(email) + "</p>" + form("auth/page/email/verify/" + key, "Set password", "password"));
        if (!m.equals("POST")) return notAllowed();
        String password = q.params.getOrDefault("password", "");
        if (password.length() < 4) return html(200, "Set your password", "<p>Please use at least 4 characters.</p>"
                + form("auth/page/email/verify/" + key, "Set password", "password"));
        pending.remove(key);
        User u = byEmail(email);
        if (u == null) u = newUser(email, "email");
        u.password = password;
        return signIn(u);
    }

    /** Stand-in for a third-party sign-in: signs in the given (?email=) or the first account of that provider. */
    private Resp provider(Req q, String via) {
        String email = norm(q.param("email"));
        // Signs in with no credentials or consent step, unlike real Google or Facebook sign-in,
        // which first authenticates the user with that service.
        User u = email == null ? users.values().stream().filter(x -> x.via.equals(via)).findFirst().orElse(null) : byEmail(email);
        if (u == null) u = newUser(email != null ? email : via.equals("google") ? "standin@gmail.com" : "standin@facebook.example", via);
        return signIn(u);
    }

    private Resp signIn(User u) {
        String t = token();
        sessions.put(t, u.id);
        Resp r = redirect("/");
        r.cookie = "_SESSION=" + t + "; Path=/; HttpOnly";
        return r;
    }

    private User newUser(String email, String via) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.via = via;
        users.put(u.id, u);
        return u;
    }

    private static Resp help() {
        return html(200, "Help", "<h2>Logging lifts</h2><p>Enter your sex, bodyweight and (optionally) age, then the "
                + "weight and reps (1 to 10) of the lifts you have done recently. Each logged set is turned into an "
                + "estimated one-rep max and a strength score.</p>"
                + "<h2>Strength analysis</h2><p>Lift scores are grouped into five categories (squat, floor pull, "
                + "horizontal press, vertical press, pull-up/row). Your total score is the average of the categories "
                + "you logged; the symmetry score shows how even your lifts are.</p>"
                + "<h2>Progress</h2><p>Every logged entry is kept, so the progress charts show how your scores and "
                + "maxes change over time. Long-press an entry to delete it.</p>"
                + "<h2>Friends</h2><p>Add friends by username. You see a friend's lifts only if they share their "
                + "stats in Settings; they can also hide their age and bodyweight.</p>");
    }

    // ---------------------------------------------------------------- JSON API

    private Resp api(Req q, String m, String p) {
        User u = q.user;
        if (u == null) return text(403, "Not logged in.");
        if (p.equals("new_user_wizard")) return m.equals("POST") ? wizard(u, body(q)) : notAllowed();
        if (u.username == null) return text(403, "The new user wizard has not been completed.");
        int slash = p.indexOf('/');
        String head = slash < 0 ? p : p.substring(0, slash), arg = slash < 0 ? null : p.substring(slash + 1);
        switch (head + (arg == null ? "" : "/*")) {
            case "username":
                if (!m.equals("GET")) return notAllowed();
                JsonObject o = new JsonObject();
                o.addProperty("username", u.username);
                return json(o);
            case "lifts":
                if (m.equals("GET")) return json(latest(u.id).map(x -> (JsonElement) liftJson(x)).orElse(JsonNull.INSTANCE));
                if (!m.equals("POST")) return notAllowed();
                Lift l = new Lift();
                l.attrs = validateLift(body(q));
                l.id = nextLiftId++;
                l.user = u.id;
                l.time = Instant.now().truncatedTo(ChronoUnit.MILLIS);
                lifts.put(l.id, l);
                return json(liftJson(l));
            case "past_lifts":
                return m.equals("GET") ? json(history(u.id)) : notAllowed();
            case "past_lifts/*": {
                if (!m.equals("GET")) return notAllowed();
                User f = byUsername(arg);
                if (f == u) return json(history(u.id));
                // 404, not 403: the app takes any 403 as "signed out".
                if (f == null || !u.friends.contains(f.id) || !f.makePublic) return notFound();
                return json(history(f.id));
            }
            case "lift_data/*": {
                if (!m.equals("DELETE")) return notAllowed();
                Lift d = arg.matches("\\d{1,9}") ? lifts.get(Integer.parseInt(arg)) : null;
                if (d == null || d.user != u.id) return notFound();
                lifts.remove(d.id);
                return json(liftJson(d));
            }
            case "friend":
                if (m.equals("GET")) return json(friends(u));
                if (!m.equals("POST")) return notAllowed();
                JsonElement name = body(q).get("username");
                if (name == null || !name.isJsonPrimitive()) throw new Bad("A username is required.");
                User f = byUsername(name.getAsString().trim());
                if (f == u) throw new Bad("Can't add self as friend!");
                if (f == null) return text(404, "No user named " + name.getAsString().trim() + ".");
                if (!u.friends.contains(f.id)) u.friends.add(f.id);
                return json(new JsonObject());
            case "friend/*": {
                if (!m.equals("DELETE")) return notAllowed();
                User g = byUsername(arg);
                if (g == null || !u.friends.remove(Integer.valueOf(g.id))) return notFound();
                u.lastSeen.remove(g.id);
                return json(new JsonObject());
            }
            case "settings":
                if (m.equals("PUT")) {
                    JsonObject b = body(q);
                    u.makePublic = bool(b, "makePublic", u.makePublic);
                    u.hideWeight = bool(b, "hideWeight", u.hideWeight);
                } else if (!m.equals("GET")) return notAllowed();
                JsonObject s = new JsonObject();
                s.addProperty("makePublic", u.makePublic);
                s.addProperty("hideWeight", u.hideWeight);
                return json(s);
            default:
                return notFound();
        }
    }

    private Resp wizard(User u, JsonObject b) {
        JsonElement e = b.get("username");
        if (e == null || !e.isJsonPrimitive()) throw new Bad("A username is required.");
        String name = e.getAsString();
        if (name.length() < 4) throw new Bad(TOO_SHORT);
        if (name.length() > 35) throw new Bad(TOO_LONG);
        if (!name.matches("[A-Za-z][A-Za-z0-9]*")) throw new Bad(MALFORMED);
        User other = byUsername(name);
        if (other != null && other != u) throw new Bad(TAKEN);
        u.username = name;
        u.makePublic = bool(b, "makePublic", false);
        u.hideWeight = bool(b, "hideWeight", false);
        JsonObject o = new JsonObject();
        o.addProperty("username", name);
        return json(o);
    }

    /** Each friend's newest visible record, the record this user saw last time, and whether to hide bodyweight. */
    private JsonArray friends(User u) {
        JsonArray out = new JsonArray();
        for (int id : u.friends) {
            User f = users.get(id);
            Optional<Lift> last = f.makePublic ? latest(f.id) : Optional.empty();
            Lift seen = f.makePublic && u.lastSeen.containsKey(id) ? lifts.get(u.lastSeen.get(id)) : null;
            JsonObject o = new JsonObject();
            o.add("lastLoggedLifts", last.map(this::liftJson).orElse(null));
            o.add("lastSeenLifts", seen == null ? null : liftJson(seen));
            o.addProperty("username", f.username);
            o.addProperty("hideBodyweight", f.hideWeight);
            out.add(o);
            last.ifPresent(l -> u.lastSeen.put(id, l.id));   // what is shown now is "last seen" next time
        }
        return out;
    }

    private JsonObject body(Req q) {
        try {
            JsonElement e = JsonParser.parseString(q.body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw new Bad("The request body must be a JSON object.");
    }

    // ---------------------------------------------------------------- lift records

    private Optional<Lift> latest(int user) {
        List<Lift> h = ownLifts(user);
        return h.isEmpty() ? Optional.empty() : Optional.of(h.get(h.size() - 1));
    }

    private List<Lift> ownLifts(int user) {
        return lifts.values().stream().filter(l -> l.user == user)
                .sorted(Comparator.comparing((Lift l) -> l.time).thenComparingInt(l -> l.id)).collect(Collectors.toList());
    }

    private JsonArray history(int user) {
        JsonArray a = new JsonArray();
        ownLifts(user).forEach(l -> a.add(liftJson(l)));
        return a;
    }

    /** A record as LiftDataDeserializer reads it; timeLogged is ISO-8601 UTC, which Gson's default Date adapter parses. */
    private JsonObject liftJson(Lift l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("user", l.user);
        o.addProperty("timeLogged", l.time.toString());
        l.attrs.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** Checks a LiftAttrs object the way LiftData will use it and returns it with every field present. */
    static JsonObject validateLift(JsonObject in) {
        JsonObject o = new JsonObject();
        o.addProperty("unitSystem", oneOf(in, "unitSystem", "Metric", "Imperial"));
        Double roundTo = num(in, "roundTo");
        if (roundTo == null || !List.of(1.0, 2.5, 5.0, 10.0).contains(roundTo)) throw new Bad("roundTo must be 1, 2.5, 5 or 10.");
        o.addProperty("roundTo", roundTo);
        o.addProperty("sex", oneOf(in, "sex", "Male", "Female"));
        Double age = num(in, "age");
        if (age != null && (age < 10 || age > 100)) throw new Bad("age must be between 10 and 100.");
        o.addProperty("age", age);
        Double bw = num(in, "bodyweight");
        if (bw == null || bw <= 0 || bw > 1000) throw new Bad("bodyweight must be a positive number.");
        o.addProperty("bodyweight", bw);
        int logged = 0;
        for (String lift : LIFTS) {
            Double w = num(in, lift + "Weight"), r = num(in, lift + "Reps");
            if ((w == null) != (r == null)) throw new Bad(lift + ": weight and reps must be given together.");
            if (w != null && (w <= 0 || w > 5000)) throw new Bad(lift + "Weight must be a positive number.");
            if (r != null && (r != Math.rint(r) || r < 1 || r > 10)) throw new Bad(lift + "Reps must be a whole number from 1 to 10.");
            o.addProperty(lift + "Weight", w);
            o.addProperty(lift + "Reps", r == null ? null : (Number) r.intValue());
            if (w != null) logged++;
        }
        if (logged == 0) throw new Bad("At least one lift's weight & reps must be supplied.");
        return o;
    }

    static Double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() || !Double.isFinite(e.getAsDouble()))
            throw new Bad(k + " must be a number.");
        return e.getAsDouble();
    }

    static String oneOf(JsonObject o, String k, String... allowed) {
        JsonElement e = o.get(k);
        if (e != null && e.isJsonPrimitive() && Arrays.asList(allowed).contains(e.getAsString())) return e.getAsString();
        throw new Bad(k + " must be one of " + String.join(", ", allowed) + ".");
    }

    // ---------------------------------------------------------------- small helpers

    private User byEmail(String email) {
        return email == null ? null : users.values().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    private User byUsername(String name) {
        return name == null ? null : users.values().stream()
                .filter(u -> u.username != null && u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String norm(String email) {
        return email == null || email.isBlank() ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static boolean bool(JsonObject o, String k, boolean dflt) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return dflt;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw new Bad(k + " must be true or false.");
        return e.getAsBoolean();
    }
}
