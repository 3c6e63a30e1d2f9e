/*
 * Static access layer for albums stored in the shared Realm instance, which is fetched from
 * AppController on every call. Albums are keyed by a primary id made by joining the album id with
 * a type, and each album carries two flags, markAsFav and isSynced. saveAlbum upserts an album and
 * can then save its songs. The unsynced queries and markSynced let a sync pass find pending rows
 * and clear their flag, and getFavoriteContents turns favourites into ContentBean rows for
 * display. normalizeUrls rewrites stored image links from http to https.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Album;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.AbstractList;
import java.util.ArrayList;

public class AlbumRepository {

  /**
   * The key is built the same way saveAlbum builds it, so id "42" with type "1" finds the row
   * saved for album 42. A missing row counts as not favourite.
   */
  public static boolean isFavorite(String id, String type) {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    query.equalTo("primaryId", UrlUtils.join(id, type));
    Album value = query.findFirst();
    if (value == null) {
      return false;
    }
    return value.isMarkAsFav();
  }

  /**
   * Unlike isFavorite, this takes an already joined primary id; nothing changes when no row
   * matches.
   */
  public static void setFavorite(String primaryId, boolean markAsFav) {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    query.equalTo("primaryId", primaryId);
    Album value = query.findFirst();
    if (value != null) {
      AppController.getInstance().getRealm().beginTransaction();
      value.setMarkAsFav(markAsFav);
      AppController.getInstance().getRealm().commitTransaction();
    }
  }

  public static void saveAlbum(AlbumDataBean album, boolean markAsFav, boolean synced, boolean saveSongs) {
    // Null or blank album ids are skipped without opening a transaction.
    if (album != null && album.getAlbumId() != null && !album.getAlbumId().trim().isEmpty()) {
      AppController.getInstance().getRealm().beginTransaction();
      // The type part is fixed to "1", so isFavorite must be given "1" to find this row.
      String primaryId = UrlUtils.join(album.getAlbumId(), "1");
      RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
      query.equalTo("primaryId", primaryId);
      Album value = query.findFirst();
      if (value == null) {
        value = AppController.getInstance().getRealm().createObject(Album.class, primaryId);
        value.setAlbumId(album.getAlbumId());
      }
      // Every field, including both flags, is overwritten on each save, so saving an existing
      // album with markAsFav false clears its favourite state.
      value.setAlbumName(album.getAlbumName());
      value.setAlbumDescription(album.getAlbumDesc());
      value.setArtistName(album.getArtistName());
      value.setImageUrlThumbnail(album.getImageUrlThumbnail());
      value.setSmallImageUrl(album.getSmallImageUrl());
      value.setSongCount(album.getSong_count());
      value.setMarkAsFav(markAsFav);
      value.setSynced(synced);
      AppController.getInstance().getRealm().copyToRealmOrUpdate(value);
      AppController.getInstance().getRealm().commitTransaction();
      // Songs are saved only after this transaction commits, through a separate call.
      if (saveSongs) {
        SongStore.saveSongs(album.getContents(), markAsFav,  false);
      }
    }
  }

  public static RealmResults<Album> getUnsyncedAlbums() {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    // Non-favourite rows that are not yet marked synced.
    query.equalTo("markAsFav", false);
    query.equalTo("isSynced", false);
    return query.findAll();
  }

  public static RealmResults<Album> getUnsyncedFavoriteAlbums() {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    query.equalTo("markAsFav", true);
    query.equalTo("isSynced", false);
    return query.findAll();
  }

  public static void markSynced(Album album) {
    // This writes to a managed Realm object, so the caller must be inside an open write
    // transaction.
    album.setSynced(true);
  }

  public static ArrayList<ContentBean> getFavoriteContents() {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    query.equalTo("markAsFav", true);
    query.sort("albumName", Sort.ASCENDING);
    RealmResults<Album> results = query.findAll();
    // Returns null rather than an empty list when there are no favourites.
    if (results != null && !results.isEmpty()) {
      ArrayList<ContentBean> albums = new ArrayList<>(results.size());
      for (Album item : results) {
        ContentBean album = new ContentBean();
        album.setAlbumId(item.getAlbumId());
        album.setAlbumName(item.getAlbumName());
        album.setAlbumDesc(item.getAlbumDescription());
        album.setArtistName(item.getArtistName());
        album.setImageUrlThumbnail(item.getImageUrlThumbnail());
        album.setSmallImageUrl(item.getSmallImageUrl());
        album.setSongCount(item.getSongCount());
        // With position -1 every branch of addInOrder appends, so the list keeps the ascending
        // name order from the query.
        addInOrder(-1, album, albums);
      }
      return albums;
    } else {
      return null;
    }
  }

  private static void addInOrder(int position, ContentBean content, ArrayList<ContentBean> contents) {
    String name = content.getAlbumName();
    String firstLetter = String.valueOf(AppUtils.charAtOrSpace(name, 0, true));
    // Names whose first character is judged an uppercase letter are always appended; other names
    // are inserted at position when one is given.
    if (AppUtils.isUpperCaseLetter(firstLetter)) {
      contents.add(content);
    } else if (position != -1) {
      contents.add(position, content);
    } else {
      contents.add(content);
    }
  }

  public static String countFavorites() {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    query.equalTo("markAsFav", true);
    // The count is returned as a string.
    return String.valueOf(query.count());
  }

  public static boolean hasUnsynced() {
    RealmQuery<Album> query = AppController.getInstance().getRealm().where(Album.class);
    // Counts unsynced rows whether or not they are favourites.
    query.equalTo("isSynced", false);
    AbstractList<Album> albums = query.findAll();
    return albums != null && !albums.isEmpty();
  }

  public static void normalizeUrls() {
    RealmResults<Album> albums = AppController.getInstance().getRealm().where(Album.class).findAll();
    if (albums != null && !albums.isEmpty()) {
      // All rewrites share one transaction, so they commit together.
      AppController.getInstance().getRealm().beginTransaction();
      for (Album album : albums) {
        album.setImageUrlThumbnail(UrlUtils.toHttps(album.getImageUrlThumbnail()));
        album.setSmallImageUrl(UrlUtils.toHttps(album.getSmallImageUrl()));
      }
      AppController.getInstance().getRealm().commitTransaction();
    }
  }
}
