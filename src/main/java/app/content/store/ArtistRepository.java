/*
 * Static access layer for artists stored in the shared Realm from AppController, keyed directly by
 * artist id. Each artist carries markAsFav and isSynced flags. saveArtist upserts the full record
 * with both flags, and setFavorite changes only the favourite flag. The unsynced queries and
 * markSynced support a sync pass, and getFavoriteContents maps favourites to ContentBean rows
 * ordered by name. normalizeUrls upgrades every stored link on artist rows from http to https.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Artist;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.AbstractList;
import java.util.ArrayList;

public class ArtistRepository {

  public static boolean isFavorite(String id) {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("artistId", id);
    // The first query only checks that the row exists; the row is then fetched again to read its
    // flag. No row means not favourite.
    if (query.findFirst() != null) {
      RealmQuery<Artist> artistQuery = AppController.getInstance().getRealm().where(Artist.class);
      artistQuery.equalTo("artistId", id);
      Artist artist = artistQuery.findFirst();
      return artist.isMarkAsFav();
    }
    return false;
  }

  public static void setFavorite(String id, boolean markAsFav) {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("artistId", id);
    Artist value = query.findFirst();
    // Only existing rows are updated; an unknown id changes nothing.
    if (value != null) {
      AppController.getInstance().getRealm().beginTransaction();
      value.setMarkAsFav(markAsFav);
      AppController.getInstance().getRealm().commitTransaction();
    }
  }

  public static void saveArtist(ArtistDetailBean artist, boolean markAsFav, boolean synced) {
    // The transaction opens before the lookup, so the find-or-create and all field writes commit
    // as one unit. artist must be non-null, since its id is read without a check.
    AppController.getInstance().getRealm().beginTransaction();
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("artistId", artist.getArtistId());
    Artist value = query.findFirst();
    // A new row uses the artist id as its primary key.
    if (value == null) {
      value = AppController.getInstance().getRealm().createObject(Artist.class, artist.getArtistId());
    }
    value.setAlbumCount(artist.getAlbumCount());
    value.setArtistDescription(artist.getArtistDesc());
    value.setArtistName(artist.getArtistName());
    value.setAward(artist.getAward());
    value.setGender(artist.getGender());
    value.setImageUrl(artist.getImageUrl());
    value.setImageUrlThumbnail(artist.getImageUrlThumbnail());
    value.setSmallImageUrl(artist.getSmallImageUrl());
    value.setSongCount(artist.getSongCount());
    value.setStatus(artist.getStatus());
    value.setSynopsisUrl(artist.getSynopsisUrl());
    value.setYearOfEstablishment(artist.getYearOfEstablishment());
    // Both flags are overwritten on every save, so saving again with markAsFav false clears a
    // favourite.
    value.setMarkAsFav(markAsFav);
    value.setSynced(synced);
    AppController.getInstance().getRealm().copyToRealmOrUpdate(value);
    AppController.getInstance().getRealm().commitTransaction();
  }

  public static RealmResults<Artist> getUnsyncedArtists() {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    // Non-favourite artists that are not yet marked synced.
    query.equalTo("markAsFav", false);
    query.equalTo("isSynced", false);
    return query.findAll();
  }

  public static RealmResults<Artist> getUnsyncedFavoriteArtists() {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("markAsFav", true);
    query.equalTo("isSynced", false);
    return query.findAll();
  }

  public static void markSynced(Artist artist) {
    // This writes to a managed Realm object, so the caller must hold an open write transaction.
    artist.setSynced(true);
  }

  public static ArrayList<ContentBean> getFavoriteContents() {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("markAsFav", true);
    query.sort("artistName", Sort.ASCENDING);
    RealmResults<Artist> results = query.findAll();
    // Returns null, not an empty list, when nothing is marked favourite.
    if (results != null && !results.isEmpty()) {
      ArrayList<ContentBean> artists = new ArrayList<>(results.size());
      for (Artist item : results) {
        ContentBean artist = new ContentBean();
        artist.setArtistId(item.getArtistId());
        artist.setAlbumCount(item.getAlbumCount());
        artist.setArtistName(item.getArtistName());
        artist.setImageUrl(item.getImageUrl());
        artist.setImageUrlThumbnail(item.getImageUrlThumbnail());
        artist.setSmallImageUrl(item.getSmallImageUrl());
        // Position -1 makes every branch append, which keeps the query's ascending artistName
        // order.
        addInOrder(-1, artist, artists);
      }
      return artists;
    } else {
      return null;
    }
  }

  private static void addInOrder(int position, ContentBean content, ArrayList<ContentBean> contents) {
    String name = content.getArtistName();
    String firstLetter = String.valueOf(AppUtils.charAtOrSpace(name, 0, true));
    // Artists whose name begins with an uppercase letter go to the end; others go to position
    // unless it is -1.
    if (AppUtils.isUpperCaseLetter(firstLetter)) {
      contents.add(content);
    } else if (position != -1) {
      contents.add(position, content);
    } else {
      contents.add(content);
    }
  }

  public static String countFavorites() {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    query.equalTo("markAsFav", true);
    // Returned as a decimal string.
    return String.valueOf(query.count());
  }

  public static boolean hasUnsynced() {
    RealmQuery<Artist> query = AppController.getInstance().getRealm().where(Artist.class);
    // Matches every unsynced artist regardless of favourite state.
    query.equalTo("isSynced", false);
    AbstractList<Artist> artists = query.findAll();
    return artists != null && !artists.isEmpty();
  }

  public static void normalizeUrls() {
    RealmResults<Artist> artists = AppController.getInstance().getRealm().where(Artist.class).findAll();
    if (artists != null && !artists.isEmpty()) {
      // One transaction covers all rows, and each of the four URL fields, including the synopsis
      // link, is upgraded.
      AppController.getInstance().getRealm().beginTransaction();
      for (Artist artist : artists) {
        artist.setImageUrl(UrlUtils.toHttps(artist.getImageUrl()));
        artist.setImageUrlThumbnail(UrlUtils.toHttps(artist.getImageUrlThumbnail()));
        artist.setSmallImageUrl(UrlUtils.toHttps(artist.getSmallImageUrl()));
        artist.setSynopsisUrl(UrlUtils.toHttps(artist.getSynopsisUrl()));
      }
      AppController.getInstance().getRealm().commitTransaction();
    }
  }

}
