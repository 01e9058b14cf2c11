// Stand-in for the app's news-portal HTTP server, used by the tests and the start command.
package com.edu.samaj.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server that answers the calls of ApiInterface under /apiclass/ from a JSON data
 * file, serves the files in the "files" folder next to it under /files/, and keeps the state the
 * app writes (OTPs, users, FCM tokens, suggestions) in memory.
 */
public final class NewsPortalServer {

    private static final int PAGE_SIZE = 10;
    private static final int HOME_SECTION_SIZE = 5;
    private static final int RELATED_SIZE = 5;
    private static final DateTimeFormatter NEWS_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path filesDir;
    private final Path uploadDir;
    private final JsonObject data;
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final List<JsonObject> news = new ArrayList<>(); // newest first

    // State written by the app.
    private final Map<String, String> otps = new LinkedHashMap<>();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, String> fcmTokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> suggestions = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> requestFields = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private NewsPortalServer(int port, Path dataJson) throws IOException {
        data = JsonParser.parseString(Files.readString(dataJson, StandardCharsets.UTF_8)).getAsJsonObject();
        Path parent = dataJson.toAbsolutePath().getParent();
        filesDir = parent.resolve("files");
        uploadDir = Files.createTempDirectory("newsportal-uploads");
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(str(c, "id"), c);
        }
        for (JsonElement e : data.getAsJsonArray("tags")) {
            tags.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : data.getAsJsonArray("news")) {
            news.add(e.getAsJsonObject());
        }
        news.sort(Comparator.comparing((JsonObject n) -> LocalDateTime.parse(str(n, "date"), NEWS_DATE))
                .thenComparing(n -> str(n, "id")).reversed());
        for (JsonElement e : data.getAsJsonArray("users")) {
            Map<String, String> u = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                u.put(f.getKey(), f.getValue().getAsString());
            }
            users.add(u);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-portal-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static NewsPortalServer start(int port, Path dataJson) throws IOException {
        NewsPortalServer server = new NewsPortalServer(port, dataJson);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of the API, e.g. http://127.0.0.1:PORT/apiclass/ */
    public String baseUrl() {
        return rootUrl() + "apiclass/";
    }

    /** Base URL of the served files, e.g. http://127.0.0.1:PORT/files/ */
    public String filesUrl() {
        return rootUrl() + "files/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP sent to the phone, or null. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    /** All users (from the data file and registered), each with id, name, mobile, email, gender, usertoken. */
    public synchronized List<Map<String, String>> users() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> u : users) copy.add(new LinkedHashMap<>(u));
        return copy;
    }

    /** Stored FCM tokens: android_id to token. */
    public synchronized Map<String, String> fcmTokens() {
        return new LinkedHashMap<>(fcmTokens);
    }

    /** Stored suggestions: id, user_id, title, description, images (list of file names in uploadDir()). */
    public synchronized List<Map<String, Object>> suggestions() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> s : suggestions) {
            Map<String, Object> c = new LinkedHashMap<>(s);
            c.put("images", new ArrayList<>((List<?>) s.get("images")));
            copy.add(c);
        }
        return copy;
    }

    /** Folder where suggestion images are saved. */
    public Path uploadDir() {
        return uploadDir;
    }

    /** Log of API calls, e.g. "getepaper category=2&date=2026-12-18" (file parts as name=@filename). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The fields of each call made to the endpoint (e.g. "getcatenews"), oldest first. */
    public synchronized List<Map<String, String>> requestsTo(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            String path = requests.get(i).split(" ", 2)[0];
            if (path.equalsIgnoreCase(endpoint)) out.add(new LinkedHashMap<>(requestFields.get(i)));
        }
        return out;
    }

    public synchronized void clearRequests() {
        requests.clear();
        requestFields.clear();
    }

    /** Args: [port] [data.json path]; defaults 8080 and stubs/server/data.json. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path json = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        NewsPortalServer server = start(port, json);
        System.out.println("News portal stub listening, base URL " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Upload {
        final String field;
        final String fileName;
        final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apiclass/")) {
                handleApi(ex, path.substring("/apiclass/".length()).replaceAll("/+$", ""));
            } else if (path.startsWith("/files/")) {
                handleFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/news")) {
                handleNewsPage(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String endpoint) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        List<Upload> uploads = new ArrayList<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                readMultipart(in, type, fields, uploads);
            } else {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), fields);
            }
        }
        Object answer;
        synchronized (this) {
            log(endpoint, fields, uploads);
            answer = answer(endpoint, fields, uploads);
        }
        if (answer == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    GSON.toJson(failure("Unknown endpoint " + endpoint)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFile(HttpExchange ex, String name) throws IOException {
        Path file = filesDir.resolve(name);
        if (!SAFE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    /** The page behind newsurl (the shared link): a plain HTML view of the item. */
    private void handleNewsPage(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        JsonObject n = findNews(q.get("nid"));
        if (n == null) {
            send(ex, 404, "text/plain; charset=utf-8", "No such news".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><title>" + str(n, "title") + "</title></head><body><h1>" + str(n, "title")
                + "</h1>" + body(n) + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(InputStream in, String contentType, Map<String, String> fields,
                                      List<Upload> uploads) throws IOException {
        MediaType mediaType = MediaType.parse(contentType);
        String boundary = mediaType == null ? null : mediaType.parameter("boundary");
        if (boundary == null) throw new IOException("multipart body without boundary");
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(in)), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                try (MultipartReader.Part p = part) {
                    String disposition = p.headers().get("Content-Disposition");
                    String name = dispositionParam(disposition, "name");
                    String fileName = dispositionParam(disposition, "filename");
                    byte[] bytes = p.body().readByteArray();
                    if (name == null) continue;
                    if (fileName != null) {
                        uploads.add(new Upload(name, fileName, bytes));
                    } else {
                        fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    private static String dispositionParam(String disposition, String param) {
        if (disposition == null) return null;
        Matcher m = Pattern.compile("(?:^|;)\\s*" + param + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(disposition);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private void log(String endpoint, Map<String, String> fields, List<Upload> uploads) {
        Map<String, String> all = new LinkedHashMap<>(fields);
        for (Upload u : uploads) all.put(u.field, "@" + u.fileName);
        StringBuilder line = new StringBuilder(endpoint);
        String sep = " ";
        for (Map.Entry<String, String> e : all.entrySet()) {
            line.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        requests.add(line.toString());
        requestFields.add(all);
    }

    // ---------------------------------------------------------------- endpoints

    /** Returns the answer object for the endpoint, or null if the endpoint is unknown. */
    private Object answer(String endpoint, Map<String, String> f, List<Upload> uploads) throws IOException {
        switch (endpoint.toLowerCase(Locale.ROOT)) {
            case "sendotp": return sendOtp(f);
            case "registeruser": return registerUser(f);
            case "sendfcmtoken": return sendFcmToken(f);
            case "privacypolicy": return privacyPolicy();
            case "checkuserexists": return checkUserExists(f);
            case "getpopupad": return popupAd();
            case "getnewsdetailpopup": return newsDetailPopup();
            case "fourads": return fourAds();
            case "getlogo": return logo();
            case "livetvurl": return liveTv();
            case "gethomenews": return homeNews();
            case "getcatesubcate": return categoryTree();
            case "gettaglist": return tagList();
            case "getepaper": return epaper(f);
            case "getminislider": return miniSlider();
            case "getepapercategory": return epaperCategories();
            case "getcatenews": return categoryNews(f);
            case "getsubcatenews": return subCategoryNews(f);
            case "getimportantnews": return importantNews(f);
            case "gettagnews": return tagNews(f);
            case "getnewsdata": return newsDetail(f);
            case "getnotificationlist": return notifications();
            case "newssuggestion": return newsSuggestion(f, uploads);
            default: return null;
        }
    }

    private Map<String, Object> sendOtp(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim();
        if (!phone.matches("\\d{6,15}")) return failure("Please enter a valid phone number");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(phone, otp);
        Map<String, Object> m = ok("OTP sent to " + phone);
        m.put("otp", otp);
        return m;
    }

    private Map<String, Object> checkUserExists(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return failure("phone is required");
        Map<String, String> user = userByPhone(phone);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userExists", user != null ? "true" : "false");
        m.put("status", "ok");
        m.put("message", user != null ? "User found" : "User not registered");
        if (user != null) {
            if (!f.getOrDefault("usertoken", "").isEmpty()) user.put("usertoken", f.get("usertoken"));
            m.put("data", login(user));
        }
        return m;
    }

    private Map<String, Object> registerUser(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim();
        String name = f.getOrDefault("name", "").trim();
        if (phone.isEmpty() || name.isEmpty()) return failure("phone and name are required");
        Map<String, String> user = userByPhone(phone);
        if (user == null) {
            int max = 0;
            for (Map<String, String> u : users) max = Math.max(max, Integer.parseInt(u.get("id")));
            user = new LinkedHashMap<>();
            user.put("id", String.valueOf(max + 1));
            users.add(user);
        }
        user.put("name", name);
        user.put("mobile", phone);
        user.put("email", f.getOrDefault("email", ""));
        user.put("gender", f.getOrDefault("gender", ""));
        user.put("usertoken", f.getOrDefault("usertoken", ""));
        Map<String, Object> m = ok("Registered successfully");
        m.put("data", login(user));
        return m;
    }

    private Map<String, Object> sendFcmToken(Map<String, String> f) {
        String token = f.getOrDefault("token", "").trim();
        String androidId = f.getOrDefault("android_id", "").trim();
        Map<String, Object> m = new LinkedHashMap<>();
        if (token.isEmpty() || androidId.isEmpty()) {
            m.put("message", "token and android_id are required");
        } else {
            fcmTokens.put(androidId, token);
            m.put("message", "ok");
        }
        return m;
    }

    private Map<String, Object> newsSuggestion(Map<String, String> f, List<Upload> uploads) throws IOException {
        String userId = f.getOrDefault("user_id", "").trim();
        String title = f.getOrDefault("title", "").trim();
        String description = f.getOrDefault("description", "").trim();
        if (userId.isEmpty() || title.isEmpty() || description.isEmpty()) {
            return failure("user_id, title and description are required");
        }
        boolean known = false;
        for (Map<String, String> u : users) known |= u.get("id").equals(userId);
        if (!known) return failure("Unknown user");
        int id = suggestions.size() + 1;
        List<String> images = new ArrayList<>();
        for (Upload u : uploads) {
            String ext = u.fileName.contains(".") ? u.fileName.substring(u.fileName.lastIndexOf('.')) : "";
            if (!SAFE_NAME.matcher(ext).matches()) ext = "";
            String saved = "suggestion" + id + "_" + u.field.replaceAll("[^A-Za-z0-9]", "") + ext;
            Files.write(uploadDir.resolve(saved), u.bytes);
            images.add(saved);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", String.valueOf(id));
        s.put("user_id", userId);
        s.put("title", title);
        s.put("description", description);
        s.put("images", images);
        suggestions.add(s);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Submitted");
        m.put("status", "ok");
        return m;
    }

    private Map<String, Object> privacyPolicy() {
        JsonObject p = data.getAsJsonObject("privacy");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("privacy_policy", str(p, "privacy_policy"));
        m.put("about_us", str(p, "about_us"));
        m.put("terms_and_conditions", str(p, "terms_and_conditions"));
        return m;
    }

    private Map<String, Object> popupAd() {
        JsonObject p = data.getAsJsonObject("popup_ad");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Popup ad");
        m.put("popup", fileUrl(str(p, "image")));
        m.put("link", str(p, "link"));
        m.put("mobile", str(p, "mobile"));
        m.put("status", "ok");
        return m;
    }

    private Map<String, Object> newsDetailPopup() {
        JsonObject p = data.getAsJsonObject("detail_popup_ad");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "News detail popup ad");
        m.put("ad", fileUrl(str(p, "image")));
        m.put("mobile", str(p, "mobile"));
        m.put("url", str(p, "url"));
        m.put("status", "ok");
        return m;
    }

    private Map<String, Object> fourAds() {
        JsonObject ads = data.getAsJsonObject("four_ads");
        Map<String, Object> m = ok("Ads");
        for (String slot : new String[]{"ad1", "ad2", "ad3", "ad4", "top_ad", "middle_ad", "footer_ad", "heading_ad"}) {
            JsonObject a = ads.has(slot) ? ads.getAsJsonObject(slot) : new JsonObject();
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("status", "ok");
            ad.put("mobile", str(a, "mobile"));
            ad.put("title", str(a, "title"));
            ad.put("url", str(a, "url"));
            ad.put("ad", fileUrl(str(a, "image")));
            m.put(slot, ad);
        }
        return m;
    }

    private Map<String, Object> logo() {
        JsonObject l = data.getAsJsonObject("logo");
        Map<String, Object> m = ok("Logo");
        m.put("dayLogoURL", fileUrl(str(l, "day")));
        m.put("nightLogoURL", fileUrl(str(l, "night")));
        return m;
    }

    private Map<String, Object> liveTv() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        m.put("liveTvURL", data.get("live_tv_url").getAsString());
        return m;
    }

    private Map<String, Object> miniSlider() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("mini_slider")) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("image", fileUrl(str(e.getAsJsonObject(), "image")));
            s.put("link", str(e.getAsJsonObject(), "link"));
            list.add(s);
        }
        Map<String, Object> m = ok("Mini slider");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> tagList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> t : tags.entrySet()) list.add(tag(t.getKey()));
        Map<String, Object> m = ok("Tags");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> categoryTree() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            List<Map<String, Object>> subs = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("subcategories")) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("sub_cate_id", str(e.getAsJsonObject(), "id"));
                s.put("subcategory_name", str(e.getAsJsonObject(), "name"));
                subs.add(s);
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("cate_id", str(c, "id"));
            p.put("cate_name", str(c, "name"));
            p.put("is_child", subs.isEmpty() ? "no" : "yes");
            p.put("subcategory", subs);
            list.add(p);
        }
        Map<String, Object> m = ok("Categories");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> epaperCategories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("epaper_categories")) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", str(e.getAsJsonObject(), "id"));
            c.put("category", str(e.getAsJsonObject(), "name"));
            list.add(c);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "E-paper categories");
        m.put("status", "ok");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> epaper(Map<String, String> f) {
        String category = f.getOrDefault("category", "").trim();
        String date = f.getOrDefault("date", "").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("epapers")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "category").equals(category) && str(p, "date").equals(date)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", str(p, "id"));
                item.put("category", str(p, "category"));
                item.put("epaper", fileUrl(str(p, "file")));
                list.add(item);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", list.isEmpty() ? "No e-paper for this date" : "E-paper");
        m.put("status", "ok");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> notifications() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notifications")) all.add(e.getAsJsonObject());
        all.sort(Comparator.comparing((JsonObject n) -> str(n, "time")).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject n : all) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", str(n, "title"));
            item.put("message", str(n, "message"));
            item.put("time", str(n, "time"));
            item.put("image", fileUrl(str(n, "image")));
            item.put("type", str(n, "type"));
            item.put("nid", str(n, "nid"));
            list.add(item);
        }
        Map<String, Object> m = ok("Notifications");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> homeNews() {
        JsonObject b = data.getAsJsonObject("breaking_news");
        Map<String, Object> breaking = new LinkedHashMap<>();
        breaking.put("id", str(b, "id"));
        breaking.put("ad", fileUrl(str(b, "ad")));
        List<Map<String, Object>> slider = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("home_slider")) {
            JsonObject s = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(s, "id"));
            item.put("slider", fileUrl(str(s, "image")));
            item.put("mobile", str(s, "mobile"));
            item.put("url", str(s, "url"));
            slider.add(item);
        }
        List<Map<String, Object>> sections = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            List<JsonObject> items = newsOfCategory(str(c, "id"), "0");
            if (items.isEmpty()) continue;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("cate_name", str(c, "name"));
            s.put("cate_id", str(c, "id"));
            s.put("is_horizontal", str(c, "is_horizontal"));
            s.put("news", listItems(items.subList(0, Math.min(HOME_SECTION_SIZE, items.size())), false));
            s.put("isADTYpe", false);
            sections.add(s);
        }
        List<JsonObject> important = importantList();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Home news");
        m.put("status", "ok");
        m.put("breakingNews", breaking);
        m.put("slider", slider);
        m.put("data", sections);
        m.put("important", listItems(important.subList(0, Math.min(PAGE_SIZE, important.size())), false));
        return m;
    }

    private Map<String, Object> categoryNews(Map<String, String> f) {
        String catId = f.getOrDefault("cat_id", "").trim();
        if (!categories.containsKey(catId)) return failure("Category not found");
        return pageAnswer(newsOfCategory(catId, "0"), f.get("page"), slider(categories.get(catId)));
    }

    private Map<String, Object> subCategoryNews(Map<String, String> f) {
        String catId = f.getOrDefault("cat_id", "").trim();
        String subId = f.getOrDefault("subcat_id", "").trim();
        JsonObject c = categories.get(catId);
        if (c == null) return failure("Category not found");
        // The category's own entry under its subcategories carries the category's id: the whole category.
        if (subId.equals(catId)) subId = "0";
        boolean known = subId.equals("0");
        for (JsonElement e : c.getAsJsonArray("subcategories")) known |= str(e.getAsJsonObject(), "id").equals(subId);
        if (!known) return failure("Subcategory not found");
        return pageAnswer(newsOfCategory(catId, subId), f.get("page"), slider(c));
    }

    private Map<String, Object> tagNews(Map<String, String> f) {
        String tagId = f.getOrDefault("tag_id", "").trim();
        if (!tags.containsKey(tagId)) return failure("Tag not found");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject n : news) {
            for (JsonElement t : n.getAsJsonArray("tags")) {
                if (t.getAsString().equals(tagId)) {
                    items.add(n);
                    break;
                }
            }
        }
        return pageAnswer(items, f.get("page"), new ArrayList<>());
    }

    private Map<String, Object> importantNews(Map<String, String> f) {
        return pageAnswer(importantList(), f.get("page"), null);
    }

    private Map<String, Object> newsDetail(Map<String, String> f) {
        JsonObject n = findNews(f.getOrDefault("nid", "").trim());
        if (n == null) return failure("News not found");
        String catId = str(n, "category");
        List<JsonObject> sameCategory = newsOfCategory(catId, "0");
        int at = sameCategory.indexOf(n);
        String next = at >= 0 && at + 1 < sameCategory.size() ? str(sameCategory.get(at + 1), "id") : "";
        List<JsonObject> related = new ArrayList<>(sameCategory);
        related.remove(n);
        List<Map<String, Object>> tagList = new ArrayList<>();
        for (JsonElement t : n.getAsJsonArray("tags")) {
            if (tags.containsKey(t.getAsString())) tagList.add(tag(t.getAsString()));
        }
        JsonArray images = n.getAsJsonArray("images");
        JsonObject c = categories.get(catId);
        Map<String, Object> m = ok("News detail");
        m.put("imageurl", filesUrl());
        m.put("nid", str(n, "id"));
        m.put("news_heading", str(n, "title"));
        m.put("category_name", c == null ? "" : str(c, "name"));
        m.put("news_description", body(n));
        m.put("nexnewstid", next);
        m.put("video_url", str(n, "video"));
        m.put("author_name", str(n, "author"));
        m.put("author_image", str(n, "author_image"));
        m.put("news_date", str(n, "date"));
        m.put("news_image", images.size() > 0 ? images.get(0).getAsString() : "");
        m.put("news_image1", images.size() > 1 ? images.get(1).getAsString() : "");
        m.put("news_image2", images.size() > 2 ? images.get(2).getAsString() : "");
        m.put("news_image3", images.size() > 3 ? images.get(3).getAsString() : "");
        m.put("newsurl", rootUrl() + "news?nid=" + str(n, "id"));
        m.put("tags", tagList);
        m.put("related", listItems(related.subList(0, Math.min(RELATED_SIZE, related.size())), true));
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** A page of a list answer; slider is left out when null (important news has none). */
    private Map<String, Object> pageAnswer(List<JsonObject> all, String pageParam, List<Map<String, Object>> slider) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam == null ? "1" : pageParam.trim()));
        } catch (NumberFormatException ignored) {
            // a bad page number reads as page 1
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        List<Map<String, Object>> items = listItems(all.subList(from, to), false);
        Map<String, Object> m = ok(items.isEmpty() ? "No news found" : "News list");
        m.put("count", items.size());
        if (slider != null) m.put("slider", slider);
        m.put("data", items);
        return m;
    }

    /** Newest first; subId "0" means the whole category. */
    private List<JsonObject> newsOfCategory(String catId, String subId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) {
            if (str(n, "category").equals(catId) && (subId.equals("0") || str(n, "subcategory").equals(subId))) {
                out.add(n);
            }
        }
        return out;
    }

    private List<JsonObject> importantList() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) {
            if (n.has("important") && n.get("important").getAsBoolean()) out.add(n);
        }
        return out;
    }

    private JsonObject findNews(String nid) {
        for (JsonObject n : news) {
            if (str(n, "id").equals(nid)) return n;
        }
        return null;
    }

    /**
     * List rows (CategoryNewsBodyResponseModel). The list screens load news_image as it is, so it
     * is a full URL there; related news in the detail answer is prefixed with imageurl by the app,
     * so there it is only the file name.
     */
    private List<Map<String, Object>> listItems(List<JsonObject> items, boolean fileNameOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject n : items) {
            JsonArray images = n.getAsJsonArray("images");
            String image = images.size() > 0 ? images.get(0).getAsString() : "";
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("news_heading", str(n, "title"));
            row.put("author_name", str(n, "author"));
            row.put("news_image", fileNameOnly ? image : fileUrl(image));
            row.put("nid", str(n, "id"));
            row.put("news_date", str(n, "date"));
            row.put("video_url", str(n, "video"));
            out.add(row);
        }
        return out;
    }

    private List<Map<String, Object>> slider(JsonObject category) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : category.getAsJsonArray("slider")) {
            JsonObject s = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(s, "id"));
            item.put("slider", fileUrl(str(s, "image")));
            item.put("mobile", str(s, "mobile"));
            item.put("website", str(s, "website"));
            out.add(item);
        }
        return out;
    }

    private Map<String, Object> tag(String id) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("name", tags.get(id));
        return t;
    }

    private String body(JsonObject n) {
        return str(n, "body").replace("{files}", filesUrl());
    }

    private Map<String, String> userByPhone(String phone) {
        for (Map<String, String> u : users) {
            if (phone.equals(u.get("mobile"))) return u;
        }
        return null;
    }

    private static Map<String, Object> login(Map<String, String> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "mobile", "email", "gender"}) m.put(k, user.getOrDefault(k, ""));
        return m;
    }

    /** A file name from the data as a URL on this server; blank stays blank, full URLs stay as they are. */
    private String fileUrl(String name) {
        if (name == null || name.isBlank()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        return filesUrl() + name;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "error");
        m.put("message", message);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
