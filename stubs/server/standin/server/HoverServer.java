// A stand-in for the app's PHP web server (user.php, upload.php, challenge.php, activityRoute.php,
// saveActivity.php, getCurrentTimeInterval.php, getRecords.php, deleteActivity.php, setUserMsg.php)
// and for the store page the update check reads. State lives in memory; each endpoint is matched by
// its file name, whatever folder the app puts before it. Replies: form POSTs get JSON with "status"
// "0" on success, else "1" and "error".
// Run: java stubs/server/standin/server/HoverServer.java [port] [storeVersion]
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HoverServer {
    private static final String[] PROFILE = {"nickName", "email", "age", "serialNumber", "purchaseTime", "retailer", "portraitUrl"};
    private static final String BAD_USER = "{\"status\":\"1\",\"error\":\"username or password error\"}";

    private static class Ride {
        long time, timeLong;
        double distance, topSpeed;
        String location = "[]";
    }

    private static class User {
        final String uid;
        final Map<String, String> info = new HashMap<>();
        final List<String> models = new ArrayList<>();
        final List<Ride> rides = new ArrayList<>();  // routes: activityRoute.php, saveActivity.php (top speed km/h, as sent)
        final List<Ride> scores = new ArrayList<>(); // board data: challenge.php updateActivityInfo (m/s, m)

        User(String uid) {
            this.uid = uid;
        }
    }

    private final String storeVersion;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private HoverServer(String storeVersion) {
        this.storeVersion = storeVersion;
    }

    /** Starts a server with its own empty state on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public static int start(int port, String storeVersion) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HoverServer(storeVersion)::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "1.0");
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ (run the app with -Dhover1.server=http://127.0.0.1:" + port + "/)");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] upload = null;
        if (type != null && type.startsWith("multipart/")) {
            upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        } else {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] image = files.get(path.substring(1));
        String reply = image != null ? null : switch (file) {
            case "user.php" -> user(p);
            case "upload.php" -> upload(p, upload);
            case "challenge.php" -> challenge(p);
            case "activityRoute.php" -> route(p);
            case "saveActivity.php" -> saveActivity(p);
            case "getCurrentTimeInterval.php" -> ok("timeInterval", String.valueOf(Instant.now().getEpochSecond()));
            case "getRecords.php" -> records(p);
            case "deleteActivity.php" -> byEmail(p.get("email")) == null ? err("user not found")
                    : remove(byEmail(p.get("email")).rides, p.get("timeInterval"));
            case "setUserMsg.php" -> password(p);
            case "details" -> "<html><script>{\"softwareVersion\": \"" + storeVersion + "\"}</script></html>";
            default -> null;
        };
        byte[] out = image != null ? image : reply == null ? "not found".getBytes() : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/png"
                : file.equals("details") ? "text/html" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(image == null && reply == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String user(Map<String, String> p) {
        User u = users.get(p.getOrDefault("uid", ""));
        switch (p.getOrDefault("method", "")) {
            case "register": {
                String email = p.getOrDefault("email", "");
                if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return err("email and password are required");
                if (byEmail(email) != null) return err("this email is already registered");
                u = new User(String.valueOf(users.size() + 1));
                for (String k : PROFILE) u.info.put(k, p.getOrDefault(k, ""));
                u.info.put("password", p.get("password"));
                users.put(u.uid, u);
                return ok("uid", u.uid);
            }
            case "login": {
                u = byEmail(p.get("email"));
                if (u == null || !u.info.get("password").equals(p.get("password"))) return err("email or password error");
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                StringBuilder s = new StringBuilder(ok("token", token, "uid", u.uid));
                for (String k : PROFILE) s.insert(s.length() - 1, "," + q(k) + ":" + q(u.info.get(k)));
                return s.toString();
            }
            case "updateUserInfo": {
                u = tokens.get(p.getOrDefault("token", ""));
                if (u == null) return err("please log in again");
                if (p.getOrDefault("nickName", "").isEmpty()) return err("the nickname must not be empty");
                for (String k : new String[]{"nickName", "age", "purchaseTime", "retailer"}) u.info.put(k, p.getOrDefault(k, ""));
                return ok("result", "Your information was saved");
            }
            case "getModel": {
                if (u == null) return err("user not found");
                StringBuilder a = new StringBuilder("[");
                for (String m : u.models) a.append(a.length() > 1 ? "," : "").append("{\"model\":").append(q(m)).append('}');
                return ok("modelArr", a.append(']'));
            }
            case "recordModel": {
                if (u == null) return err("user not found");
                String model = p.getOrDefault("model", "");
                if (!model.isEmpty() && !u.models.contains(model)) u.models.add(model);
                return ok();
            }
            default:
                return err("unknown method");
        }
    }

    private String upload(Map<String, String> p, byte[] picture) {
        User u = tokens.get(p.getOrDefault("token", ""));
        if (u == null) return err("please log in again");
        if (picture == null || picture.length == 0) return err("no picture received");
        String url = "upload/portrait_" + u.uid + "_" + System.nanoTime() + ".png";
        files.put(url, picture);
        u.info.put("portraitUrl", url);
        return ok("portraitUrl", url);
    }

    private String challenge(Map<String, String> p) {
        switch (p.getOrDefault("method", "")) {
            case "dailyScoreList": {
                boolean speed = "speed".equals(p.get("type"));
                List<User> ranked = new ArrayList<>();
                for (User u : users.values()) if (!today(u.scores).isEmpty()) ranked.add(u);
                ranked.sort((a, b) -> Double.compare(day(b, speed), day(a, speed)));
                int from = num(p.get("limit"), 0), size = num(p.get("size"), 500);
                StringBuilder a = new StringBuilder("[");
                for (int i = from; i < ranked.size() && i < from + size; i++) {
                    User u = ranked.get(i);
                    a.append(i > from ? "," : "").append(json("uid", u.uid, speed ? "daySpeed" : "dayMileage", String.valueOf(day(u, speed)),
                            "portraitUrl", u.info.get("portraitUrl"), "nickName", u.info.get("nickName"), "ranking", String.valueOf(i + 1)));
                }
                return ok("userRankingArr", a.append(']'));
            }
            case "daySpeedAndMileage": {
                User u = users.get(p.getOrDefault("uid", ""));
                return u == null ? err("user not found") : ok("daySpeed", String.valueOf(day(u, true)), "dayMileage", String.valueOf(day(u, false)));
            }
            case "updateActivityInfo": {
                User u = tokens.get(p.getOrDefault("token", ""));
                if (u == null) return err("please log in again");
                // mileageArr: {"<unix seconds>":{"topSpeed":<m/s>,"distance":<m>}, ...}
                Matcher m = Pattern.compile("\"(\\d+)\"\\s*:\\s*\\{([^}]*)\\}").matcher(p.getOrDefault("mileageArr", ""));
                while (m.find()) {
                    Ride r = new Ride();
                    r.time = Long.parseLong(m.group(1));
                    r.topSpeed = field(m.group(2), "topSpeed");
                    r.distance = field(m.group(2), "distance");
                    u.scores.add(r);
                }
                return ok();
            }
            default:
                return err("unknown method");
        }
    }

    private String route(Map<String, String> p) {
        switch (p.getOrDefault("method", "")) {
            case "save": {
                User u = tokens.get(p.getOrDefault("token", ""));
                if (u == null) return err("please log in again");
                u.rides.add(ride(p, "time", "timeLong"));
                return ok();
            }
            case "get": {
                User u = users.get(p.getOrDefault("id", ""));
                if (u == null) return err("user not found");
                int from = num(p.get("limit"), 0), size = num(p.get("size"), 10);
                StringBuilder a = new StringBuilder("[");
                for (int i = from; i < u.rides.size() && i < from + size; i++) {
                    Ride r = u.rides.get(u.rides.size() - 1 - i); // newest first
                    a.append(i > from ? "," : "").append(json("distance", String.valueOf(r.distance), "time", String.valueOf(r.time),
                            "timeLong", String.valueOf(r.timeLong), "topSpeed", String.valueOf(r.topSpeed), "location", new StringBuilder(r.location)));
                }
                return ok("activity", a.append(']'));
            }
            case "delete": {
                User u = tokens.get(p.getOrDefault("token", ""));
                return u == null ? err("please log in again") : remove(u.rides, p.get("time"));
            }
            default:
                return err("unknown method");
        }
    }

    private String saveActivity(Map<String, String> p) {
        User u = byEmail(p.get("email"));
        if (u == null) return err("user not found");
        u.rides.add(ride(p, "timeInterval", "time"));
        return ok();
    }

    private String records(Map<String, String> p) {
        User u = byEmail(p.get("email"));
        if (u == null) return err("user not found");
        Ride fast = null, far = null, longest = null;
        long totalTime = 0;
        double totalDistance = 0;
        for (Ride r : u.rides) {
            totalTime += r.timeLong;
            totalDistance += r.distance;
            if (fast == null || r.topSpeed > fast.topSpeed) fast = r;
            if (far == null || r.distance > far.distance) far = r;
            if (longest == null || r.timeLong > longest.timeLong) longest = r;
        }
        return ok("total times", String.valueOf(u.rides.size()), "total time", String.valueOf(totalTime),
                "total distance", String.valueOf(totalDistance),
                "top speed", String.valueOf(fast == null ? 0 : fast.topSpeed / 3.6), "top speed timeInterval", String.valueOf(fast == null ? 0 : fast.time),
                "longest distance", String.valueOf(far == null ? 0 : Math.round(far.distance)), "longest distance timeInterval", String.valueOf(far == null ? 0 : far.time),
                "longest time", String.valueOf(longest == null ? 0 : longest.timeLong), "longest time timeInterval", String.valueOf(longest == null ? 0 : longest.time));
    }

    private String password(Map<String, String> p) {
        User u = byEmail(p.get("name"));
        if (u == null || !u.info.get("password").equals(p.get("oldPassword")) || p.getOrDefault("password", "").isEmpty()) return BAD_USER;
        u.info.put("password", p.get("password"));
        return ok("result", "success");
    }

    private static Ride ride(Map<String, String> p, String time, String timeLong) {
        Ride r = new Ride();
        r.time = (long) dbl(p.get(time));
        r.timeLong = (long) dbl(p.get(timeLong));
        r.distance = dbl(p.get("distance"));
        r.topSpeed = dbl(p.get("topSpeed"));
        String loc = p.getOrDefault("location", "").trim();
        if (loc.startsWith("[")) r.location = loc;
        return r;
    }

    private static String remove(List<Ride> rides, String time) {
        return rides.removeIf(r -> String.valueOf(r.time).equals(time)) ? ok() : err("no activity at that time");
    }

    /** Today's top speed (max) or mileage (sum) from the board data. */
    private static double day(User u, boolean speed) {
        double v = 0;
        for (Ride r : today(u.scores)) v = speed ? Math.max(v, r.topSpeed) : v + r.distance;
        return v;
    }

    private static List<Ride> today(List<Ride> rides) {
        List<Ride> list = new ArrayList<>();
        for (Ride r : rides) if (Instant.ofEpochSecond(r.time).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now())) list.add(r);
        return list;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.info.get("email").equalsIgnoreCase(String.valueOf(email))) return u;
        return null;
    }

    /** Fills p with the text parts and returns the file part's bytes. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        byte[] file = null;
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static double field(String obj, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([-\\d.eE]+)").matcher(obj);
        return m.find() ? dbl(m.group(1)) : 0;
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** A JSON object of key, value pairs: a String value is quoted, any other CharSequence is raw JSON. */
    private static String json(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            s.append(i > 0 ? "," : "").append(q((String) kv[i])).append(':').append(kv[i + 1] instanceof String ? q((String) kv[i + 1]) : kv[i + 1]);
        }
        return s.append('}').toString();
    }

    private static String ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "status";
        all[1] = "0";
        System.arraycopy(kv, 0, all, 2, kv.length);
        return json(all);
    }

    private static String err(String error) {
        return json("status", "1", "error", error);
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
