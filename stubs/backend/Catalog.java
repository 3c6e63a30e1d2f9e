/*
 * Stand-in backend (package backend), the catalog: loads /backend/catalog.json from the class
 * path and computes the JSON the app reads for songs, videos, albums, playlists, artists, radios,
 * events and category sections, with absolute URLs under the base URL the request came to.
 * Favourite counts and "top" lists also count what the users did (StubServer.users).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {

    /** The lists of catalog.json whose entries have ids. */
    private static final String[] KINDS = {"artists", "albums", "songs", "videos", "playlists", "radios",
            "ads", "categories", "genres", "fixed_categories", "events", "packs"};

    final JsonObject root;
    private final Map<String, JsonObject> byId = new HashMap<>();
    private final Map<String, String> kindOf = new HashMap<>();
    private final Map<String, User> users;

    Catalog(Map<String, User> users) {
        this.users = users;
        try (Reader in = new InputStreamReader(Catalog.class.getResourceAsStream("/backend/catalog.json"),
                StandardCharsets.UTF_8)) {
            root = new Gson().fromJson(in, JsonObject.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("/backend/catalog.json is not on the class path", e);
        }
        for (String kind : KINDS) {
            for (JsonElement e : root.getAsJsonArray(kind)) {
                byId.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
                kindOf.put(s(e.getAsJsonObject(), "id"), kind);
            }
        }
    }

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static List<String> list(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                l.add(e.getAsString());
            }
        }
        return l;
    }

    static <T> List<T> page(List<T> l, int from, int n) {
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }

    JsonObject get(String id) {
        return id == null ? null : byId.get(id);
    }

    String kind(String id) {
        return id == null ? "" : kindOf.getOrDefault(id, "");
    }

    List<JsonObject> all(String kind) {
        List<JsonObject> l = new ArrayList<>();
        root.getAsJsonArray(kind).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    List<String> ids(String kind) {
        List<String> l = new ArrayList<>();
        all(kind).forEach(o -> l.add(s(o, "id")));
        return l;
    }

    int seconds(String id) {
        JsonObject o = get(id);
        return o != null && o.has("seconds") ? o.get("seconds").getAsInt() : 0;
    }

    /** Songs and videos of an album, or the ids a playlist or radio lists. */
    List<String> tracks(String id) {
        JsonObject o = get(id);
        if (!kind(id).equals("albums")) {
            return list(o, "contents");
        }
        List<String> l = new ArrayList<>();
        for (String kind : new String[]{"songs", "videos"}) {
            all(kind).stream().filter(t -> s(t, "album").equals(id)).forEach(t -> l.add(s(t, "id")));
        }
        return l;
    }

    /** Lyrics of a song, or of the song a video belongs to. */
    String lyrics(String id) {
        JsonObject o = get(id);
        return o != null && o.has("lyrics") ? s(o, "lyrics") : s(get(s(o, "song")), "lyrics");
    }

    int duration(List<String> ids) {
        return ids.stream().mapToInt(this::seconds).sum();
    }

    private void images(Map<String, Object> m, String base, String id) {
        m.put("image_url", base + "media/image/" + id + ".png?s=480");
        m.put("image_url_thumbnail", base + "media/image/" + id + ".png?s=240");
        m.put("small_image_url", base + "media/image/" + id + ".png?s=96");
    }

    /**
     * The fields of one catalog entry under the keys of its beans (ContentBean and AlbumBean,
     * ArtistDetailBean or RadioDataBean). content_type is the media type, "1" music, "2" video.
     */
    Map<String, Object> view(String id, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject o = get(id);
        if (o == null) {
            return m;
        }
        String kind = kind(id);
        m.put("content_id", id);
        m.put("content_title", o.has("title") ? s(o, "title") : s(o, "name"));
        m.put("content_type", o.has("type") && !kind.equals("events") ? s(o, "type") : kind.equals("videos") ? "2" : "1");
        images(m, base, id);
        JsonObject artist = get(kind.equals("artists") ? id : s(o, "artist"));
        if (artist != null) {
            m.put("artist_id", s(artist, "id"));
            m.put("artist_name", s(artist, "name"));
        }
        switch (kind) {
            case "songs":
            case "videos": {
                JsonObject album = get(s(o, "album"));
                m.put("album_id", s(album, "id"));
                m.put("album_name", s(album, "name"));
                m.put("album_description", s(album, "description"));
                m.put("year_of_release", s(album, "year"));
                m.put("song_url", base + "media/full/" + id + ".wav");
                m.put("preview_url", base + "media/preview/" + id + ".wav");
                m.put("song_duration", s(o, "seconds"));
                m.put("lyrics_url", lyrics(id).isEmpty() ? "" : base + "media/lyrics/" + id + ".txt");
                m.put("file_size", String.valueOf(Media.wavSize(seconds(id))));
                m.put("rbt_code", s(o, "rbt"));
                m.put("rbt_code_status", s(o, "rbt").isEmpty() ? "0" : "1");
                m.put("associated_id", s(o, kind.equals("songs") ? "video" : "song"));
                break;
            }
            case "albums":
                m.put("album_id", id);
                m.put("album_name", s(o, "name"));
                m.put("album_description", s(o, "description"));
                m.put("year_of_release", s(o, "year"));
                m.put("song_count", String.valueOf(tracks(id).size()));
                m.put("is_playlist", "0");
                break;
            case "playlists":
                m.putAll(playlist(id, s(o, "title"), s(o, "description"), tracks(id), base, false));
                break;
            case "artists": {
                long albums = all("albums").stream().filter(a -> s(a, "artist").equals(id)).count();
                long songs = all("songs").stream().filter(a -> s(a, "artist").equals(id)).count();
                m.put("gender", s(o, "gender"));
                m.put("award", s(o, "award"));
                m.put("year_of_establishment", s(o, "established"));
                m.put("artist_description", s(o, "description"));
                m.put("status", "1");
                m.put("album_count", String.valueOf(albums));
                m.put("song_count", String.valueOf(songs));
                m.put("synopsis_url", base + "page/artist/" + id);
                break;
            }
            case "radios":
                m.put("radio_id", id);
                m.put("radio_title", s(o, "title"));
                m.put("radio_description", s(o, "description"));
                m.put("favourite_count", String.valueOf(favouriteCount(id)));
                break;
            case "events":
                m.put("agenda_id", id);
                m.put("agenda_type", s(o, "type"));
                m.put("event_time", s(o, "time"));
                m.put("venue_details", s(o, "venue"));
                m.put("description", s(o, "description"));
                break;
            default:
                break;
        }
        return m;
    }

    /** A playlist's fields, for catalog playlists and the users' own ones alike. */
    Map<String, Object> playlist(String id, String title, String description, List<String> contents,
                                 String base, boolean userPlaylist) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content_id", id);
        m.put("content_title", title);
        if (userPlaylist) {
            m.put("content_type", "1");
        }
        images(m, base, contents.isEmpty() || !userPlaylist ? id : contents.get(0));
        m.put("playlist_id", id);
        m.put("playlist_title", title);
        m.put("playlist_description", description);
        m.put("playlist_duration", String.valueOf(duration(contents)));
        m.put("song_count", String.valueOf(contents.size()));
        m.put("is_playlist", "1");
        m.put("is_user_playlist", userPlaylist ? "1" : "0");
        return m;
    }

    List<Map<String, Object>> views(List<String> ids, String base) {
        List<Map<String, Object>> l = new ArrayList<>();
        ids.forEach(id -> l.add(view(id, base)));
        return l;
    }

    /** Album or playlist detail (AlbumDataBean): its fields and one page of its contents. */
    Map<String, Object> withContents(Map<String, Object> head, List<String> contents, int from, int n, String base) {
        List<String> page = page(contents, from, n);
        head.put("contents", views(page, base));
        head.put("current_count", String.valueOf(from + page.size()));
        head.put("total_count", String.valueOf(contents.size()));
        return head;
    }

    /**
     * A category section (CategoryBean) with one page of its items. category_type "3" albums,
     * "4" artists, "6" playlists; any other type lists its items as records.
     */
    Map<String, Object> section(String id, String name, String contentType, String categoryType,
                                List<String> items, int from, int n, String base) {
        return section(id, name, contentType, categoryType, categoryType.equals("3") ? "albums"
                : categoryType.equals("6") ? "playlists" : categoryType.equals("4") ? "artists" : "records",
                items, from, n, base);
    }

    /** A section whose items go under the given key (albums, playlists, artists or records). */
    Map<String, Object> section(String id, String name, String contentType, String categoryType, String key,
                                List<String> items, int from, int n, String base) {
        List<String> page = page(items, from, n);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("category_id", id);
        m.put("category_name", name);
        m.put("content_type", contentType);
        m.put("category_type", categoryType);
        m.put("is_playlist_cat", categoryType.equals("6") ? "1" : "0");
        m.put("image_url", base + "media/image/" + id + ".png?s=480");
        m.put("total_count", String.valueOf(items.size()));
        m.put("current_count", String.valueOf(from + page.size()));
        m.put("album_rendering_limit", String.valueOf(n));
        m.put("playlist_rendering_limit", String.valueOf(n));
        m.put("artist_rendering_limit", String.valueOf(n));
        m.put(key, views(page, base));
        return m;
    }

    /** The album or playlist section of a dashboard category or genre. */
    Map<String, Object> section(JsonObject cat, boolean playlists, int from, int n, String base) {
        return section(s(cat, "id"), s(cat, "name"), s(cat, "content_type"), playlists ? "6" : "3",
                list(cat, playlists ? "playlists" : "albums"), from, n, base);
    }

    int favouriteCount(String radioId) {
        JsonObject o = get(radioId);
        int base = o != null && o.has("favourites") ? o.get("favourites").getAsInt() : 0;
        return base + (int) users.values().stream().filter(u -> u.favourites.containsKey("5:" + radioId)).count();
    }

    /** Ids of one kind, most streamed first (stream reports of all users), then catalog order. */
    List<String> top(String kind) {
        Map<String, Integer> plays = new HashMap<>();
        for (User u : users.values()) {
            for (Map<String, Object> st : u.streams) {
                plays.merge(String.valueOf(st.get("content_id")), 1, Integer::sum);
            }
        }
        List<String> l = ids(kind);
        l.sort((a, b) -> plays.getOrDefault(b, 0) - plays.getOrDefault(a, 0));
        return l;
    }

    /** Ids of one kind whose title or name, or artist or album name, contains the query. */
    List<String> search(String kind, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<String> l = new ArrayList<>();
        if (q.isEmpty()) {
            return l;
        }
        for (JsonObject o : all(kind)) {
            String text = (s(o, "title") + "\n" + s(o, "name") + "\n" + s(get(s(o, "artist")), "name") + "\n"
                    + s(get(s(o, "album")), "name")).toLowerCase(Locale.ROOT);
            if (text.contains(q)) {
                l.add(s(o, "id"));
            }
        }
        return l;
    }

    /** Titles and names that contain the query, for type-ahead suggestions. */
    List<String> suggestions(String query, int max) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<String> l = new ArrayList<>();
        for (String kind : new String[]{"songs", "artists", "albums", "playlists", "videos", "radios"}) {
            for (JsonObject o : all(kind)) {
                String t = o.has("title") ? s(o, "title") : s(o, "name");
                if (!q.isEmpty() && t.toLowerCase(Locale.ROOT).contains(q) && !l.contains(t) && l.size() < max) {
                    l.add(t);
                }
            }
        }
        return l;
    }
}
