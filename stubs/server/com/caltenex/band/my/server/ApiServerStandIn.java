/*
 * Every request goes through handle, which merges the URL query with the body (form-encoded, or
 * multipart with file parts kept apart) into one parameter map, serves files, news lists and the
 * JSONP number lookup directly, and hands other paths to answer, which returns a map that Gson
 * writes as JSON. Paths in TOKEN_PATHS need a non-empty token and act on the user that userByToken
 * resolves; the others find or create users by phone through userByPhone, which numbers new users
 * from 1 and updates lastPhone. A path with no answer gets a 404 JSON body, and a RuntimeException
 * in any handler gets a 500 carrying the exception text. The data files are read and the download
 * checksums computed in the constructor, before the context is created, so a missing or malformed
 * file makes start fail instead of a later request.
 */
package com.caltenex.band.my.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's API server (every endpoint of retrofit.ApiStores that the app calls,
 * plus the third-party phone-number lookup), which cannot be had. Plain JDK HttpServer on
 * 127.0.0.1; the app is pointed at it with -Dband.server=http://127.0.0.1:PORT/ (RetrofitClient).
 * It keeps in memory what the app sends: users by phone and by token, the SMS codes it issues
 * (printed to stdout, nothing is sent), profiles, step goals and uploaded records. What it cannot
 * compute (weather, news, articles, newest app and firmware, WeChat ticket, number lookup) comes
 * from the files in stubs/server/data/ (another folder: -Dband.server.data=DIR); "{base}" in them
 * becomes this server's base URL, and files there are served under /files/.
 */
public class ApiServerStandIn {

    private static final int TOKEN_INVALID = 100030;
    private static final int ALREADY_NEWEST = 300012;
    private static final int DEFAULT_GOAL = 8000;
    private static final List<String> TOKEN_PATHS = Arrays.asList("user/get/profile", "user/update/avatar",
            "user/update/password", "user/networks/index", "user/networks/connect", "health/setting/get",
            "health/setting/update", "health/sync/last-month", "health/achievement/my", "iot/wechat-connect",
            "iot/report/connected");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final File dataDir;
    private final String baseUrl;

    private JsonObject weather, versions, wechat, phoneNumbers, articles;
    private final Map<String, String> newsLists = new HashMap<>();
    private String appMd5;
    private final Map<String, String> firmwareMd5 = new HashMap<>();

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    /** Phone last seen signing in or sending data; a token this server did not issue stands for it. */
    private String lastPhone = "";

    private static class User {
        int id;
        String phone, name = "", gender = "", weight = "", tall = "", password;
        int birthyear, goal = DEFAULT_GOAL, avatarVersion;
        boolean loggedIn;
        byte[] avatar;
        long lastSportAt;
        final Map<String, String> bindings = new HashMap<>();
        final TreeMap<String, Map<String, Object>> sportDays = new TreeMap<>();
        final TreeMap<String, Map<String, Object>> sleepDays = new TreeMap<>();
        final Map<String, List<Map<String, String>>> records = new HashMap<>();
    }

    private ApiServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dataDir = new File(System.getProperty("band.server.data", "stubs/server/data"));
        loadData();
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ApiServerStandIn start(int port) throws IOException {
        ApiServerStandIn standIn = new ApiServerStandIn(port);
        standIn.server.start();
        System.out.println("[server] API server stand-in at " + standIn.baseUrl
                + " (data: " + standIn.dataDir.getAbsolutePath() + ")");
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Port from args[0], else -Dband.server.port, else 8080; runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("band.server.port", "8080"));
        start(port);
        new CountDownLatch(1).await();
    }

    // ---- data files ----

    private void loadData() throws IOException {
        weather = readJson("weather.json");
        versions = readJson("versions.json");
        wechat = readJson("wechat.json");
        phoneNumbers = readJson("phone-numbers.json");
        articles = readJson("articles.json");
        for (String list : new String[]{"focus", "discovery", "evaluation", "fun"}) {
            newsLists.put(list, readText("news/" + list + ".json"));
        }
        appMd5 = md5(new File(dataDir, versions.getAsJsonObject("app").get("file").getAsString()));
        for (Map.Entry<String, JsonElement> model : versions.getAsJsonObject("firmware").entrySet()) {
            firmwareMd5.put(model.getKey(), md5(new File(dataDir, model.getValue().getAsJsonObject().get("file").getAsString())));
        }
    }

    private String readText(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", baseUrl);
    }

    private JsonObject readJson(String name) throws IOException {
        return new JsonParser().parse(readText(name)).getAsJsonObject();
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, p, files);
            } else {
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("files/") || path.startsWith("avatar/")) {
                serveFile(exchange, path);
            } else if (path.equals("reventondc/inner/vrapi")) {
                String callback = p.containsKey("callback") ? p.get("callback") : "show";
                send(exchange, 200, "text/javascript", callback + "(" + gson.toJson(lookupNumber(p.get("number"))) + ")");
            } else if (path.startsWith("news/") && newsLists.containsKey(path.substring(5).replace(".json", ""))) {
                send(exchange, 200, "application/json", newsLists.get(path.substring(5).replace(".json", "")));
            } else {
                Object answer = answer(path, p, files);
                if (answer == null) {
                    send(exchange, 404, "application/json", gson.toJson(map("code", 404, "message", "not found: /" + path)));
                } else {
                    send(exchange, 200, "application/json", gson.toJson(answer));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", gson.toJson(map("code", 500, "message", String.valueOf(e))));
        }
    }

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "sms/sendcode":
                return smsCode(p.get("mobphone"));
            case "get-sms/forgot":
            case "get-sms/network":
                return smsCode(p.get("mobile"));
            case "member/login":
                return login(p);
            case "user/register/index":
                return register(p);
            case "user/forgot/password":
                return forgotPassword(p);
            case "member/modify":
                return modifyProfile(p);
            case "device/sports":
                return uploadSports(p);
            case "device/sleep":
                return uploadSleep(p);
            case "device/heartrate":
            case "device/bloodpressure":
            case "device/bloodoxygen":
                userByPhone(p.get("mobphone")).records.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                return map("code", 0, "message", "ok");
            case "app/upgrade":
                return appUpgrade(p.get("version"));
            case "health/weather":
                return weather(p.get("city"));
            case "cms/article/list":
                return articleList(p);
            case "iot/authorize":
                return map("code", 0, "qrticket", wechat.get("qrticket").getAsString());
            case "iot/upgrade":
                return firmwareUpgrade(p.get("version"));
            default:
                break;
        }
        // Everything below acts on the user the token stands for.
        if (!TOKEN_PATHS.contains(path)) {
            return null;
        }
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return map("code", TOKEN_INVALID, "message", "token invalid");
        }
        User user = userByToken(token);
        switch (path) {
            case "user/get/profile":
                return map("code", 0, "data", map("name", user.name, "sex", toInt(user.gender),
                        "height", toInt(user.tall), "weight", toInt(user.weight), "birthyear", user.birthyear,
                        "avatar", user.avatar == null ? "" : baseUrl + "avatar/" + user.id + ".png?v=" + user.avatarVersion));
            case "user/update/avatar":
                user.avatar = files.get("avatar");
                user.avatarVersion++;
                return map("code", 0, "message", "ok");
            case "user/update/password":
                return updatePassword(user, p);
            case "user/networks/index":
                return accountList(user);
            case "user/networks/connect":
                return connectAccount(user, p);
            case "health/setting/get":
                return map("code", 0, "message", "ok", "setting", map("target", user.goal));
            case "health/setting/update":
                user.goal = Integer.parseInt(p.get("target"));
                return map("code", 0, "message", "ok", "setting", map("target", user.goal));
            case "health/sync/last-month":
                return lastMonth(user, "2".equals(p.get("type")) ? user.sleepDays : user.sportDays);
            case "health/achievement/my":
                return map("code", 0, "achievement", achievements(user));
            case "iot/wechat-connect":
                return map("code", 0, "qrticket", wechat.get("qrticket").getAsString());
            case "iot/report/connected":
                return map("code", 0, "upgrade", newerFirmware(p.get("ver")) != null ? 1 : 0);
            default:
                return null;
        }
    }

    // ---- sign-in ----

    private Object smsCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return map("code", 1, "data", map("status", 0, "msg", "手机号码格式不正确"));
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return map("code", 0, "data", map("status", 1, "msg", "验证码已发送"));
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && phone != null && code.equals(smsCodes.get(phone));
    }

    private Object login(Map<String, String> p) {
        String phone = p.get("mobphone");
        if (!codeMatches(phone, p.get("verify"))) {
            return map("data", map("status", 0, "msg", "验证码错误"));
        }
        User user = userByPhone(phone);
        boolean first = !user.loggedIn;
        user.loggedIn = true;
        return map("data", map("status", 1, "msg", "登录成功", "data", map("isnew", first ? 1 : 0,
                "mobphone", phone, "username", user.name, "gender", user.gender, "weight", user.weight,
                "tall", user.tall, "birthday", user.birthyear > 0 ? String.valueOf(user.birthyear) : "")));
    }

    private Object register(Map<String, String> p) {
        String phone = p.get("mobile");
        if (!codeMatches(phone, p.get("smscode"))) {
            return map("code", 1, "message", "验证码错误");
        }
        User user = userByPhone(phone);
        if (user.password != null) {
            return map("code", 1, "message", "该手机号已注册");
        }
        user.name = p.get("name");
        user.password = p.get("password");
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return map("code", 0, "message", "注册成功", "token", token, "userId", String.valueOf(user.id));
    }

    private Object forgotPassword(Map<String, String> p) {
        String phone = p.get("mobile");
        if (!codeMatches(phone, p.get("smscode"))) {
            return map("code", 1, "message", "验证码错误");
        }
        userByPhone(phone).password = p.get("password");
        return map("code", 0, "message", "密码已重置");
    }

    private Object updatePassword(User user, Map<String, String> p) {
        if (user.password != null && !user.password.equals(p.get("current_password"))) {
            return map("code", 1, "errors", map("current_password", "当前密码错误"));
        }
        user.password = p.get("new_password");
        return map("code", 0, "message", "ok");
    }

    private Object accountList(User user) {
        String mobile = user.bindings.containsKey("mobile") ? user.bindings.get("mobile") : user.phone;
        Map<String, Object> data = map("mobile", mobile.isEmpty() ? 0 : 1, "qq", bound(user, "qq"),
                "wechat_app", bound(user, "wechat_app"), "weibo", bound(user, "weibo"), "wechat_mp", bound(user, "wechat_mp"));
        Map<String, Object> name = map("mobile", mobile, "qq", user.bindings.get("qq"),
                "wechat_app", user.bindings.get("wechat_app"), "weibo", user.bindings.get("weibo"));
        return map("code", 0, "data", data, "name", name);
    }

    private static int bound(User user, String kind) {
        return user.bindings.containsKey(kind) ? 1 : 0;
    }

    private Object connectAccount(User user, Map<String, String> p) {
        String client = p.get("authclient");
        if ("mobile".equals(client)) {
            if (!codeMatches(p.get("params[mobile]"), p.get("params[smscode]"))) {
                return map("code", 1, "message", "验证码错误");
            }
            user.bindings.put("mobile", p.get("params[mobile]"));
            user.password = p.get("params[password]");
        } else if ("qq".equals(client) || "weixin".equals(client) || "weibo".equals(client)) {
            user.bindings.put("weixin".equals(client) ? "wechat_app" : client, p.get("params[openid]"));
        } else {
            return map("code", 1, "message", "不支持的账号类型");
        }
        return map("code", 0, "message", "绑定成功");
    }

    // ---- users ----

    private User userByPhone(String phone) {
        phone = phone == null ? "" : phone;
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = usersById.size() + 1;
            user.phone = phone;
            usersByPhone.put(phone, user);
            usersById.put(user.id, user);
        }
        if (!phone.isEmpty()) {
            lastPhone = phone;
        }
        return user;
    }

    /** A token issued at registration is that user's; any other token stands for the last phone. */
    private User userByToken(String token) {
        User user = usersByToken.get(token);
        return user != null ? user : userByPhone(lastPhone);
    }

    private Object modifyProfile(Map<String, String> p) {
        User user = userByPhone(p.get("mobphone"));
        user.name = p.containsKey("truename") ? p.get("truename") : user.name;
        user.gender = p.containsKey("gender") ? p.get("gender") : user.gender;
        user.weight = p.containsKey("weight") ? p.get("weight") : user.weight;
        user.tall = p.containsKey("tall") ? p.get("tall") : user.tall;
        if (p.containsKey("age")) {
            user.birthyear = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(p.get("age"));
        }
        return map("data", map("status", 1, "msg", "修改成功"));
    }

    // ---- uploads and what is computed from them ----

    private Object uploadSports(Map<String, String> p) {
        User user = userByPhone(p.get("mobphone"));
        Date now = new Date();
        user.lastSportAt = now.getTime() / 1000;
        // The app sends the day's running totals: the day's last upload stands.
        user.sportDays.put(day(now), map("date", day(now), "updated_at", new SimpleDateFormat("HH:mm").format(now),
                "step", (int) Double.parseDouble(p.get("actualsteps")),
                "calorie", (int) Double.parseDouble(p.get("energy")),
                "metre", Math.round(Double.parseDouble(p.get("mileage")) * 1000),
                "target", (int) Double.parseDouble(p.get("targetsteps"))));
        return map("code", 0, "message", "ok");
    }

    private Object uploadSleep(Map<String, String> p) {
        User user = userByPhone(p.get("mobphone"));
        Date now = new Date();
        user.sleepDays.put(day(now), map("date", day(now), "updated_at", new SimpleDateFormat("HH:mm").format(now),
                "deep", Double.parseDouble(p.get("deepsleep")), "shallow", Double.parseDouble(p.get("lightsleep"))));
        return map("code", 0, "message", "ok");
    }

    private Object lastMonth(User user, TreeMap<String, Map<String, Object>> days) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -30);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> record : days.tailMap(day(from.getTime())).values()) {
            Map<String, Object> entry = new LinkedHashMap<>(record);
            entry.remove("target");
            data.add(entry);
        }
        return map("code", 0, "data", data);
    }

    private List<Object> achievements(User user) {
        List<Object> list = new ArrayList<>();
        if (user.sportDays.isEmpty()) {
            return list;
        }
        int bestSteps = 0, goalDays = 0;
        long metres = 0;
        for (Map<String, Object> d : user.sportDays.values()) {
            int steps = (Integer) d.get("step");
            bestSteps = Math.max(bestSteps, steps);
            metres += (Long) d.get("metre");
            goalDays += steps >= (Integer) d.get("target") ? 1 : 0;
        }
        list.add(achievement(user, 1, bestSteps, new int[]{5000, 10000, 20000, 30000, 50000}, "最高步数", "步"));
        list.add(achievement(user, 2, (int) metres, new int[]{10000, 50000, 100000, 500000, 1000000}, "累计里程", "米"));
        list.add(achievement(user, 4, goalDays, new int[]{1, 7, 30, 100, 365}, "达标天数", "天"));
        return list;
    }

    /** value is the number of levels reached, value2 the present value, text2 the next level. */
    private Map<String, Object> achievement(User user, int type, int present, int[] levels, String what, String unit) {
        int grade = 0;
        while (grade < levels.length && present >= levels[grade]) {
            grade++;
        }
        String next = grade < levels.length ? "下一目标 " + levels[grade] + unit : "已达最高等级";
        return map("id", type, "type", type, "value", grade, "value2", present,
                "text", what + " " + present + unit, "text2", next, "created_at", user.lastSportAt);
    }

    // ---- from the data files ----

    /**
     * The model code: the first two letters of the version's second "-" segment, as BandTypes reads
     * it ("NM" for "MY-NM-V1.4.8" and the English-band hint's "MOY-NM-1.0.0", "NF" for "CT-NF01-V1.5.2").
     */
    private String model(String version) {
        String[] parts = version == null ? new String[0] : version.split("-");
        return parts.length > 1 && parts[1].length() > 1 ? parts[1].substring(0, 2) : "";
    }

    /** The firmware of the version's own model when newer than it, else null. */
    private JsonObject newerFirmware(String version) {
        JsonObject fw = versions.getAsJsonObject("firmware").getAsJsonObject(model(version));
        return fw != null && isNewer(fw.get("version").getAsString(), version) ? fw : null;
    }

    private Object appUpgrade(String version) {
        JsonObject app = versions.getAsJsonObject("app");
        if (version != null && !isNewer(app.get("version").getAsString(), version)) {
            return map("code", ALREADY_NEWEST, "message", "已是最新版本");
        }
        return map("code", 0, "version", app.get("version").getAsString(), "url", baseUrl + "files/" + app.get("file").getAsString(),
                "md5", appMd5, "log", app.get("log").getAsString());
    }

    private Object firmwareUpgrade(String version) {
        JsonObject fw = newerFirmware(version);
        if (fw == null) {
            return map("code", ALREADY_NEWEST, "message", "已是最新版本");
        }
        return map("code", 0, "version", fw.get("version").getAsString(), "url", baseUrl + "files/" + fw.get("file").getAsString(),
                "md5", firmwareMd5.get(model(version)), "log", fw.get("log").getAsString(), "type", fw.get("type").getAsInt());
    }

    /**
     * Compares the digit runs of the last "-" segment, so "XX-NF01-V1.5.2" is newer than
     * "XX-NF01-V1.4.9" and app version code "3" newer than "2".
     */
    private static boolean isNewer(String newest, String current) {
        List<Integer> a = digits(newest), b = digits(current);
        for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
            int x = i < a.size() ? a.get(i) : 0, y = i < b.size() ? b.get(i) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static List<Integer> digits(String version) {
        List<Integer> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(version.substring(version.lastIndexOf('-') + 1));
        while (m.find()) {
            list.add(Integer.valueOf(m.group()));
        }
        return list;
    }

    private Object weather(String city) {
        String wanted = normalCity(city);
        for (JsonElement e : weather.getAsJsonArray("cities")) {
            JsonObject entry = e.getAsJsonObject();
            for (JsonElement name : entry.getAsJsonArray("names")) {
                if (normalCity(name.getAsString()).equals(wanted)) {
                    return map("code", 0, "weather", map("sk", entry.get("sk"), "today", entry.get("today"), "future", entry.get("future")));
                }
            }
        }
        return map("code", 1, "message", "没有该城市的天气: " + city);
    }

    private static String normalCity(String city) {
        return city == null ? "" : city.trim().toLowerCase().replaceFirst("(市|\\s+city)$", "");
    }

    private Object articleList(Map<String, String> p) {
        JsonArray all = articles.getAsJsonArray("list");
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 10;
        // pages count from 0, as the app asks for them (DiscoverDetailActivity starts at page 0)
        int page = p.containsKey("page") ? Math.max(0, Integer.parseInt(p.get("page"))) : 0;
        List<JsonElement> list = new ArrayList<>();
        for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
            list.add(all.get(i));
        }
        return map("code", 0, "list", list);
    }

    private Object lookupNumber(String number) {
        JsonElement info = number == null ? null : phoneNumbers.getAsJsonObject("numbers").get(number.replaceAll("\\D", ""));
        return info == null ? map("errorCode", 1, "numInfo", "") : map("errorCode", 0, "numInfo", info.getAsString());
    }

    // ---- HTTP plumbing ----

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("avatar/")) {
            User user = usersById.get(toInt(path.substring(7).replace(".png", "")));
            bytes = user == null ? null : user.avatar;
        } else {
            File file = new File(dataDir, path.substring(6)).getCanonicalFile();
            if (file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) && file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            }
        }
        if (bytes == null) {
            send(exchange, 404, "application/json", gson.toJson(map("code", 404, "message", "not found: /" + path)));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Text parts go into values, parts with a filename into files (by part name). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> values, Map<String, byte[]> files) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 keeps every byte as one char, so binary parts survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                values.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
