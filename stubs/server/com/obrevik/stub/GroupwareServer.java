/*
 * Stand-in for the groupware server, written from the app's own callers: the request and response
 * classes (vo/request, vo/response, EventItemVO, MenuItemVO, MenuCountVO), ServerConstant,
 * ApiController and the activities that read the answers. It is not the real server.
 *
 * Only the JDK (com.sun.net.httpserver, javax.imageio) and org.json. It binds to 127.0.0.1 only.
 * Users, menus, counts and events come from a JSON data file; sessions, settings and counts are
 * kept in memory.
 *
 *   POST app/<name>  body {"jsonData":{"common":{...,"request_type":..,"session_id":..},...}}
 *                    answer {"data":{"return_code":"SC0000"|"FA000n","return_message":..},...}
 *   GET  index_m.aspx?txtUserid=..&txtPassword=!SHA!<sha-256 hex, lower case>&dType=android_app
 *   GET  main/main.aspx, every menu link path, logout.aspx, every menu icon path (PNG)
 *
 * Run: GroupwareServer <port> <data file> (README: the mvn exec:java command)
 * The app's server URL is then 127.0.0.1:<port> (the app adds "http://" and "/" itself).
 */
package com.obrevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class GroupwareServer {
    /** ResponseVO counts any return_code starting with "SC" as success; "FA" is its fail prefix. */
    public static final String OK = "SC0000";
    public static final String FAIL_REQUEST = "FA0001";  // body not understood, wrong request_type
    public static final String FAIL_LOGIN = "FA0002";    // unknown ID or wrong password
    public static final String FAIL_SESSION = "FA0003";  // session unknown, ended or of another user
    public static final String FAIL_PARAM = "FA0004";    // bad date range, unknown menu id

    static final String[] MENU_KINDS = {"top_menu", "left_menu", "foot_menu"};
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern DAY = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    static final Map<String, String> REQUEST_TYPES = new HashMap<>();
    static {
        REQUEST_TYPES.put("healthCheckInfo", "VERSION");
        REQUEST_TYPES.put("loginInfo", "LOGIN");
        REQUEST_TYPES.put("logoutInfo", "LOGOUT");
        REQUEST_TYPES.put("currentSettingInfo", "SELECT");
        REQUEST_TYPES.put("updateSettingInfo", "ENV_UPDATE MENU_UPDATE");
        REQUEST_TYPES.put("updateCount", "UPDATE");
        REQUEST_TYPES.put("syncSchToApp", "SCHSYNC");
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONObject menus;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();               // session id -> user id
    private final Map<String, Map<String, String>> settings = new HashMap<>();  // user -> key -> value
    private final Map<String, Map<String, Integer>> counts = new HashMap<>();   // user -> menu id -> count
    private final Map<String, String> pages = new HashMap<>();                  // link path -> title
    private final Map<String, byte[]> icons = new HashMap<>();                  // icon path -> PNG
    private final List<String> requestLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String appVersion;
    private final String downloadUrl;

    private GroupwareServer(JSONObject data, int port) throws IOException, JSONException {
        JSONObject server = data.optJSONObject("server");
        appVersion = server == null ? "1.0.0" : server.optString("app_version", "1.0.0");
        downloadUrl = server == null ? "app/download/obrevik.apk" : server.optString("download_url", "app/download/obrevik.apk");
        menus = data.getJSONObject("menus");
        pages.put("main/main.aspx", "Main");
        for (String kind : MENU_KINDS) {
            JSONArray items = menus.optJSONArray(kind);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String link = item.optString("link").split("[?#]")[0];
                if (!link.isEmpty() && !link.endsWith("logout.aspx")) pages.put(link, item.optString("title"));
                if (!item.optString("icon").isEmpty()) icons.put(item.getString("icon"), png(item.getString("icon")));
            }
        }
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            String id = u.getString("id");
            users.put(id, u);
            Map<String, String> s = new HashMap<>();
            s.put("auto_login_YN", u.optString("auto_login_YN", "N"));
            s.put("notification_YN", u.optString("notification_YN", "Y"));
            s.put("notification_TYPE", u.optString("notification_TYPE", "TYPE"));
            JSONObject noti = u.optJSONObject("noti_menu");
            Map<String, Integer> c = new HashMap<>();
            JSONObject userCounts = u.optJSONObject("counts");
            for (String kind : MENU_KINDS) {
                JSONArray items = menus.optJSONArray(kind);
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    String menuId = item.optString("menu_id");
                    if (kind.equals("foot_menu")) s.put("noti:" + menuId, noti == null ? "Y" : noti.optString(menuId, "Y"));
                    String n = userCounts != null && userCounts.has(menuId) ? userCounts.getString(menuId) : item.optString("noti_cnt");
                    if (n.matches("\\d+")) c.put(menuId, Integer.parseInt(n));
                }
            }
            settings.put(id, s);
            counts.put(id, c);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "groupware-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GroupwareServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            return new GroupwareServer(new JSONObject(text), port);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    // Small hooks for tests: change the advertised app version or a badge count, read what happened.
    public synchronized void setAppVersion(String version) { appVersion = version; }
    public synchronized void setCount(String userId, String menuId, int count) { counts.get(userId).put(menuId, count); }
    public synchronized List<String> getRequestLog() { return new ArrayList<>(requestLog); }
    public synchronized int sessionCount(String userId) { return Collections.frequency(sessions.values(), userId); }
    /** key: auto_login_YN, notification_YN, notification_TYPE or "noti:" + foot menu id. */
    public synchronized String getSetting(String userId, String key) { return settings.get(userId).get(key); }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: GroupwareServer <port> <data file>");
            System.exit(2);
        }
        GroupwareServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Groupware stand-in listening on http://127.0.0.1:" + s.getPort() + "/ (server URL for the app: 127.0.0.1:" + s.getPort() + ")");
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rel = path.startsWith("/") ? path.substring(1) : path;
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort()) + "/";
            if (rel.startsWith("app/") && REQUEST_TYPES.containsKey(rel.substring(4))) {
                if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", bytes("POST only")); return; }
                String body;
                try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                JSONObject answer = api(rel.substring(4), body, base);
                send(ex, 200, "application/json; charset=utf-8", bytes(answer.toString()));
            } else if ("GET".equals(ex.getRequestMethod())) {
                page(ex, rel, query(ex.getRequestURI().getRawQuery()), base);
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (IOException e) {
            // the client went away (or the server is stopping); nothing left to answer
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) send(ex, 500, "text/plain", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- API -------------------------------------------------------------------------------

    private synchronized JSONObject api(String name, String body, String base) throws JSONException {
        JSONObject jsonData, common;
        try {
            jsonData = new JSONObject(body.trim()).getJSONObject("jsonData");
            common = jsonData.getJSONObject("common");
        } catch (JSONException e) {
            return log(name, "?", "", fail(FAIL_REQUEST, "request is not {\"jsonData\":{\"common\":{...}}}"));
        }
        String type = common.optString("request_type");
        String userId = common.optString("user_id");
        if (!(" " + REQUEST_TYPES.get(name) + " ").contains(" " + type + " ") || type.isEmpty()) {
            return log(name, type, userId, fail(FAIL_REQUEST, "request_type " + type + " does not belong to app/" + name));
        }
        if (name.equals("healthCheckInfo")) {
            JSONObject answer = ok();
            answer.getJSONObject("data").put("server_app_version", appVersion)
                    .put("device_app_version", common.optString("device_app_version"))
                    .put("download_url", downloadUrl.matches("https?://.*") ? downloadUrl : base + downloadUrl);
            return log(name, type, userId, answer);
        }
        if (name.equals("loginInfo")) return log(name, type, userId, login(common));

        String sessionId = common.optString("session_id");
        String owner = sessions.get(sessionId);
        if (owner == null || (!userId.isEmpty() && !owner.equals(userId))) {
            return log(name, type, userId, fail(FAIL_SESSION, "session is unknown or has ended"));
        }
        JSONObject answer;
        switch (name) {
            case "logoutInfo": sessions.remove(sessionId); answer = ok(); break;
            case "currentSettingInfo": answer = settingAnswer(owner); break;
            case "updateSettingInfo": answer = updateSetting(owner, type, jsonData); break;
            case "updateCount": answer = updateCount(owner); break;
            default: answer = schedule(owner, common); type += " " + common.optString("start_date") + ".." + common.optString("end_date"); break;
        }
        return log(name, type, owner, answer);
    }

    private JSONObject log(String name, String type, String user, JSONObject answer) {
        requestLog.add("app/" + name + " " + type + " " + user + " -> " + answer.optJSONObject("data").optString("return_code"));
        return answer;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("return_code", OK).put("return_message", "success"));
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("data", new JSONObject().put("return_code", code).put("return_message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject login(JSONObject common) throws JSONException {
        String id = common.optString("user_id");
        JSONObject u = users.get(id);
        if (u == null || !u.optString("password").equals(common.optString("user_pwd"))) {
            return fail(FAIL_LOGIN, "ID or password is not correct");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String sessionId = hex(raw);
        sessions.put(sessionId, id);
        settings.get(id).put("auto_login_YN", "Y".equals(common.optString("auto_login_YN")) ? "Y" : "N");

        JSONObject answer = ok();
        answer.getJSONObject("data").put("session_id", sessionId)
                .put("user_name", u.optString("name")).put("user_part", u.optString("part"))
                .put("user_position", u.optString("position")).put("user_language", u.optString("language"))
                .put("obrevik_version", u.optString("obrevik_version")).put("foot_skin_color", u.optString("foot_skin_color"))
                .put("refresh_period", u.optString("refresh_period"));
        for (String kind : MENU_KINDS) {
            JSONArray items = menus.optJSONArray(kind), out = new JSONArray();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i), m = new JSONObject();
                for (String key : new String[]{"no", "title", "icon", "link", "menu_id", "sync"}) {
                    if (item.has(key)) m.put(key, item.getString(key));
                }
                Integer n = counts.get(id).get(item.optString("menu_id"));
                if (n != null) m.put("noti_cnt", String.valueOf(n));
                if (kind.equals("foot_menu")) m.put("noti_yn", settings.get(id).get("noti:" + item.optString("menu_id")));
                out.put(m);
            }
            answer.put(kind, out);
        }
        return answer;
    }

    /** noti_menu lists every foot menu with its noti_yn. */
    private JSONObject settingAnswer(String user) throws JSONException {
        Map<String, String> s = settings.get(user);
        JSONObject answer = ok();
        answer.put("setting", new JSONObject().put("auto_login_YN", s.get("auto_login_YN"))
                .put("notification_YN", s.get("notification_YN")).put("notification_TYPE", s.get("notification_TYPE")));
        JSONArray list = new JSONArray(), foot = menus.optJSONArray("foot_menu");
        for (int i = 0; foot != null && i < foot.length(); i++) {
            JSONObject item = foot.getJSONObject(i);
            String id = item.optString("menu_id");
            list.put(new JSONObject().put("menu_id", id).put("title", item.optString("title")).put("noti_yn", s.get("noti:" + id)));
        }
        answer.put("noti_menu", list);
        return answer;
    }

    private JSONObject updateSetting(String user, String type, JSONObject jsonData) throws JSONException {
        Map<String, String> s = settings.get(user);
        JSONObject setting = jsonData.optJSONObject("setting");
        if (setting == null && type.equals("ENV_UPDATE")) return fail(FAIL_REQUEST, "ENV_UPDATE needs \"setting\"");
        if (type.equals("MENU_UPDATE")) {
            JSONArray list = jsonData.optJSONArray("noti_menu");
            if (list == null || list.length() == 0) return fail(FAIL_REQUEST, "MENU_UPDATE needs \"noti_menu\"");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                String id = m.optString("menu_id"), yn = m.optString("noti_yn");
                if (!s.containsKey("noti:" + id) || !yn.matches("[YN]")) return fail(FAIL_PARAM, "unknown bottom menu " + id + " or noti_yn " + yn);
            }
            for (int i = 0; i < list.length(); i++) {
                s.put("noti:" + list.getJSONObject(i).getString("menu_id"), list.getJSONObject(i).getString("noti_yn"));
            }
        }
        if (setting != null) {
            for (String key : new String[]{"auto_login_YN", "notification_YN"}) {
                String v = setting.optString(key);
                if (v.matches("[YN]")) s.put(key, v);
            }
            if (!setting.optString("notification_TYPE").isEmpty()) s.put("notification_TYPE", setting.getString("notification_TYPE"));
        }
        return settingAnswer(user);
    }

    private JSONObject updateCount(String user) throws JSONException {
        JSONObject u = users.get(user), answer = ok();
        answer.getJSONObject("data").put("foot_skin_color", u.optString("foot_skin_color")).put("user_language", u.optString("language"));
        JSONArray list = new JSONArray();
        for (String kind : MENU_KINDS) {
            JSONArray items = menus.optJSONArray(kind);
            for (int i = 0; items != null && i < items.length(); i++) {
                String id = items.getJSONObject(i).optString("menu_id");
                Integer n = counts.get(user).get(id);
                if (n != null) list.put(new JSONObject().put("menu_id", id).put("noti_cnt", String.valueOf(n)));
            }
        }
        answer.put("count_list", list);
        return answer;
    }

    private JSONObject schedule(String user, JSONObject common) throws JSONException {
        LocalDateTime from, to;
        try {
            from = day(common.optString("start_date")).atStartOfDay();
            to = day(common.optString("end_date")).atTime(23, 59, 59);
        } catch (RuntimeException e) {
            return fail(FAIL_PARAM, "start_date and end_date must be yyyy-MM-dd");
        }
        if (to.isBefore(from)) return fail(FAIL_PARAM, "end_date is before start_date");
        JSONArray events = users.get(user).optJSONArray("events"), out = new JSONArray();
        LocalDate thisMonth = LocalDate.now().withDayOfMonth(1);
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            String start = e.optString("startDate"), end = e.optString("endDate");
            if (e.has("month_offset")) {   // dated relative to the current month, so the data never ages
                LocalDate month = thisMonth.plusMonths(e.getInt("month_offset"));
                LocalDate d = month.withDayOfMonth(Math.min(e.getInt("day"), month.lengthOfMonth()));
                start = d + " " + e.getString("start_time");
                end = d + " " + e.getString("end_time");
            }
            LocalDateTime s = LocalDateTime.parse(start, DATE_TIME), f = LocalDateTime.parse(end, DATE_TIME);
            if (s.isAfter(to) || f.isBefore(from)) continue;
            JSONObject item = new JSONObject().put("eventIdentifier", e.getString("eventIdentifier"))
                    .put("calendarIdentifier", e.optString("calendarIdentifier", "G-Ware"))
                    .put("title", e.getString("title")).put("startDate", start).put("endDate", end);
            if (e.has("rrule")) item.put("rrule", e.getString("rrule"));
            out.put(item);
        }
        JSONObject answer = ok();
        answer.getJSONObject("data").put("event_list", out);
        return answer;
    }

    private static LocalDate day(String s) {
        Matcher m = DAY.matcher(s);
        if (!m.find()) throw new IllegalArgumentException(s);
        return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    // ---- pages -----------------------------------------------------------------------------

    private void page(HttpExchange ex, String rel, Map<String, String> q, String base) throws IOException {
        String html = "text/html; charset=utf-8";
        if (rel.equals("index_m.aspx")) {
            JSONObject u;
            synchronized (this) { u = users.get(q.getOrDefault("txtUserid", "")); }
            String given = q.getOrDefault("txtPassword", "");
            if (u == null || !given.equals("!SHA!" + sha256(u.optString("password")))) {
                synchronized (this) { requestLog.add("GET index_m.aspx " + q.get("txtUserid") + " -> 403"); }
                send(ex, 403, html, bytes(doc("Sign-in failed", "<p>The ID or password is not correct.</p>")));
                return;
            }
            synchronized (this) { requestLog.add("GET index_m.aspx " + q.get("txtUserid") + " -> 200"); }
            StringBuilder links = new StringBuilder("<ul>");
            for (Map.Entry<String, String> p : new java.util.TreeMap<>(pages).entrySet()) {
                links.append("<li><a href=\"").append(base).append(p.getKey()).append("\">").append(esc(p.getValue())).append("</a></li>");
            }
            links.append("</ul><p><a href=\"").append(base).append("logout.aspx\">Logout</a></p>");
            send(ex, 200, html, bytes(doc("Groupware", "<p>Welcome, " + esc(u.optString("name")) + " ("
                    + esc(u.optString("part")) + ", " + esc(u.optString("position")) + ")</p>"
                    + "<p>client: " + esc(q.getOrDefault("dType", "")) + "</p>" + links)));
        } else if (rel.equals("logout.aspx")) {
            send(ex, 200, html, bytes(doc("Logged out", "<p>You are logged out.</p>")));
        } else if (pages.containsKey(rel)) {
            send(ex, 200, html, bytes(doc(pages.get(rel), "<p>" + esc(pages.get(rel)) + " page</p><p><a href=\""
                    + base + "main/main.aspx\">Main</a></p>")));
        } else if (icons.containsKey(rel)) {
            send(ex, 200, "image/png", icons.get(rel));
        } else if (rel.equals(downloadUrl)) {
            send(ex, 200, "application/vnd.android.package-archive", bytes("stand-in package"));
        } else if (rel.isEmpty()) {
            send(ex, 200, html, bytes(doc("Groupware stand-in", "<p><a href=\"" + base + "main/main.aspx\">Main</a></p>")));
        } else {
            send(ex, 404, html, bytes(doc("Not found", "<p>" + esc(rel) + " does not exist.</p>")));
        }
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Same form as the app's CommonUtil.getSHA256: 64 lower-case hex digits of the UTF-8 bytes. */
    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** A 16x16 PNG in one colour taken from the path, so each icon differs. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
