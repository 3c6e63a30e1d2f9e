/*
 * Stand-in backend (package backend), the state of one user: sign-in session, profile,
 * subscription status, favourites, playlists and the reports the app sends. The server keeps it
 * in memory for its life (StubServer.users). Nothing here makes a user paid: a new user stays at
 * subscription status "5" (none); only code among the tests may change the public fields.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {

    /** One user playlist, kept with its last change time for the playlist sync. */
    public static class Playlist {
        public final String id;
        public String title;
        public final List<String> contents = new ArrayList<>();
        public boolean deleted;
        public long changed = System.currentTimeMillis();

        Playlist(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public final String userId;
    public final String msisdn;
    public String sessionId;
    public String userName = "";
    public String email = "";
    public String langId = "1";
    public String pushNotifyEnabled = "1";
    public byte[] profileImage;
    public String profileImageType;
    public int profileImageVersion;

    public String subscriptionStatus = "5";
    public String packId = "";
    public String packName = "";
    public String packType = "";
    public String packPurchaseType = "";
    public String activationDate = "";
    public String expiryDate = "";

    /** Favourites by "type:id" (1 song, 2 video, 3 album, 4 artist, 5 radio, 6 playlist) -> time added. */
    public final Map<String, Long> favourites = new LinkedHashMap<>();
    /** Favourites removed, by "type:id" -> time removed. */
    public final Map<String, Long> removedFavourites = new LinkedHashMap<>();
    public final Map<String, Playlist> playlists = new LinkedHashMap<>();
    public final List<Map<String, Object>> streams = new ArrayList<>();
    public final List<Map<String, String>> downloads = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();

    User(String userId, String msisdn) {
        this.userId = userId;
        this.msisdn = msisdn;
    }

    /** Status "1" (active) and "6" (cancelled, valid until expiry) give full content. */
    public boolean isActive() {
        return "1".equals(subscriptionStatus) || "6".equals(subscriptionStatus);
    }

    void setFavourite(String type, String id, boolean on) {
        String key = type + ":" + id;
        long now = System.currentTimeMillis();
        if (on) {
            favourites.put(key, now);
            removedFavourites.remove(key);
        } else if (favourites.remove(key) != null) {
            removedFavourites.put(key, now);
        }
    }

    /** Ids of the favourites of one type whose key time is after {@code since}. */
    static List<String> idsOf(Map<String, Long> keys, String type, long since) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Long> e : keys.entrySet()) {
            if (e.getKey().startsWith(type + ":") && e.getValue() > since) {
                ids.add(e.getKey().substring(type.length() + 1));
            }
        }
        return ids;
    }
}
