/*
 * Periodic two-way sync between the local Realm store and the server, driven by a one-shot wake-up
 * alarm that re-arms itself each time it fires. onReceive holds a partial wake lock. When the
 * network is up and the user is logged in, it pushes pending stream records, then favourite
 * (collection) changes, then user playlist changes, and then schedules the next alarm. Each push
 * reads the pending items from the stores and serialises them with Gson into a single request. On
 * success it marks those same items synced, or moves them to server ids. The fetch methods pull
 * server-side changes from the last stored sync time and write them into the local stores.
 */
package com.meltedor.android.database.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Album;
import com.meltedor.android.database.models.Artist;
import com.meltedor.android.database.models.Collection;
import com.meltedor.android.database.models.CollectionSong;
import com.meltedor.android.database.models.ContentStream;
import com.meltedor.android.database.models.ContentUpdate;
import com.meltedor.android.database.models.DeletePlaylist;
import com.meltedor.android.database.models.NewPlaylist;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.database.models.PlaylistAdd;
import com.meltedor.android.database.models.PlaylistContentUpdate;
import com.meltedor.android.database.models.PlaylistSongMapper;
import com.meltedor.android.database.models.PlaylistSyncResponse;
import com.meltedor.android.database.models.PlaylistUpdate;
import com.meltedor.android.database.models.Radio;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.database.models.SyncCollection;
import com.meltedor.android.database.models.SyncPlaylist;
import com.meltedor.android.database.models.SyncUpdateCollection;
import com.meltedor.android.database.models.SyncUpdatePlaylist;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.models.BaseBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.models.SyncBean;

import app.util.UrlUtils;
import app.content.store.AlbumRepository;
import app.content.store.ArtistRepository;
import app.content.store.ContentStreamStore;
import app.content.store.PlaylistRepository;
import app.content.store.RadioStore;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast receiver that both handles the alarm and, through scheduleAlarm and cancelAlarm,
 * arms and disarms it; the alarm intent targets the class of the instance AppController returns
 * from getSyncAlarm.
 */
public class SyncAlarm extends BroadcastReceiver{


	/**
	 * Created lazily and then cached by scheduleAlarm and cancelAlarm, so both methods build the
	 * same intent and request code 0, and cancel matches the alarm that set armed.
	 */
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private Intent intent;


	/**
	 * Tracks only this instance's own set and cancel calls; it stays true after the alarm has
	 * fired, and a new receiver instance starts at false.
	 */
	private boolean alarmScheduled = false;

	/**
	 * Runs on each alarm firing. The pushes only enqueue requests, so this method returns without
	 * waiting for any server reply.
	 */
	@Override
	public void onReceive (Context context, Intent intent){


		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock=null;

		if (powerManager != null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncAlarm");
			// The 60000 ms timeout lets the lock lapse by itself even if the release below is
			// never reached.
			wakeLock.acquire(60000);
		}


		// Offline or logged-out firings skip all work but still re-arm below, so sync is retried
		// every interval until conditions allow it.
		if(AppUtils.isNetworkAvailable(AppController.getInstance()) && Preferences.getInstance(AppController.getInstance()).getBoolean("isLoggedIn"))
		{

			// Streams go first, then collection favourites, then playlists; each push is
			// independent and sends nothing when it has no pending items.
			pushStreamSync();

			syncCollectionChanges();

			pushPlaylistSync();
		}

		// The alarm is set one-shot, so this re-arm is what keeps the cycle going; without it sync
		// would stop after one firing.
		scheduleAlarm(AppController.getInstance());



		if(wakeLock !=null)
		wakeLock.release();

	}

	/**
	 * Pulls favourite changes made elsewhere since the stored collection_sync_time. A missing time
	 * is sent as "0", which asks for changes from the start.
	 */
	public void fetchCollectionSync()
	{



		ApiClient.createService(AppController.getInstance(), false, false, false).retrieveCollectionSync(50, "retrieve_collection_sync",
				Preferences.getInstance(AppController.getInstance()).getString("appKey"),
				Preferences.getInstance(AppController.getInstance()).getString("userId"), "1",
				Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
				Preferences.getInstance(AppController.getInstance()).getString("langId"),
				Preferences.getInstance(AppController.getInstance()).getString("collection_sync_time", "0"))
				.enqueue(new ApiResponseCallback<SyncUpdateCollection>() {
			@Override
			public void onSuccess(Response<SyncUpdateCollection> response) {
				super.onSuccess(response);
				// The new sync time is stored before the update is applied, so a failure while
				// applying is not requested again on the next fetch.
				Preferences.getInstance(AppController.getInstance()).putString("collection_sync_time", response.body().getLast_sync_time());
				applySyncUpdate(response.body());
			}

		});
	}

	/**
	 * Gathers pending favourite and unfavourite items for songs, artists, playlists, albums and
	 * radios. A category is queried only when its store reports unsynced items; otherwise both of
	 * its lists stay null, and buildCollection leaves that category out. If no category has
	 * pending items, no request is sent.
	 */
	public void syncCollectionChanges() {

		boolean canSync = false;

		RealmResults<Song> songAdds=null;
		RealmResults<Song> songRemoves=null;

		RealmResults<Artist> artistAdds=null;
		RealmResults<Artist> artistRemoves=null;

		RealmResults<Playlist> playlistAdds=null;
		RealmResults<Playlist> playlistRemoves=null;

		RealmResults<Album> albumAdds=null;
		RealmResults<Album> albumRemoves=null;

		RealmResults<Radio> radioAdds=null;
		RealmResults<Radio> radioRemoves=null;

		if(SongStore.hasUnsyncedSongs())
		{
			canSync= true;

			songAdds = SongStore.getUnsyncedFavSongs();
			songRemoves=SongStore.getUnsyncedUnfavSongs();

		}


		if(ArtistRepository.hasUnsynced())
		{
			canSync= true;

			artistAdds = ArtistRepository.getUnsyncedFavoriteArtists();
			artistRemoves = ArtistRepository.getUnsyncedArtists();

		}


		if(PlaylistRepository.hasUnsyncedPlaylists())
		{
			canSync= true;

			playlistAdds = PlaylistRepository.getFavoritePendingSync();
			playlistRemoves = PlaylistRepository.getNonFavoritePendingSync();

		}

		if(AlbumRepository.hasUnsynced())
		{
			canSync= true;

			albumAdds = AlbumRepository.getUnsyncedFavoriteAlbums();
			albumRemoves = AlbumRepository.getUnsyncedAlbums();

		}

		if(RadioStore.hasUnsyncedRadios())
		{
			canSync= true;

			radioAdds = RadioStore.getFavUnsyncedRadios();
			radioRemoves = RadioStore.getUnsyncedUnfavRadios();

		}

		// canSync becomes true as soon as one category has pending items, so one push carries
		// every pending category at once.
		if(canSync)
		pushCollectionSync(songAdds, songRemoves, albumAdds,
				albumRemoves, playlistAdds, playlistRemoves,
				artistAdds, artistRemoves, radioAdds, radioRemoves);


	}

	/**
	 * Applies a server update: first the added songs, videos, albums, playlists, artists and
	 * radios are saved, then the removed ones lose their favourite flag. Add and remove are each
	 * skipped when null. A null update does nothing.
	 */
	private void applySyncUpdate(SyncUpdateCollection updateCollection)
	{
		if(updateCollection!=null && updateCollection.getAdd() !=null )
		{
			SongStore.saveSongs(updateCollection.getAdd().getAudio(), true, true);
			SongStore.saveSongs(updateCollection.getAdd().getVideo(), true, true);
			syncAddedAlbums(updateCollection);
			syncAddedPlaylists(updateCollection);
			syncAddedArtists(updateCollection);
			syncAddedRadios(updateCollection);
		}


		// Removals clear the favourite status by id and do not delete rows; each kind builds its
		// id in its own way in the helpers below.
		if(updateCollection!=null && updateCollection.getRemove() !=null )
		{
			removeAudioSongs(updateCollection);
			removeVideos(updateCollection);
			removeSyncedAlbums(updateCollection);
			removePlaylists(updateCollection);
			removeArtists(updateCollection);
			// Radio ids are used as they come, with no type suffix added.
			for (String radioId : updateCollection.getRemove().getRadio()) {
				RadioStore.updateFavStatus(radioId, false);
			}
		}
	}

	/**
	 * Sends pending adds and removes as one JSON body and, on success, marks exactly the items
	 * that were sent as synced.
	 */
	private void pushCollectionSync(RealmResults<Song> songAdds,	RealmResults<Song> songRemoves, RealmResults<Album> albumAdds, RealmResults<Album> albumRemoves,
									RealmResults<Playlist> playlistAdds, RealmResults<Playlist> playlistRemoves,	RealmResults<Artist> artistAdds, RealmResults<Artist> artistRemoves,
									RealmResults<Radio> radioAdds, RealmResults<Radio> radioRemoves) {

		SyncCollection syncCollection = new SyncCollection();



		// Adds and removes use the same builder, so both halves of the body share one shape; a
		// category whose list is null or empty is left out of that half.
		syncCollection.setAdd(buildCollection(songAdds, albumAdds, playlistAdds, artistAdds, radioAdds));
		syncCollection.setRemove(buildCollection(songRemoves, albumRemoves, playlistRemoves, artistRemoves, radioRemoves));
		// These final copies let the anonymous callback reach the lists that were sent. They are
		// copied, as query results follow later writes and would take in items liked or unliked
		// meanwhile.
		final List<Artist> tempArtistRemoves = artistRemoves == null ? null : new ArrayList<>(artistRemoves);
		final List<Album> tempAlbumRemoves = albumRemoves == null ? null : new ArrayList<>(albumRemoves);
		final List<Song> tempSongRemoves = songRemoves == null ? null : new ArrayList<>(songRemoves);
		final List<Playlist> tempPlaylistRemoves = playlistRemoves == null ? null : new ArrayList<>(playlistRemoves);
		final List<Radio> tempRadioRemoves = radioRemoves == null ? null : new ArrayList<>(radioRemoves);
		final List<Song> tempAudioAdds = songAdds == null ? null : new ArrayList<>(songAdds);
		final List<Album> tempAlbumAdds = albumAdds == null ? null : new ArrayList<>(albumAdds);
		final List<Playlist> tempPlaylistAdds = playlistAdds == null ? null : new ArrayList<>(playlistAdds);
		final List<Artist> tempArtistAdds = artistAdds == null ? null : new ArrayList<>(artistAdds);
		final List<Radio> tempRadioAdds = radioAdds == null ? null : new ArrayList<>(radioAdds);


		// The TypeToken supplies the full SyncCollection type to Gson, which then serialises the
		// add and remove halves together as one JSON string.
		final Gson gson = new Gson();
		Type listType = new TypeToken<SyncCollection>(){}.getType();
		String collectionJson = gson.toJson(syncCollection, listType);

		// The callback overrides only onSuccess. On failure nothing is marked here, so the items
		// stay pending and the next alarm sends them again.
		ApiClient.createService(AppController.getInstance(), false, false, false).addCollectionSync(49, "add_collection_sync",
				Preferences.getInstance(AppController.getInstance()).getString("appKey"),
				Preferences.getInstance(AppController.getInstance()).getString("userId"), "1",
				Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
				Preferences.getInstance(AppController.getInstance()).getString("langId"),
				collectionJson	)
				.enqueue(new ApiResponseCallback<BaseBean>() {
			@Override
			public void onSuccess(Response<BaseBean> response) {
				super.onSuccess(response);
				// The callback runs after the request returns and uses the snapshot copies, not
				// the live query results.
				applyCollectionChanges(tempAudioAdds, tempSongRemoves, tempAlbumAdds, tempAlbumRemoves,
						tempPlaylistAdds,tempPlaylistRemoves,	tempArtistAdds,
						tempArtistRemoves, tempRadioAdds, tempRadioRemoves);

			}

		});


	}

	/**
	 * Marks sent items synced within one Realm write transaction, so all five categories are
	 * committed together in a single commit.
	 */
	private void applyCollectionChanges(List<Song> songAdds,	List<Song> songRemoves, List<Album> albumAdds, List<Album> albumRemoves,
										List<Playlist> playlistAdds, List<Playlist> playlistRemoves,	List<Artist> artistAdds, List<Artist> artistRemoves,
										List<Radio> radioAdds, List<Radio> radioRemoves) {

		// Each store's markSynced call runs inside this open transaction, which is committed only
		// once every category has been applied.
		AppController.getInstance().getRealm().beginTransaction();

		//songs
		applySongChanges(songAdds, songRemoves);

		//albums
		applyAlbumChanges(albumAdds, albumRemoves);

		//playlists
		applyPlaylistChanges(playlistAdds, playlistRemoves);

		//artists
		applyArtistChanges(artistAdds, artistRemoves);

		//radios
		applyRadioChanges(radioAdds, radioRemoves);

		AppController.getInstance().getRealm().commitTransaction();

	}

	/**
	 * Adds and removes both end in markSynced, unless the song was liked or unliked again while the
	 * request was under way. A removal here only clears the pending state and does not delete the
	 * song. The other apply methods follow the same rule.
	 */
	private void applySongChanges(	List<Song> songAdds,	List<Song> songRemoves ) {
		if(songAdds!=null && !songAdds.isEmpty())
		{
			for (final Song song : songAdds) {
				if (song.isMarkAsFav()) SongStore.markSynced(song);
			}
		}
		if(songRemoves!=null && !songRemoves.isEmpty())
		{
			for (final Song song : songRemoves) {
				if (!song.isMarkAsFav()) SongStore.markSynced(song);
			}
		}
	}

	private void applyAlbumChanges(	List<Album> albumAdds, List<Album> albumRemoves ) {
		if(albumAdds!=null && !albumAdds.isEmpty())
		{
			for (final Album album : albumAdds) {
				if (album.isMarkAsFav()) AlbumRepository.markSynced(album);
			}
		}
		if(albumRemoves!=null && !albumRemoves.isEmpty())
		{
			for (final Album album : albumRemoves) {
				if (!album.isMarkAsFav()) AlbumRepository.markSynced(album);
			}
		}
	}

	private void applyArtistChanges(	List<Artist> artistAdds, List<Artist> artistRemoves ) {
		if(artistAdds!=null && !artistAdds.isEmpty())
		{
			for (final Artist artist : artistAdds) {
				if (artist.isMarkAsFav()) ArtistRepository.markSynced(artist);
			}
		}
		if(artistRemoves!=null && !artistRemoves.isEmpty())
		{
			for (final Artist artist : artistRemoves) {
				if (!artist.isMarkAsFav()) ArtistRepository.markSynced(artist);
			}
		}
	}

	private void applyPlaylistChanges(	List<Playlist> playlistAdds, List<Playlist> playlistRemoves ) {
		if(playlistAdds!=null && !playlistAdds.isEmpty())
		{
			for (final Playlist playlist : playlistAdds) {
				if (playlist.isMarkAsFav()) PlaylistRepository.markPlaylistSynced(playlist);
			}
		}
		if(playlistRemoves!=null && !playlistRemoves.isEmpty())
		{
			for (final Playlist playlist : playlistRemoves) {
				if (!playlist.isMarkAsFav()) PlaylistRepository.markPlaylistSynced(playlist);
			}
		}
	}

	private void applyRadioChanges(	List<Radio> radioAdds, List<Radio> radioRemoves ) {
		if(radioAdds!=null && !radioAdds.isEmpty())
		{
			for (final Radio radio : radioAdds) {
				if (radio.isMarkAsFav()) RadioStore.markSynced(radio);
			}
		}
		if(radioRemoves!=null && !radioRemoves.isEmpty())
		{
			for (final Radio radio : radioRemoves) {
				if (!radio.isMarkAsFav()) RadioStore.markSynced(radio);
			}
		}
	}


	/**
	 * Builds one CollectionSong per song and appends it to the caller's list: the content id, the
	 * parent album id, and the content type as the favourite category.
	 */
	private void fillCollectionSongs(ArrayList<CollectionSong> collectionSongs, RealmResults<Song> songs)
	{
		for (Song song : songs) {
			CollectionSong collectionSong = new CollectionSong();
			collectionSong.setContent_id(song.getContentId());
			collectionSong.setParent_album_id(song.getAlbumId());
			collectionSong.setFavourite_category_type(song.getContentType());
			collectionSongs.add(collectionSong);
		}
	}

	/**
	 * Writes the playlist ids as one comma-separated string with a trailing comma; for example,
	 * ids 7 and 9 give "7,9,". A null or empty list leaves the field unset. The album, artist and
	 * radio helpers below work the same way.
	 */
	private void putPlaylistIds(Collection collection, RealmResults<Playlist> playlists)
	{
		if(playlists==null || playlists.isEmpty())
			return;
		StringBuilder playlistIds = new StringBuilder();
		for (final Playlist playlist : playlists) {
			playlistIds.append(playlist.getPlaylistId());
			playlistIds.append(",");
		}
		collection.setC_playlists(playlistIds.toString());
	}

	private void putAlbumIds(Collection collection, RealmResults<Album> albums)
	{
		if(albums==null || albums.isEmpty())
			return;
		StringBuilder albumIds = new StringBuilder();
		for (final Album album : albums) {
			albumIds.append(album.getAlbumId());
			albumIds.append(",");
		}
		collection.setAlbums(albumIds.toString());
	}

	private void putArtistIds(Collection collection, RealmResults<Artist> artists)
	{
		if(artists==null || artists.isEmpty())
			return;
		StringBuilder artistIds = new StringBuilder();
		for (final Artist artist : artists) {
			artistIds.append(artist.getArtistId());
			artistIds.append(",");
		}
		collection.setArtists(artistIds.toString());
	}

	private void putRadioIds(Collection collection, RealmResults<Radio> radios)
	{
		if(radios==null || radios.isEmpty())
			return;
		StringBuilder radioIds = new StringBuilder();
		for (final Radio radio : radios) {
			radioIds.append(radio.getRadioId());
			radioIds.append(",");
		}
		collection.setRadio(radioIds.toString());
	}

	/**
	 * Builds one half (add or remove) of the collection body. Songs become structured entries, and
	 * the other kinds become comma-joined id strings. Each kind that is null or empty is left
	 * unset, so the halves contain only categories that have data.
	 */
	private Collection buildCollection(RealmResults<Song> songs, RealmResults<Album> albums, RealmResults<Playlist> playlists, RealmResults<Artist> artists, RealmResults<Radio> radios)
	{
		Collection collection = new Collection();



		// The list is sized to the query result, so it is filled without growing.
		if(songs!=null && !songs.isEmpty())
		{
			ArrayList<CollectionSong> collectionSongs = new ArrayList<CollectionSong>(songs.size());
			fillCollectionSongs(collectionSongs, songs);
			collection.setSongs(collectionSongs);

		}

		putAlbumIds(collection, albums);

		putPlaylistIds(collection, playlists);

		putArtistIds(collection, artists);

		putRadioIds(collection, radios);


		return collection;
	}

	/**
	 * The helpers that save added items loop over the lists in the update with no null check of
	 * their own. applySyncUpdate calls them only after it has checked that the add half exists.
	 */
	private void syncAddedRadios(SyncUpdateCollection updateCollection)
	{
		for (RadioDataBean radio : updateCollection.getAdd().getRadio()) {
			RadioStore.saveRadio(radio, true, true);
		}
	}


	private void syncAddedArtists(SyncUpdateCollection updateCollection)
	{
		for (ArtistDetailBean artist : updateCollection.getAdd().getArtists()) {
			ArtistRepository.saveArtist(artist, true, true);
		}
	}

	private void syncAddedAlbums(SyncUpdateCollection updateCollection)
	{
		for (AlbumDataBean album : updateCollection.getAdd().getAlbums()) {
			AlbumRepository.saveAlbum(album, true, true, false);
		}
	}

	/**
	 * Favourite playlists arrive as AlbumDataBean and are saved through the playlist repository's
	 * album-to-playlist path.
	 */
	private void syncAddedPlaylists(SyncUpdateCollection updateCollection)
	{
		for (AlbumDataBean playlist : updateCollection.getAdd().getC_playlists()) {
			PlaylistRepository.savePlaylistFromAlbum(playlist, true, true, false);
		}
	}

	/**
	 * Album and audio removals append "1" to the id through UrlUtils.join before the lookup, and
	 * video removals append "2". Artist and playlist ids are used as they come.
	 */
	private void removeSyncedAlbums(SyncUpdateCollection updateCollection)
	{
		for (String albumId : updateCollection.getRemove().getAlbums()) {

			AlbumRepository.setFavorite(UrlUtils.join(albumId, "1"), false);
		}
	}

	private void removeArtists(SyncUpdateCollection updateCollection)
	{
		for (String artistId : updateCollection.getRemove().getArtists()) {

			ArtistRepository.setFavorite(artistId, false);
		}
	}

	private void removePlaylists(SyncUpdateCollection updateCollection)
	{
		for (String playlistId : updateCollection.getRemove().getC_playlists()) {

			PlaylistRepository.setFavoriteStatus(playlistId, false);
		}
	}

	private void removeAudioSongs(SyncUpdateCollection updateCollection)
	{
		for (String contentId : updateCollection.getRemove().getAudio()) {

			SongStore.updateFavStatus(UrlUtils.join(contentId, "1"), false);
		}
	}

	private void removeVideos(SyncUpdateCollection updateCollection)
	{
		for (String contentId : updateCollection.getRemove().getVideo()) {

			SongStore.updateFavStatus(UrlUtils.join(contentId, "2"), false);
		}
	}

	/**
	 * Builds the same intent and PendingIntent as scheduleAlarm, with request code 0 and the same
	 * target class, so the cancel matches and removes the pending alarm.
	 */
	public void cancelAlarm(Context context)
	{
		if(intent == null)
			intent = new Intent(context, AppController.getInstance().getSyncAlarm().getClass());
		if(pendingIntent == null)
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		if(alarmManager == null)
		{
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		alarmManager.cancel(pendingIntent);
		alarmScheduled = false;

	}

	/**
	 * Arms a single wake-up alarm at the current time plus sync_interval. When the preference is
	 * missing, the default of 30000 ms sets it 30 s ahead.
	 */
	public void scheduleAlarm(Context context)
	{

		if(alarmManager == null)
		{
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		if(intent == null)
			intent = new Intent(context, AppController.getInstance().getSyncAlarm().getClass());
		if(pendingIntent == null)
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// RTC_WAKEUP wakes the device at that wall-clock time. A second call with the same
		// PendingIntent replaces the earlier alarm, so only one is pending at a time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Preferences.getInstance(AppController.getInstance()).getLong("sync_interval", 30000L), pendingIntent);

		alarmScheduled = true;

	}

	/**
	 * Reports only this instance's flag and does not ask AlarmManager; it is false after
	 * cancelAlarm or before any scheduleAlarm on this instance.
	 */
	public boolean isScheduled()
	{
		return alarmScheduled;
	}



	/**
	 * Pushes user playlist changes in one request that has three optional parts. The first part is
	 * new local playlists with their content ids. The second is deleted playlists as a comma list.
	 * The third is per-playlist content operations. On success, new playlists take the server's
	 * ids, deleted ones are purged, and content updates are applied, in that order.
	 */
	public void pushPlaylistSync() {

		final SyncPlaylist syncPlaylist = new SyncPlaylist();
		boolean canSync = false;

		// These are playlists that exist only locally; their local ids go in the body so the
		// response can map each one to its server id.
		RealmResults<Playlist> addedPlaylists = PlaylistRepository.getAddedUnsyncedPlaylists();

		if(addedPlaylists!=null && !addedPlaylists.isEmpty())
		{
			canSync = true;
			ArrayList<PlaylistAdd> playlistAdds = new ArrayList<PlaylistAdd>(addedPlaylists.size());
			buildPlaylistAdds(addedPlaylists, playlistAdds);
			syncPlaylist.setAdd(playlistAdds);
		}

		// Copied for the callback, as query results follow later writes and would take in
		// playlists deleted meanwhile.
		final List<Playlist> deleteSyncPlaylists = new ArrayList<>(PlaylistRepository.getDeletedUnsyncedPlaylists());
		if(deleteSyncPlaylists!=null && !deleteSyncPlaylists.isEmpty())
		{
			canSync = true;
			DeletePlaylist deletePlaylist = new DeletePlaylist();
			StringBuilder playlistIds = new StringBuilder();
			for (final Playlist playlist : deleteSyncPlaylists) {
				playlistIds.append(playlist.getPlaylistId());
				playlistIds.append(",");
			}
			// The last character, the trailing comma, is dropped; for example, "4,8," becomes
			// "4,8". The list is non-empty here, so at least one comma is present.
			StringBuilder playlistDeleteIds = new StringBuilder(playlistIds.substring(0, playlistIds.length()-1));
			deletePlaylist.setPlaylist_ids(playlistDeleteIds.toString());
			syncPlaylist.setRemove(deletePlaylist);
		}

		RealmResults<Playlist> userPlaylists = PlaylistRepository.getUnsyncedUserPlaylists();

		// Updates are built only when the added-playlists query returned non-null; the list
		// capacity is a size hint only.
		if(addedPlaylists!=null && userPlaylists!=null && !userPlaylists.isEmpty())
		{
			canSync = true;
			ArrayList<PlaylistContentUpdate> playlistUpdates = new ArrayList<PlaylistContentUpdate>(addedPlaylists.size());
			buildPlaylistUpdates(userPlaylists, playlistUpdates);
			syncPlaylist.setUpdate(playlistUpdates);
		}


		// The JSON is built even when nothing is pending, but it is sent only when at least one of
		// the three parts set canSync.
		Gson gson = new Gson();
		Type listType = new TypeToken<SyncPlaylist>(){}.getType();

		String playlistJSONArray = gson.toJson(syncPlaylist, listType);

		if(canSync)
		{

			ApiClient.createService(AppController.getInstance(), false, false, false).addPlaylistSync(51, "add_playlist_sync",
					Preferences.getInstance(AppController.getInstance()).getString("appKey"),
					Preferences.getInstance(AppController.getInstance()).getString("userId"), "1",
					Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
					Preferences.getInstance(AppController.getInstance()).getString("langId"),
					playlistJSONArray	)
					.enqueue(new ApiResponseCallback<PlaylistSyncResponse>() {
				@Override
				public void onSuccess(Response<PlaylistSyncResponse> response) {
					super.onSuccess(response);
					// New ids are applied first, then deletions are purged using the snapshot,
					// then content updates are applied from the body that was sent, which
					// syncPlaylist still holds as a final.
					applyNewPlaylistIds(response.body());
					deleteRemovedPlaylists(deleteSyncPlaylists);
					applyPlaylistUpdates(syncPlaylist.getUpdate());
				}

			});
		}
	}

	/**
	 * Each purge uses both the server playlist id and the local id of a playlist from the snapshot
	 * taken before the request was sent.
	 */
	private void deleteRemovedPlaylists(List<Playlist> deletedPlaylists)
	{
		for (Playlist playlist : deletedPlaylists) {
			PlaylistRepository.purgeDeletedPlaylist(playlist.getPlaylistId(), playlist.getLocalId());
		}
	}

	private void applyPlaylistUpdates(ArrayList<PlaylistContentUpdate> playlistUpdates)
	{
		if(playlistUpdates!=null && !playlistUpdates.isEmpty())
		{
			for (PlaylistContentUpdate update : playlistUpdates) {
				PlaylistRepository.applyContentUpdates(update);
			}
		}

	}

	/**
	 * Pulls playlist changes made elsewhere since playlist_sync_time, with "0" used for a first
	 * fetch, and stores the returned time before applying the changes.
	 */
	public void fetchPlaylistSync()
	{


		ApiClient.createService(AppController.getInstance(), false, false, false).getPlaylistSyncSpecific(52, "get_playlist_sync_specific",
				Preferences.getInstance(AppController.getInstance()).getString("appKey"),
				Preferences.getInstance(AppController.getInstance()).getString("userId"), "1",
				Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
				Preferences.getInstance(AppController.getInstance()).getString("langId"),
				Preferences.getInstance(AppController.getInstance()).getString("playlist_sync_time", "0"))
				.enqueue(new ApiResponseCallback<SyncUpdatePlaylist>() {
			@Override
			public void onSuccess(Response<SyncUpdatePlaylist> response) {
				super.onSuccess(response);
				Preferences.getInstance(AppController.getInstance()).putString("playlist_sync_time",
						response.body().getLast_sync_time());

				syncPlaylistUpdates(response.body());

			}

		});
	}

	/**
	 * Only entries whose status is "A" are applied; every other status is skipped.
	 */
	private void syncPlaylistUpdates(SyncUpdatePlaylist updatePlaylist)
	{
		for (PlaylistUpdate playlistUpdate : updatePlaylist.getPlaylists()) {
			if(playlistUpdate.getStatus().equals("A"))
			{
			syncPlaylistUpdate(playlistUpdate);
			}
		}
	}

	/**
	 * Rebuilds one user playlist from the server copy. When the playlist exists locally, its song
	 * mappings are deleted first, so the result replaces rather than merges. Each content item is
	 * saved and mapped in server order, and then the playlist row is written with its count, cover
	 * images and duration.
	 */
	private void syncPlaylistUpdate(PlaylistUpdate updatePlaylist)
	{
		String playlistId = updatePlaylist.getPlaylist_id();
		Playlist playlist = PlaylistRepository.findUserPlaylist(playlistId);
		int contentCounter = 0;
		if(playlist!=null)
		{
			// The mapping delete runs in its own transaction, separate from the saves below.
			AppController.getInstance().getRealm().beginTransaction();
			PlaylistRepository.getSongMappings(playlistId).deleteAllFromRealm();
			AppController.getInstance().getRealm().commitTransaction();
		}

		// Contents being null gives no mappings and a count of 0.
		for (int i=0; updatePlaylist.getContents()!=null && i<updatePlaylist.getContents().size(); i++) {
			SongStore.saveSong(updatePlaylist.getContents().get(i));
			// Sequences are 1-based in list order; three contents get 1, 2, 3, and contentCounter
			// ends at 3. The same id is passed for both playlist arguments.
			PlaylistRepository.saveSongMapping(playlistId, playlistId, updatePlaylist.getContents().get(i).getPrimaryId(), i+1, true, false);
			contentCounter++;
		}

		String imageUrl="";
		String smallImageUrl="";
		// Cover images come from the last content item and stay "" when there are no contents.
		if(updatePlaylist.getContents()!=null && !updatePlaylist.getContents().isEmpty())
		{
			imageUrl = updatePlaylist.getContents().get(updatePlaylist.getContents().size()-1).getImageUrl();
			smallImageUrl = updatePlaylist.getContents().get(updatePlaylist.getContents().size()-1).getSmallImageUrl();
		}

		// The song duration must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException on anything else.
		PlaylistRepository.createUserPlaylist(playlistId, updatePlaylist.getPlaylist_title(), contentCounter,
				imageUrl, smallImageUrl,
				Integer.parseInt(updatePlaylist.getSong_duration()), true, false);

	}

	/**
	 * Builds one add entry per new local playlist, holding its local id, its title and the content
	 * id of every song mapping, looked up by the playlist's current id.
	 */
	private void buildPlaylistAdds(RealmResults<Playlist> addPlaylists, ArrayList<PlaylistAdd> playlistAdds)
	{
		for (Playlist playlist : addPlaylists) {
			PlaylistAdd add = new PlaylistAdd();
			add.setPlaylist_local_id(playlist.getLocalId());
			add.setPlaylist_name(playlist.getPlaylistTitle());
			RealmResults<PlaylistSongMapper> mappings = PlaylistRepository.getSongMappings(playlist.getPlaylistId());
			ArrayList<String> contentIds = new ArrayList<String>(mappings.size());
			collectContentIds(mappings, contentIds);
			add.setContent(contentIds);
			playlistAdds.add(add);
		}
	}

	/**
	 * Builds one entry per unsynced user playlist. A playlist with no unsynced mappings still gets
	 * an entry with its id and name, but with no operation list.
	 */
	private void buildPlaylistUpdates(RealmResults<Playlist> userPlaylists, ArrayList<PlaylistContentUpdate> playlistUpdates)
	{
		for (Playlist playlist : userPlaylists) {
			PlaylistContentUpdate contentUpdate = new PlaylistContentUpdate();
			contentUpdate.setPlaylist_id(playlist.getPlaylistId());
			contentUpdate.setPlaylist_name(playlist.getPlaylistTitle());
			RealmResults<PlaylistSongMapper> unsyncedMappings = PlaylistRepository.getUnsyncedMappings(playlist.getPlaylistId());
			if(unsyncedMappings!=null && !unsyncedMappings.isEmpty())
			{
				ArrayList<ContentUpdate> contentsList = new ArrayList<ContentUpdate>(unsyncedMappings.size());

				for (PlaylistSongMapper playlistSongMapper : unsyncedMappings)
				{
					ContentUpdate contentUpdate2 = new ContentUpdate();
					contentUpdate2.setContent_id(playlistSongMapper.getContentId());
					contentUpdate2.setOrdering(String.valueOf(playlistSongMapper.getSequence()));
					// An added mapping reports "A" even if it is also flagged deleted; a deleted
					// one reports "D"; any other mapping reports "U". The sequence is sent as a
					// string.
					contentUpdate2.setOperation(playlistSongMapper.isAdded()?"A":playlistSongMapper.isDeleted()?"D":"U");
					contentsList.add(contentUpdate2);
				}
				contentUpdate.setOperation(contentsList);
			}

			playlistUpdates.add(contentUpdate);
		}
	}

	private void collectContentIds(RealmResults<PlaylistSongMapper> mappings, ArrayList<String> contentIds)
	{
		for (PlaylistSongMapper mapping : mappings)
			contentIds.add(mapping.getContentId());
	}

	/**
	 * Each server reply pairs a local id with a new server id, and reassignPlaylistId moves the
	 * local playlist to that id.
	 */
	private void applyNewPlaylistIds(PlaylistSyncResponse syncResponse)
	{
		for (NewPlaylist newPlaylist : syncResponse.getNew_playlists()) {

			PlaylistRepository.reassignPlaylistId(newPlaylist.getNew_playlist_id(), newPlaylist.getPlaylist_local_id());
		}
	}

	/**
	 * Sends pending stream records in one request. Its arguments differ from the other calls:
	 * there is no session id, and the msisdn preference is passed instead.
	 */
	public void pushStreamSync() {

		List<ContentStream> streamsToSync = ContentStreamStore.getStreamsToSync();
		if(streamsToSync!=null && !streamsToSync.isEmpty())
		{
			// copyFromRealm gives detached, unmanaged copies whose fields Gson can read directly,
			// unlike Realm-managed proxies.
			List<ContentStream> streamData = AppController.getInstance().getRealm().copyFromRealm(streamsToSync);


			Type listType = new TypeToken<List<ContentStream>>(){}.getType();
			final Gson gson = new Gson();

			final String streamJson = gson.toJson(streamData, listType);

			ApiClient.createService(AppController.getInstance(), false, false, false).syncEndStream(58, "sync_end_stream",
					Preferences.getInstance(AppController.getInstance()).getString("appKey"),
					Preferences.getInstance(AppController.getInstance()).getString("userId"),
					Preferences.getInstance(AppController.getInstance()).getString("langId"),
					streamJson,
					Preferences.getInstance(AppController.getInstance()).getString("msisdn"), "1")
					.enqueue(new ApiResponseCallback<SyncBean>() {
				@Override
				public void onSuccess(Response<SyncBean> response) {
					super.onSuccess(response);
					// On success the server's time is stored as a long under stream_sync_time; the
					// stream records themselves are not changed by this callback.
					Preferences.getInstance(AppController.getInstance()).putLong("stream_sync_time", response.body().getLast_sync_time());
				}

			});
		}
	}

}
