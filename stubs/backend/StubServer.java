/*
 * Stand-in backend (package backend) for the app's server, which can't be had here: a small HTTP
 * server on the loopback interface (JDK com.sun.net.httpserver, Gson) that answers every endpoint
 * of app.network.ApiService. Requests are form posts (a few GETs, one multipart) and many share a
 * path, so it switches on path and the "method" field. Content is computed from catalog.json
 * (Catalog), media, images and pages are made by Media, and what a user changes is kept per user
 * (User) for the server's life. Sign-in and billing are plain stand-ins: an OTP is printed to the
 * log and only that OTP opens a session; packs are listed, an airtime payment is taken as in process
 * and its status check then reports it failed, and every voucher fails, so a user's subscription
 * status stays "5" (none). A failure answers a non-2xx status, which the app's callbacks treat as
 * an error. Start: StubServer.start(port) or main (port, default 8080).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static backend.Catalog.list;
import static backend.Catalog.page;
import static backend.Catalog.s;

/**
 * Each exchange goes through handle. read fills a Req from the query string, then from either the
 * URL-encoded body or the multipart parts. Paths under media/ and page/, and download/song, are
 * answered as raw bytes by file. Every other request runs through api while holding a lock on the
 * server object, so API requests change the user maps and id counters one at a time. api picks its
 * case by the key "path method", with agendas and most clm_subscription methods folded into
 * wildcard keys. It returns a map that handle completes with user_message, success_code and
 * api_name before writing it as JSON. A Fail becomes its own status, malformed JSON becomes a 400,
 * and any other runtime error becomes a plain-text 500.
 */
public class StubServer {

    /** Page size of the lists the app pages through with current_count. */
    private static final int PAGE = 10;
    /** Items shown per row of a dashboard, explore page or artist page. */
    private static final int ROW = 3;

    /** Every user by user_id. Test code may change a user's public fields. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /**
     * The mobile network's record of the line each device is connected on, by the device's
     * app_key: what lets get_msisdn identify a number without an OTP. Test code puts devices on it.
     */
    public final Map<String, String> networkLines = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Catalog catalog = new Catalog(users);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The app's version codes from catalog.json: a build below the minimum must update, one below
     * the latest may. Test code may change them, as a new release would.
     */
    public int minimumVersionCode = catalog.root.getAsJsonObject("app").get("minimum_version_code").getAsInt();
    public int latestVersionCode = catalog.root.getAsJsonObject("app").get("latest_version_code").getAsInt();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    private final AtomicInteger nextPlaylistId = new AtomicInteger(10000);
    private final AtomicInteger adTurn = new AtomicInteger();
    private HttpServer server;

    /** An answer other than 200: its HTTP status and user_message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path without the leading "/", fields (form, query, text parts) and file part. */
    private static final class Req {
        HttpExchange ex;
        String path;
        String method;
        String base;
        final Map<String, String> f = new HashMap<>();
        byte[] file;
        String fileType;

        String f(String key) {
            return f.getOrDefault(key, "");
        }

        int count() {
            try {
                return Math.max(0, Integer.parseInt(f("current_count").trim()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        long since() {
            try {
                return Long.parseLong(f("last_sync_time").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Starts a server on the loopback interface; port 0 takes a free port. */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last given for this number (any spelling: "+244 9..." or "2449..."), or null. */
    public String otpFor(String msisdn) {
        return otps.get(digits(msisdn));
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend listening at " + s.url());
        Thread.currentThread().join();
    }

    private static String digits(String msisdn) {
        return msisdn == null ? "" : msisdn.replaceAll("\\D", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if (r.path.startsWith("media/") || r.path.startsWith("page/") || r.path.equals("download/song")) {
                file(r);
                return;
            }
            Map<String, Object> m;
            int code = 200;
            try {
                synchronized (this) {
                    m = api(r);
                }
                m.putIfAbsent("user_message", "Success");
            } catch (Fail fail) {
                code = fail.code;
                m = new LinkedHashMap<>();
                m.put("user_message", fail.getMessage());
            } catch (JsonParseException e) {
                code = 400;
                m = new LinkedHashMap<>();
                m.put("user_message", "The data sent is not valid");
            }
            m.put("success_code", String.valueOf(code));
            m.put("api_name", r.method);
            send(ex, code, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            // The client went away before the answer was sent.
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
        parse(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), r.f);
        }
        r.method = r.f("method");
        return r;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
            if (head.contains("filename=")) {
                r.file = content;
                r.fileType = type.find() ? type.group(1) : "image/jpeg";
            } else if (name.find()) {
                r.f.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String disposition) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (disposition != null) {
            ex.getResponseHeaders().set("Content-Disposition", disposition);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod()) || body.length == 0;
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * The signed-in user the request names; a wrong or ended session is refused. Only the stream
     * sync is sent without session_id, so it needs a user with a live session only.
     */
    private User user(Req r) {
        User u = users.get(r.f("user_id"));
        String session = r.f.get("session_id");
        if (u == null || u.sessionId == null || (session == null ? !r.method.equals("sync_end_stream")
                : !session.equals(u.sessionId))) {
            throw new Fail(401, "Your session has ended, please sign in again");
        }
        return u;
    }

    private User optionalUser(Req r) {
        User u = users.get(r.f("user_id"));
        return u != null && u.sessionId != null && u.sessionId.equals(r.f("session_id")) ? u : null;
    }

    private JsonObject need(String id, String kind) {
        JsonObject o = catalog.get(id);
        if (o == null || !catalog.kind(id).equals(kind)) {
            throw new Fail(404, "Not found");
        }
        return o;
    }

    private Map<String, Object> api(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String key = r.path + " " + r.method;
        if (r.path.equals("agendas")) {
            key = "agendas *";
        } else if (r.path.equals("clm_subscription") && !r.method.equals("pay_with_airtime") && !r.method.equals("unsubscribe")) {
            key = "clm_subscription *";
        }
        switch (key) {
            // device, sign-in and profile
            case "registration/device_management device_registration": {
                int version;
                try {
                    version = Integer.parseInt(r.f("android_version_code").trim());
                } catch (NumberFormatException e) {
                    version = 0;
                }
                boolean mandatory = version < minimumVersionCode;
                boolean discretionary = !mandatory && version < latestVersionCode;
                m.put("is_mandatory_update", mandatory ? "1" : "0");
                m.put("is_discretionary_update", discretionary ? "1" : "0");
                m.put("download_url", r.base + s(catalog.root.getAsJsonObject("app"), "download_url"));
                if (mandatory || discretionary) {
                    m.put("user_message", mandatory ? "This version is no longer supported. Please update the app."
                            : "A new version of the app is available. Update now?");
                }
                break;
            }
            case "otp_management/otp otp_generate":
            case "otp_management/otp otp_regenerate":
                return generateOtp(r);
            case "otp_management/otp otp_validate": {
                String msisdn = digits(r.f("msisdn"));
                String otp = otps.get(msisdn);
                if (otp == null || !otp.equals(r.f("otp").trim())) {
                    throw new Fail(401, "The code is not valid");
                }
                otps.remove(msisdn);
                return signIn(msisdn, r);
            }
            case "login_management/login get_msisdn": {
                // The mobile network identifies the number of the line the device is connected on.
                String msisdn = digits(networkLines.get(r.f("app_key")));
                if (msisdn.isEmpty()) {
                    m.put("is_msisdn_verified", "0");
                    m.put("user_message", "The network did not identify your number");
                    return m;
                }
                return signIn(msisdn, r);
            }
            case "login_management/profile app_feature_list": {
                JsonObject features = catalog.root.getAsJsonObject("features").deepCopy();
                features.addProperty("tnc", r.base + "page/tnc");
                features.addProperty("help_center", r.base + "page/help");
                features.addProperty("about", r.base + "page/about");
                m.put("features", List.of(features));
                m.put("reports", catalog.root.get("reports"));
                m.put("languages", catalog.root.get("languages"));
                break;
            }
            case "login_management/profile get_user_profile":
                m.put("user_data", profile(user(r), r.base));
                break;
            case "login_management/profile update_profile": {
                User u = user(r);
                if (!r.f("user_name").trim().isEmpty()) {
                    u.userName = r.f("user_name").trim();
                }
                if (r.f.containsKey("email")) {
                    u.email = r.f("email").trim();
                }
                if (r.f("is_profile_pic_update").equals("1") && r.file != null && r.file.length > 0) {
                    u.profileImage = r.file;
                    u.profileImageType = r.fileType;
                    u.profileImageVersion++;
                }
                m.put("user_message", "Your profile was updated");
                m.put("user_data", profile(u, r.base));
                break;
            }
            case "login_management/profile update_language":
                user(r).langId = r.f("user_lang_id");
                break;
            case "login_management/profile update_notification_status":
                user(r).pushNotifyEnabled = r.f("push_notify_enabled").equals("1") ? "1" : "0";
                break;
            case "login_management/profile logout_user":
                user(r).sessionId = null;
                m.put("user_message", "You are signed out");
                break;

            // dashboards, categories, explore
            case "content/dashboard get_dashboard_data": {
                String type = r.f("content_type").isEmpty() ? "1" : r.f("content_type");
                List<Object> categories = new ArrayList<>();
                for (JsonObject c : catalog.all("categories")) {
                    if (s(c, "content_type").equals(type)) {
                        categories.add(catalog.section(c, c.has("playlists"), 0, ROW, r.base));
                    }
                }
                List<Object> banners = new ArrayList<>();
                for (JsonObject b : catalog.all("banners")) {
                    if (s(b, "content_type").equals(type)) {
                        Map<String, Object> v = catalog.view(s(b, "id"), r.base);
                        v.put("next_level_type", v.get("content_type"));
                        v.put("content_type", s(b, "type"));
                        banners.add(v);
                    }
                }
                m.put("categories", categories);
                m.put("promotional_contents", banners);
                m.put("subcategory_rendering_count", String.valueOf(ROW));
                break;
            }
            case "content/dashboard get_subcategory_data": {
                JsonObject c = catalog.get(r.f("category_id"));
                String kind = catalog.kind(r.f("category_id"));
                if (!kind.equals("categories") && !kind.equals("genres")) {
                    throw new Fail(404, "Category not found");
                }
                boolean playlists = r.f("is_playlist_cat").equals("1") || !c.has("albums");
                return catalog.section(c, playlists, r.count(), PAGE, r.base);
            }
            case "content/dashboard get_fixed_category": {
                List<Object> categories = new ArrayList<>();
                for (JsonObject c : catalog.all("fixed_categories")) {
                    categories.add(fixed(c, 0, r.base));
                }
                m.put("categories", categories);
                break;
            }
            case "explore_kisom_list get_playlist_list":
            case "explore_kisom_list get_artist_list": {
                String list = r.method.equals("get_artist_list") ? "artists" : "playlists";
                JsonObject c = catalog.all("fixed_categories").stream().filter(o -> s(o, "list").equals(list))
                        .findFirst().orElseThrow(() -> new Fail(404, "Category not found"));
                return fixed(c, r.count(), r.base);
            }
            case "explore_kisom_list get_category_data": {
                JsonObject g = need(r.f("category_id"), "genres");
                List<Object> sections = new ArrayList<>();
                if (!list(g, "albums").isEmpty()) {
                    sections.add(catalog.section(g, false, 0, ROW, r.base));
                }
                if (!list(g, "playlists").isEmpty()) {
                    Map<String, Object> p = catalog.section(g, true, 0, ROW, r.base);
                    p.put("category_name", s(g, "name") + " playlists");
                    sections.add(p);
                }
                // the artists of the genre's albums
                List<String> artists = list(g, "albums").stream().map(a -> s(catalog.get(a), "artist")).distinct()
                        .collect(Collectors.toList());
                if (!artists.isEmpty()) {
                    sections.add(catalog.section(s(g, "id"), s(g, "name") + " artists", s(g, "content_type"), "4",
                            artists, 0, ROW, r.base));
                }
                m.put("cat_data", sections);
                break;
            }
            case "content/explore_kisom explore_kisom": {
                List<Object> sections = new ArrayList<>();
                for (JsonObject e : catalog.all("explore")) {
                    sections.add(explore(s(e, "id"), s(e, "name"), r.base));
                }
                m.put("cat_data", sections);
                break;
            }

            // albums, playlists, content details
            case "content/songlist get_album_content": {
                String id = r.f("album_id");
                Map<String, Object> head = catalog.view(id, r.base);
                if (catalog.kind(id).equals("playlists") && s(catalog.get(id), "type").equals("2")) {
                    // a video playlist opens as an album: its title and description, no one artist
                    head.put("album_id", id);
                    head.put("album_name", head.get("content_title"));
                    head.put("album_description", head.get("playlist_description"));
                    head.put("artist_name", "");
                } else {
                    need(id, "albums");
                }
                return catalog.withContents(head, catalog.tracks(id), r.count(), PAGE, r.base);
            }
            case "content/songlist get_content_details": {
                String id = r.f("content_id");
                if (!catalog.kind(id).equals("songs") && !catalog.kind(id).equals("videos")) {
                    throw new Fail(404, "Content not found");
                }
                return catalog.view(id, r.base);
            }
            case "content/songlist get_top_playlist":
            case "content/songlist get_all_artist": {
                List<String> ids = catalog.ids(r.method.equals("get_all_artist") ? "artists" : "playlists");
                m.put("contents", catalog.views(ids, r.base));
                m.put("total_count", String.valueOf(ids.size()));
                m.put("current_count", String.valueOf(ids.size()));
                m.put("is_favorite", "0");
                break;
            }
            case "my_zone/playlist retrieve_song_playlist": {
                String id = r.f("playlist_id");
                if (catalog.kind(id).equals("playlists")) {
                    return catalog.withContents(catalog.view(id, r.base), catalog.tracks(id), r.count(), PAGE, r.base);
                }
                User.Playlist p = user(r).playlists.get(id);
                if (p == null || p.deleted) {
                    throw new Fail(404, "Playlist not found");
                }
                return catalog.withContents(catalog.playlist(id, p.title, "", p.contents, r.base, true),
                        p.contents, r.count(), PAGE, r.base);
            }
            case "my_zone/playlist retrieve_playlist": {
                List<User.Playlist> live = user(r).playlists.values().stream().filter(p -> !p.deleted)
                        .collect(Collectors.toList());
                if (r.f("is_sorted").equals("1")) {
                    live.sort((a, b) -> a.title.compareToIgnoreCase(b.title));
                }
                List<Object> contents = new ArrayList<>();
                for (User.Playlist p : page(live, r.count(), PAGE)) {
                    contents.add(catalog.playlist(p.id, p.title, "", p.contents, r.base, true));
                }
                m.put("contents", contents);
                m.put("total_count", String.valueOf(live.size()));
                m.put("current_count", String.valueOf(r.count() + contents.size()));
                break;
            }
            case "my_zone/playlist add_playlist_sync":
                return savePlaylists(user(r), r);
            case "my_zone/playlist get_playlist_sync_specific": {
                User u = user(r);
                List<Object> changed = new ArrayList<>();
                for (User.Playlist p : u.playlists.values()) {
                    if (p.changed > r.since()) {
                        Map<String, Object> v = new LinkedHashMap<>();
                        v.put("playlist_id", p.id);
                        v.put("playlist_title", p.title);
                        v.put("song_count", String.valueOf(p.contents.size()));
                        v.put("song_duration", String.valueOf(catalog.duration(p.contents)));
                        v.put("last_sync_time", String.valueOf(p.changed));
                        v.put("status", p.deleted ? "D" : "A");
                        v.put("contents", catalog.views(p.contents, r.base));
                        changed.add(v);
                    }
                }
                m.put("playlists", changed);
                m.put("total_count", String.valueOf(changed.size()));
                m.put("last_sync_time", String.valueOf(System.currentTimeMillis()));
                break;
            }

            // favourites (the user's collection)
            case "my_zone/favourite add_collection_sync": {
                User u = user(r);
                JsonObject data = gson.fromJson(r.f("collection_data"), JsonObject.class);
                if (data == null) {
                    throw new Fail(400, "collection_data is missing");
                }
                applyCollection(u, data.getAsJsonObject("add"), true);
                applyCollection(u, data.getAsJsonObject("remove"), false);
                m.put("user_message", "Your collection is saved");
                break;
            }
            case "my_zone/favourite retrieve_collection_sync": {
                User u = user(r);
                Map<String, Object> add = new LinkedHashMap<>();
                Map<String, Object> remove = new LinkedHashMap<>();
                String[][] keys = {{"audio", "1"}, {"video", "2"}, {"albums", "3"}, {"artists", "4"}, {"radio", "5"}, {"c_playlists", "6"}};
                for (String[] k : keys) {
                    add.put(k[0], catalog.views(User.idsOf(u.favourites, k[1], r.since()), r.base));
                    remove.put(k[0], User.idsOf(u.removedFavourites, k[1], r.since()));
                }
                m.put("add", add);
                m.put("remove", remove);
                m.put("last_sync_time", String.valueOf(System.currentTimeMillis()));
                break;
            }
            case "my_zone/favourite retrieve_collection_specific": {
                List<String> ids = User.idsOf(user(r).favourites, r.f("favourite_category_type"), -1);
                List<String> page = page(ids, r.count(), PAGE);
                m.put("contents", catalog.views(page, r.base));
                m.put("total_count", String.valueOf(ids.size()));
                m.put("current_count", String.valueOf(r.count() + page.size()));
                m.put("is_favorite", "1");
                break;
            }

            // radio and ads
            case "content/radio get_radio_list": {
                List<String> all = catalog.ids("radios");
                List<String> page = page(all, r.count(), PAGE);
                if (r.count() == 0) {
                    m.put("popular_radio", catalog.views(catalog.all("radios").stream().filter(o -> o.has("popular")
                            && o.get("popular").getAsBoolean()).map(o -> s(o, "id")).collect(Collectors.toList()), r.base));
                }
                m.put("all_radio", catalog.views(page, r.base));
                m.put("total_count", String.valueOf(all.size()));
                m.put("current_count", String.valueOf(r.count() + page.size()));
                break;
            }
            case "content/radio get_radio_contents": {
                String id = r.f("radio_id");
                JsonObject radio = need(id, "radios");
                m.putAll(catalog.view(id, r.base));
                m.put("contents", catalog.views(list(radio, "contents"), r.base));
                List<String> others = catalog.ids("radios");
                others.remove(id);
                m.put("also_like", catalog.views(others, r.base));
                m.put("ad_after_song", list(radio, "ads_after"));
                break;
            }
            case "content/ad get_ad_stream_details": {
                List<JsonObject> ads = catalog.all("ads");
                JsonObject ad = ads.get(Math.floorMod(adTurn.getAndIncrement(), ads.size()));
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("ad_id", s(ad, "id"));
                a.put("ad_type", "1");
                a.put("ad_title", s(ad, "title"));
                a.put("ad_description", s(ad, "description"));
                a.put("ad_content_url", r.base + "media/full/" + s(ad, "id") + ".wav");
                a.put("ad_thumbnail_url", r.base + "media/image/" + s(ad, "id") + ".png?s=240");
                a.put("ad_softlink_url", r.base + "page/ad/" + s(ad, "id"));
                m.put("ad", a);
                break;
            }
            case "content/ad ad_end_stream":
            case "stream app_end_stream": {
                User u = user(r);
                Map<String, Object> report = new LinkedHashMap<>(r.f);
                report.remove("method");
                report.put("received", System.currentTimeMillis());
                u.streams.add(report);
                break;
            }
            case "stream sync_end_stream": {
                User u = user(r);
                JsonElement data = gson.fromJson(r.f("stream_data"), JsonElement.class);
                if (data == null || !data.isJsonArray()) {
                    throw new Fail(400, "stream_data is missing");
                }
                for (JsonElement e : data.getAsJsonArray()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> report = gson.fromJson(e, LinkedHashMap.class);
                    u.streams.add(report);
                }
                // Unix seconds, as the app times its plays (epoch_time): it drops plays up to it
                m.put("last_sync_time", System.currentTimeMillis() / 1000);
                break;
            }

            // stream URLs (streamUrl)
            case "stream stream_song_web":
                need(r.f("content_id"), "songs");
                m.put("content_smil_file", streamUrl(r));
                break;
            case "stream stream_video":
                need(r.f("content_id"), "videos");
                m.put("content_url", streamUrl(r));
                m.put("preview_url", r.base + "media/preview/" + r.f("content_id") + ".wav");
                break;

            // search
            case "search search_suggestion":
                m.put("suggestions", catalog.suggestions(r.f("search_string"), 10));
                break;
            case "search search_all":
            case "search search_specific": {
                List<Object> categories = new ArrayList<>();
                for (JsonObject c : catalog.all("search_categories")) {
                    String type = s(c, "type");
                    if (r.method.equals("search_all") || type.equals(r.f("search_category"))) {
                        List<String> found = catalog.search(s(c, "list"), r.f("search_string"));
                        int from = r.method.equals("search_all") ? 0 : r.count();
                        categories.add(catalog.section(type, s(c, "name"), s(c, "list").equals("videos") ? "2" : "1",
                                type, "records", found, from, r.method.equals("search_all") ? 5 : PAGE, r.base));
                    }
                }
                m.put("categories", categories);
                break;
            }

            // artists and events
            case "artist get_artist_details": {
                String id = r.f("artist_id");
                need(id, "artists");
                m.put("artist_details", catalog.view(id, r.base));
                String[] tabs = {"Albums", "Songs", "Biography", "Agenda"};
                List<Object> categories = new ArrayList<>();
                for (int i = 0; i < tabs.length; i++) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("artist_category_id", String.valueOf(i + 1));
                    c.put("artist_category_name", tabs[i]);
                    if (i == 0) {
                        c.put("subcategories", List.of(artistSection(id, "1", 0, ROW, r.base)));
                    }
                    categories.add(c);
                }
                m.put("artist_categories", categories);
                m.put("album_rendering_limit", String.valueOf(ROW));
                m.put("song_rendering_limit", String.valueOf(ROW));
                break;
            }
            case "artist get_artists_category": {
                need(r.f("artist_id"), "artists");
                Map<String, Object> section = artistSection(r.f("artist_id"), r.f("category_id"), 0, ROW, r.base);
                m.put("artist_category_id", r.f("category_id"));
                m.put("artist_category_name", section.get("category_name"));
                m.put("subcategories", List.of(section));
                m.put("total_count", section.get("total_count"));
                m.put("current_count", section.get("current_count"));
                break;
            }
            case "artist get_artists_category_more":
                need(r.f("artist_id"), "artists");
                return artistSection(r.f("artist_id"), r.f("category_id"), r.count(), PAGE, r.base);
            case "artist get_agendas": {
                List<String> ids = catalog.all("events").stream()
                        .filter(e -> r.f("artist_id").isEmpty() || s(e, "artist").equals(r.f("artist_id")))
                        .map(e -> s(e, "id")).collect(Collectors.toList());
                List<String> page = page(ids, r.count(), PAGE);
                List<Object> types = new ArrayList<>();
                for (JsonObject t : catalog.all("agenda_types")) {
                    types.add(Map.of("agenda_id", s(t, "id"), "agenda_name", s(t, "name")));
                }
                m.put("agendas", catalog.views(page, r.base));
                m.put("agenda_cat", types);
                m.put("total_count", String.valueOf(ids.size()));
                m.put("current_count", String.valueOf(r.count() + page.size()));
                break;
            }
            case "agendas *":
                need(r.f("agenda_id"), "events");
                m.put("agendas", catalog.view(r.f("agenda_id"), r.base));
                break;

            // billing: packs are listed; an airtime payment is in process, then fails; vouchers fail
            case "subscription get_subscription_pack_info": {
                boolean free = r.f("has_free_subs").equals("1");
                List<Object> packs = new ArrayList<>();
                for (JsonObject p : catalog.all("packs")) {
                    if (p.get("free").getAsBoolean() == free) {
                        packs.add(pack(p));
                    }
                }
                User u = optionalUser(r);
                m.put("currency_placement", "1");
                m.put("current_pack_id", u == null ? "" : u.packId);
                m.put("pack_data", List.of(Map.of("type", free ? "2" : "1", "title", free ? "Free pack" : "Packs", "packs", packs)));
                break;
            }
            case "subscription get_user_subscription": {
                User u = user(r);
                List<Object> subscribed = new ArrayList<>();
                if (!u.subscriptionStatus.equals("5") && !u.packId.isEmpty()) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("pack_id", u.packId);
                    p.put("pack_name", u.packName);
                    p.put("pack_type", u.packType);
                    p.put("pack_purchase_type", u.packPurchaseType);
                    p.put("status", u.subscriptionStatus);
                    p.put("activation_date", u.activationDate);
                    p.put("expiry_date", u.expiryDate);
                    subscribed.add(p);
                }
                m.put("subscriber_arr", subscribed);
                break;
            }
            case "clm_subscription pay_with_airtime": {
                user(r);
                JsonObject p = need(r.f("pack_id"), "packs");
                // Airtime is charged later: the app follows the transaction with its status check.
                m.put("subscription_status", "4");
                m.put("price", s(p, "price"));
                m.put("validity", s(p, "validity"));
                m.put("user_message", "Your payment for " + s(p, "pack_name") + " is being processed");
                break;
            }
            case "voucher redeem_voucher_app":
                user(r);
                m.put("subscription_status", "5");
                m.put("user_message", "The voucher " + r.f("voucher_id") + " is not valid");
                break;
            case "clm_subscription unsubscribe": {
                User u = user(r);
                if (u.subscriptionStatus.equals("5")) {
                    m.put("subscription_status", "5");
                    m.put("user_message", "You have no subscription to cancel");
                } else {
                    u.subscriptionStatus = "5";
                    u.packId = u.packName = u.packType = u.packPurchaseType = u.activationDate = u.expiryDate = "";
                    m.put("subscription_status", "1");
                    m.put("user_message", "Your subscription is cancelled");
                }
                break;
            }
            case "clm_subscription *": {
                User u = user(r);
                JsonObject p = catalog.get(r.f("pack_id"));
                // A payment for any pack but the user's own fails: the billing stand-in charges nothing.
                String status = r.f("pack_id").equals(u.packId) ? u.subscriptionStatus : "5";
                boolean active = status.equals("1") || status.equals("6");
                m.put("subscription_status", status);
                m.put("transaction_status", active ? "success" : "failed");
                m.put("price", s(p, "price"));
                m.put("validity", s(p, "validity"));
                m.put("pack_id", r.f("pack_id"));
                m.put("expiry_date", u.expiryDate);
                m.put("operation_type", r.f("operation_type"));
                m.put("free_pack_msg", s(p, "free_pack_msg"));
                m.put("user_message", active ? "Your subscription is active" : "No payment was received");
                break;
            }

            // downloads
            case "download get_download_validity": {
                User u = user(r);
                need(r.f("content_id"), "songs");
                m.put("is_valid_download", u.isActive() ? "1" : "0");
                m.put("user_message", u.isActive() ? "You can download this song" : "Downloads need an active subscription");
                break;
            }
            case "download confirm_download": {
                User u = user(r);
                Map<String, String> d = new LinkedHashMap<>();
                for (String k : new String[]{"content_id", "content_type", "album_id", "playlist_id", "successful_download"}) {
                    d.put(k, r.f(k));
                }
                d.put("received", String.valueOf(System.currentTimeMillis()));
                u.downloads.add(d);
                break;
            }

            // reports
            case "app_info/feedback add_feedback": {
                User u = user(r);
                u.feedback.add(Map.of("report_id", r.f("report_id"), "feedback_message", r.f("feedback_message"),
                        "received", String.valueOf(System.currentTimeMillis())));
                m.put("user_message", "Thank you, we received your report");
                break;
            }
            default:
                throw new Fail(404, "Unknown request " + r.path + " " + r.method);
        }
        return m;
    }

    /**
     * The stream of the requested content: the preview unless the app asks for the full length
     * (is_preview_content "0") and the user's subscription is active.
     */
    private String streamUrl(Req r) {
        User u = optionalUser(r);
        boolean full = u != null && u.isActive() && r.f("is_preview_content").equals("0");
        return r.base + "media/" + (full ? "full/" : "preview/") + r.f("content_id") + ".wav";
    }

    private Map<String, Object> generateOtp(Req r) {
        String msisdn = digits(r.f("msisdn"));
        if (msisdn.length() < 9) {
            throw new Fail(400, "Enter a valid mobile number");
        }
        JsonObject conf = catalog.root.getAsJsonObject("otp");
        int length = conf.get("length").getAsInt();
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < length; i++) {
            otp.append(random.nextInt(10));
        }
        otps.put(msisdn, otp.toString());
        System.out.println("[backend] OTP for +" + msisdn + ": " + otp);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msisdn", msisdn);
        m.put("cli", s(conf, "cli"));
        m.put("otp_length", String.valueOf(length));
        m.put("otp_text", s(conf, "text"));
        m.put("user_message", "We sent a code to +" + msisdn);
        return m;
    }

    /** Opens a new session for the number, making its user on first sign-in. */
    private Map<String, Object> signIn(String msisdn, Req r) {
        User u = users.values().stream().filter(x -> x.msisdn.equals(msisdn)).findFirst().orElse(null);
        if (u == null) {
            u = new User(String.valueOf(nextUserId.incrementAndGet()), msisdn);
            if (!r.f("lang_id").isEmpty()) {
                u.langId = r.f("lang_id");
            }
            users.put(u.userId, u);
        }
        byte[] session = new byte[16];
        random.nextBytes(session);
        StringBuilder hex = new StringBuilder();
        for (byte b : session) {
            hex.append(String.format("%02x", b));
        }
        u.sessionId = hex.toString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("is_msisdn_verified", "1");
        m.put("user_id", u.userId);
        m.put("session_id", u.sessionId);
        m.put("msisdn", u.msisdn);
        m.put("user_name", u.userName);
        m.put("user_data", profile(u, r.base));
        m.put("user_message", "Welcome");
        return m;
    }

    private Map<String, Object> profile(User u, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId);
        m.put("msisdn", u.msisdn);
        m.put("user_name", u.userName);
        m.put("email", u.email);
        m.put("profile_image", u.profileImage == null ? "" : base + "media/profile/" + u.userId + "?v=" + u.profileImageVersion);
        m.put("user_lang_id", u.langId);
        m.put("push_notify_enabled", u.pushNotifyEnabled);
        m.put("subscription_status", u.subscriptionStatus);
        m.put("pack_id", u.packId);
        m.put("pack_name", u.packName);
        m.put("pack_type", u.packType);
        m.put("pack_purchase_type", u.packPurchaseType);
        m.put("expiry_date", u.expiryDate);
        m.put("has_free_subs", "0");
        m.put("is_msisdn_verified", "1");
        return m;
    }

    private static Map<String, Object> pack(JsonObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pack_id", s(p, "id"));
        for (String k : new String[]{"pack_name", "pack_type", "pack_purchase_type", "price", "validity",
                "currency_display_code", "confirmation_text", "benefits", "banner_msg", "free_pack_msg", "has_voucher_pack"}) {
            m.put(k, s(p, k));
        }
        return m;
    }

    /** A fixed category (all playlists or all artists) with one page of its list. */
    private Map<String, Object> fixed(JsonObject c, int from, String base) {
        boolean artists = s(c, "list").equals("artists");
        return catalog.section(s(c, "id"), s(c, "name"), "1", artists ? "4" : "6",
                catalog.ids(artists ? "artists" : "playlists"), from, PAGE, base);
    }

    /**
     * One explore section: "1" top songs, "2" playlists, "3" genres, "4" top videos, each with its
     * whole list; the app's row shows rendering_count of it and its "more" list all of it.
     */
    private Map<String, Object> explore(String id, String name, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cat_id", id);
        m.put("cat_name", name);
        List<String> items;
        if (id.equals("3")) {
            items = catalog.ids("genres");
            List<Object> tiles = new ArrayList<>();
            for (JsonObject g : catalog.all("genres")) {
                tiles.add(catalog.section(g, false, 0, ROW, base));
            }
            m.put("categories", tiles);
        } else if (id.equals("2")) {
            items = catalog.ids("playlists");
            m.put("playlists", catalog.views(items, base));
        } else {
            items = catalog.top(id.equals("4") ? "videos" : "songs");
            m.put("contents", catalog.views(items, base));
        }
        m.put("rendering_count", String.valueOf(ROW));
        m.put("total_count", String.valueOf(items.size()));
        m.put("current_count", String.valueOf(items.size()));
        return m;
    }

    /** An artist's albums (category "1") or songs (category "2") as a section. */
    private Map<String, Object> artistSection(String artistId, String categoryId, int from, int n, String base) {
        boolean albums = categoryId.equals("1");
        List<String> ids = catalog.all(albums ? "albums" : "songs").stream()
                .filter(o -> s(o, "artist").equals(artistId)).map(o -> s(o, "id")).collect(Collectors.toList());
        return catalog.section(albums ? "1" : "2", albums ? "Albums" : "Songs", "1", albums ? "3" : "1",
                ids, from, n, base);
    }

    private static void applyCollection(User u, JsonObject c, boolean on) {
        if (c == null) {
            return;
        }
        String[][] keys = {{"albums", "3"}, {"artists", "4"}, {"radio", "5"}, {"c_playlists", "6"}};
        for (String[] k : keys) {
            for (String id : s(c, k[0]).split(",")) {
                if (!id.trim().isEmpty()) {
                    u.setFavourite(k[1], id.trim(), on);
                }
            }
        }
        if (c.has("songs") && c.get("songs").isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray("songs")) {
                String type = s(e.getAsJsonObject(), "favourite_category_type");
                u.setFavourite(type.isEmpty() ? "1" : type, s(e.getAsJsonObject(), "content_id"), on);
            }
        }
    }

    /** Applies the app's playlist changes: new playlists get server ids, removals and edits apply. */
    private Map<String, Object> savePlaylists(User u, Req r) {
        JsonObject data = gson.fromJson(r.f("playlist_data"), JsonObject.class);
        if (data == null) {
            throw new Fail(400, "playlist_data is missing");
        }
        long now = System.currentTimeMillis();
        List<Object> created = new ArrayList<>();
        if (data.has("add") && data.get("add").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("add")) {
                JsonObject o = e.getAsJsonObject();
                User.Playlist p = new User.Playlist(String.valueOf(nextPlaylistId.incrementAndGet()), s(o, "playlist_name"));
                p.contents.addAll(list(o, "content"));
                u.playlists.put(p.id, p);
                created.add(Map.of("new_playlist_id", p.id, "playlist_local_id", s(o, "playlist_local_id")));
            }
        }
        if (data.has("remove") && data.get("remove").isJsonObject()) {
            for (String id : s(data.getAsJsonObject("remove"), "playlist_ids").split(",")) {
                User.Playlist p = u.playlists.get(id.trim());
                if (p != null) {
                    p.deleted = true;
                    p.changed = now;
                }
            }
        }
        if (data.has("update") && data.get("update").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("update")) {
                JsonObject o = e.getAsJsonObject();
                User.Playlist p = u.playlists.get(s(o, "playlist_id"));
                if (p == null || p.deleted) {
                    continue;
                }
                if (!s(o, "playlist_name").isEmpty()) {
                    p.title = s(o, "playlist_name");
                }
                if (o.has("content") && o.get("content").isJsonArray()) {
                    for (JsonElement c : o.getAsJsonArray("content")) {
                        String id = s(c.getAsJsonObject(), "content_id");
                        p.contents.remove(id);
                        if (!s(c.getAsJsonObject(), "operation").equals("D")) {
                            int at;
                            try {
                                at = Integer.parseInt(s(c.getAsJsonObject(), "ordering")) - 1;
                            } catch (NumberFormatException ignored) {
                                at = p.contents.size();
                            }
                            p.contents.add(Math.max(0, Math.min(at, p.contents.size())), id);
                        }
                    }
                }
                p.changed = now;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("new_playlists", created);
        m.put("user_message", "Your playlists are saved");
        return m;
    }

    /** Media, images, pages and the signed song download: bytes, never JSON. */
    private void file(Req r) throws IOException {
        String[] p = r.path.split("/");
        String name = p[p.length - 1].replaceAll("\\.[a-z]+$", "");
        JsonObject o = catalog.get(name);
        if (r.path.equals("download/song")) {
            download(r);
        } else if (r.path.startsWith("media/image/")) {
            int size;
            try {
                size = Math.max(16, Math.min(1024, Integer.parseInt(r.f("s"))));
            } catch (NumberFormatException e) {
                size = 240;
            }
            send(r.ex, 200, "image/png", Media.image(name, size), null);
        } else if ((r.path.startsWith("media/full/") || r.path.startsWith("media/preview/")) && o != null && o.has("seconds")) {
            int seconds = o.get("seconds").getAsInt();
            if (r.path.startsWith("media/preview/")) {
                seconds = o.has("preview") ? o.get("preview").getAsInt() : Math.min(6, seconds);
            }
            send(r.ex, 200, "audio/wav", Media.tone(seconds, o.has("hz") ? o.get("hz").getAsInt() : 440), null);
        } else if (r.path.startsWith("media/lyrics/") && !catalog.lyrics(name).isEmpty()) {
            send(r.ex, 200, "text/plain; charset=utf-8", catalog.lyrics(name).getBytes(StandardCharsets.UTF_8), null);
        } else if (r.path.startsWith("media/profile/") && users.containsKey(name) && users.get(name).profileImage != null) {
            send(r.ex, 200, users.get(name).profileImageType, users.get(name).profileImage, null);
        } else if (p.length == 2 && catalog.root.getAsJsonObject("pages").has(name)) {
            JsonObject page = catalog.root.getAsJsonObject("pages").getAsJsonObject(name);
            send(r.ex, 200, "text/html; charset=utf-8", Media.page(s(page, "title"), s(page, "text")), null);
        } else if (p.length == 3 && (p[1].equals("artist") || p[1].equals("ad")) && o != null) {
            send(r.ex, 200, "text/html; charset=utf-8",
                    Media.page(o.has("name") ? s(o, "name") : s(o, "title"), s(o, "description")), null);
        } else {
            send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * The song download: user_id and session_id (Base64) must name a live session, and the
     * signature must decrypt with "userId_sessionId" to "user_id=..&content_id=..&expires=.." for
     * this user and song, not yet expired. Anything else is refused with 403. The song goes out
     * encrypted (AES/CTR/NoPadding, zero IV, restarted every 512 KiB as the app reads it) under a
     * 16-byte key of this user and song, which the app reads back from between the '#'s of the
     * file name (it asks twice: once for the headers, once for the bytes).
     */
    private void download(Req r) throws IOException {
        String userId;
        String plain;
        try {
            userId = new String(Base64.getUrlDecoder().decode(r.f("user_id").trim()), StandardCharsets.UTF_8);
            String session = new String(Base64.getUrlDecoder().decode(r.f("session_id").trim()), StandardCharsets.UTF_8);
            User u = users.get(userId);
            if (u == null || u.sessionId == null || !u.sessionId.equals(session)) {
                throw new GeneralSecurityException("no such session");
            }
            plain = Media.decrypt(r.f("signature"), userId + "_" + session);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            send(r.ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, String> signed = new HashMap<>();
        parse(plain, signed);
        long expires;
        try {
            expires = Long.parseLong(signed.getOrDefault("expires", ""));
        } catch (NumberFormatException e) {
            expires = 0;
        }
        String id = r.f("content_id");
        if (!userId.equals(signed.get("user_id")) || !id.equals(signed.get("content_id"))
                || expires < System.currentTimeMillis() / 1000) {
            send(r.ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        JsonObject song = catalog.kind(id).equals("songs") ? catalog.get(id) : null;
        if (song == null) {
            send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String fileName = String.format("%012x", (userId + ":" + id).hashCode() & 0xffffffffffffL) + ".mp3";
        byte[] wav = Media.tone(song.get("seconds").getAsInt(), song.get("hz").getAsInt());
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
            for (int at = 0; at < wav.length; at += 524288) {
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(fileName.getBytes(StandardCharsets.UTF_8), "AES"),
                        new javax.crypto.spec.IvParameterSpec(new byte[16]));
                cipher.doFinal(wav, at, Math.min(524288, wav.length - at), wav, at);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        send(r.ex, 200, "audio/wav", wav, "attachment; filename=\"#" + fileName + "#\"");
    }
}
