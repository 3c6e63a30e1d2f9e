/*
 * Keeps one process-wide playback state: the content queue, the current item and its index, a
 * shuffle order over queue indices, the repeat mode, ad and radio state, and maps of progress
 * views and download tasks keyed by string ids. Queue edits keep shuffleOrder consistent by
 * remapping or appending indices. The append operations hand the whole queue to QueueSongStore,
 * while saveState writes the position, repeat and shuffle settings to Preferences. When a stream
 * or ad ends, sendStreamData and onAdComplete report play counts and durations through ApiClient
 * and ContentStreamStore, reading session values from Preferences. reset stops the notification
 * service's player and nulls most state, including the queue.
 */
package com.meltedor.android.player.music;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.AdContentBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.widgets.PieProgressView;

import app.content.store.ContentStreamStore;
import app.content.store.QueueSongStore;
import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MusicPlaybackManager {

    private String playedFrom;
    /**
     * reset cancels this task and clears the reference.
     */
    private MusicDownloadTask loadTask;
    /**
     * Holds the player and the play count; reset stops it, and sendStreamData and sendStreamEnd
     * read the player and the count from it.
     */
    private MusicServiceExoNotification notificationService;
    private Intent intent;
    private ArrayList<ContentBean> contentQueue = new ArrayList<>();
    /**
     * Each entry is an index into contentQueue, and shuffleIndex is a position in this list. It
     * stays null until shuffle is enabled or an order is set.
     */
    private List<Integer> shuffleOrder;
    /**
     * setPlaylistIds replaces this with an unmodifiable view, and reset sets it to null.
     */
    private List<String> playlistIds = new ArrayList<>();
    private List<RadioDataBean> radioList = new ArrayList<>();
    private boolean shuffleEnabled = false;
    /**
     * It is 0 at start and after reset, and advance reshuffles only when it equals 2.
     */
    private int repeatMode = 0;
    /**
     * Position inside shuffleOrder, not inside the queue; it is -1 while shuffle is off.
     */
    private int shuffleIndex = -1;
    /**
     * Position in contentQueue; setSongIndex keeps it in step with currentContent and
     * currentPrimaryId.
     */
    private int songIndex;
    private String currentPrimaryId;
    private ContentBean currentContent;
    private RadioDataBean radioData;
    private AdContentBean adContent;
    private View view;
    /**
     * Created lazily by getInstance and reused by every later call.
     */
    private static MusicPlaybackManager instance;
    private boolean adPlaying = false;
    private boolean autoPlay = true;
    /**
     * Keyed by content primary id; setProgressView hides any view it replaces.
     */
    private HashMap<String, PieProgressView> progressViews = new HashMap<>();
    /**
     * Keyed by download id through putDownloadTask and removeDownloadTask.
     */
    private HashMap<String, ContentDownloadTask> downloadTasks = new HashMap<>();

    /**
     * Being synchronized means two threads making the first call still share a single instance.
     */
    public static synchronized MusicPlaybackManager getInstance(){
        if(instance==null){
            instance = new MusicPlaybackManager();
        }
        return instance;
    }


    /**
     * Appends a random order of the indices from index to the end of the queue and leaves earlier
     * entries of shuffleOrder in place. Example: with queue size 5 and index 3, it adds 3 and 4 in
     * random order, such as [4, 3]. shuffleOrder must be non-null.
     */
    private void shuffleFrom(int index) {
        int size = contentQueue.size();
        ArrayList<Integer> subList = new ArrayList<>();
        for(int i=index;i<size;i++){
            subList.add(i);
        }
        Collections.shuffle(subList);
        shuffleOrder.addAll(subList);
    }

    public PieProgressView getProgressView(String key){

        return progressViews.get(key);
    }
    /**
     * Reports the end of the current ad, and a non-positive duration sends nothing. getAdContent
     * must be set because its id and type are read. The duration is divided by 1000 with integer
     * division, so 15700 is sent as "15".
     */
    public void sendAdEndStream(int duration){
        if(duration<=0){
            return;
        }
        ApiClient.createService(AppController.getInstance(), false,false,false).adEndStream(34, "ad_end_stream",
                Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                Preferences.getInstance(AppController.getInstance()).getString("userId"),
                "1",
                Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                Preferences.getInstance(AppController.getInstance()).getString("langId",
                        "1"),
                getAdContent().getAdId(),
               getAdContent().getAdContentType(),
                Preferences.getInstance(AppController.getInstance()).getString("packId"),
                Preferences.getInstance(AppController.getInstance()).getString("packType"),
                String.valueOf(duration/1000)).enqueue(new ApiResponseCallback<RadioBean>() {
            // The callback adds nothing beyond the base class handling.
            @Override
            public void onSuccess(Response<RadioBean> response) {
                super.onSuccess(response);

            }
        });
    }
    /**
     * Stops the notification service, releases its player, then clears the queue, shuffle, ad,
     * radio and playlist state. contentQueue and playlistIds become null rather than empty, so a
     * queue must be given through setQueue before the methods that add to it are used again.
     */
    public void reset() {
        if(notificationService!=null) {
            notificationService.setElapsedOffset(0L);
            if(notificationService.isPlaying()){
                notificationService.setPlaying(false);
            }
            if(notificationService.getPlayer()!=null){
                // This runs before release and setPlayer(null), so it is called while the player
                // is still attached.
                notificationService.syncAndNotifyCompleted();
                notificationService.getPlayer().release();
                notificationService.setPlayer(null);
            }
            notificationService.stopSelf();
            notificationService.stopForeground(true);
        }

        contentQueue = null;
        shuffleOrder = null;
        shuffleIndex = -1;
        songIndex = 0;
        currentPrimaryId = null;
        currentContent = null;
        shuffleEnabled = false;
        repeatMode = 0;
        radioData = null;
        adContent = null;
        playlistIds = null;
        adPlaying = false;

        if(loadTask!=null){
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    /**
     * The finished stream is reported first, while the isRadio preference still holds its old
     * value, because sendStreamEnd reads it to choose the radio id; only after that is the flag
     * cleared. The ad end report uses the player's duration and runs before setAdContent(null),
     * because it reads the ad's id and type.
     */
    public void onAdComplete(){
        sendStreamData();
        Preferences.getInstance(AppController.getInstance()).putBoolean("isRadio",false);
        if(isAdPlaying()){
            sendAdEndStream((int)getNotificationService().getPlayer().getDuration());
            setAdPlaying(false);
            setAdContent(null);
        }
    }
    /**
     * Moves shuffleIndex one step forward or back. Stepping past either end with repeatMode 2
     * builds a new order that starts at 0. Otherwise the index is left at shuffleOrder.size() or
     * -1; for example, an order of 3 at index 2 moved forward becomes 3.
     */
    public void advance(boolean isNext) {
        shuffleIndex = isNext?shuffleIndex+1:shuffleIndex-1;
        if(shuffleIndex==shuffleOrder.size()||shuffleIndex==-1) {
            if (repeatMode == 2) {
                reshuffle();
            }
        }
    }
    /**
     * Builds a fresh random permutation of every queue index and starts at its first entry.
     * Example: a queue of 3 gives an order such as [2, 0, 1] with shuffleIndex 0.
     */
    public void reshuffle(){
        shuffleOrder = new ArrayList<>(contentQueue.size());
        int size =  contentQueue.size();
        for(int i=0;i<size;i++){
            shuffleOrder.add(i);
        }
        Collections.shuffle(shuffleOrder);
        shuffleIndex = 0;
    }

    /**
     * When not bound and not in radio mode, a non-empty queue is stored with songPos, repeatSong
     * and isShuffle, and the JSON shuffle list and its index are added only while shuffle is on.
     * When bound, only the inMusicBound flag is written, and its value there is true.
     */
    public void saveState(boolean isMusicBound){
        if(!isMusicBound) {
            // Radio sessions are not persisted by this method.
            if (!MusicPlaybackManager.getInstance().isRadio()) {
                if (contentQueue != null && !contentQueue.isEmpty()) {
                    Gson gson = new Gson();
                    QueueSongStore.saveQueue(contentQueue);
                    Preferences.getInstance(AppController.getInstance()).putInt("songPos", songIndex);
                    Preferences.getInstance(AppController.getInstance()).putInt("repeatSong", repeatMode);
                    Preferences.getInstance(AppController.getInstance()).putBoolean("isShuffle", shuffleEnabled);
                    if (shuffleEnabled) {
                        String shuffleList = gson.toJson(shuffleOrder);
                        Preferences.getInstance(AppController.getInstance()).putString("shuffleList", shuffleList);
                        Preferences.getInstance(AppController.getInstance()).putInt("shuffleIndex", shuffleIndex);
                    }
                }
            }
        }else {
            Preferences.getInstance(AppController.getInstance()).putBoolean("inMusicBound", isMusicBound);
        }
    }
    /**
     * A view already registered for the id is hidden before the new one replaces it, so the
     * replaced view does not stay on screen.
     */
    public void setProgressView(String primaryId,PieProgressView pieProgressView){
        if(getProgressView(primaryId)!=null){

            getProgressView(primaryId).setVisibility(View.GONE);
        }
        progressViews.put(primaryId,pieProgressView);
    }

    public void removeProgressView(String primaryId){
        progressViews.remove(primaryId);
    }

    public void removeDownloadTask(String downloadId){
        downloadTasks.remove(downloadId);
    }

    /**
     * The whole queue is handed to the store, since the store keeps only what it was last given.
     */
    public void appendContent(ContentBean item) {

        if(!AppUtils.isSubscriptionActive()&&(item.getPreviewURL()==null||item.getPreviewURL().trim().isEmpty())){//if user is not subscribed and there is no preview url,dont add to queue

            Toast.makeText(AppController.getInstance(),AppController.getInstance().getString(R.string.no_preview_msg),Toast.LENGTH_SHORT).show();
            return;
        }
        // With shuffle on, only the new last index is appended to shuffleOrder; a queue that now
        // has 4 items adds index 3.
        contentQueue.add(item);
        if(shuffleEnabled){
            shuffleFrom(contentQueue.size()-1);
        }
        QueueSongStore.saveQueue(contentQueue);
    }
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Inserts the item right after songIndex, so songIndex still names the same item. Under
     * shuffle, every stored index at or past the insertion point goes up by one because those
     * items moved down a slot, and the new index is placed directly after shuffleIndex. Example:
     * order [2, 0, 3, 1], shuffleIndex 3 and songIndex 1 give nextPos 2; remapping yields [3, 0,
     * 4, 1], and the insert yields [3, 0, 4, 1, 2].
     */
    public void enqueueNext(ContentBean item){
        if(!AppUtils.isSubscriptionActive()&&(item.getPreviewURL()==null||item.getPreviewURL().trim().isEmpty())){//if user is not subscribed and there is no preview url,dont add to queue

            Toast.makeText(AppController.getInstance(),AppController.getInstance().getString(R.string.no_preview_msg),Toast.LENGTH_SHORT).show();
            return;
        }
        final int nextPos = getInstance().getSongIndex() + 1; //place new choice right after current song
        contentQueue.add(nextPos, item);
        if(isShuffleEnabled()){

            ArrayList<Integer> newOrder = new ArrayList<>();
            int size = shuffleOrder.size();
            for(int i=0;i<size;i++){

                int val = shuffleOrder.get(i);
                newOrder.add(i,val>=nextPos?val+1:val);
            }
            shuffleOrder = newOrder;
            shuffleOrder.add(shuffleIndex+1,nextPos);
        }
    }

    public void setCurrentContent(ContentBean item){
        currentContent = item;
    }

    public void setCurrentPrimaryId(String primaryId){
        currentPrimaryId = primaryId;
    }

    /**
     * Only an index inside a non-empty queue is applied, and -1 or a value past the end is
     * ignored. A valid index also loads currentContent and currentPrimaryId from the queue.
     */
    public void setSongIndex(int index){
        if(contentQueue!=null&&!contentQueue.isEmpty()&&index!=-1&&index<contentQueue.size()){
            currentContent = contentQueue.get(index);
            currentPrimaryId = currentContent.getPrimaryId();
            songIndex = index;
        }
    }

    /**
     * The first new index is the old size. Example: 3 existing plus 2 new items shuffles from 3.
     * The whole queue is handed to the store.
     */
    public void appendQueue(ArrayList<ContentBean> contents) {
        contentQueue.addAll(contents);
        if(shuffleEnabled){
            shuffleFrom(contentQueue.size()-contents.size());
        }
        //save queue to storage
        QueueSongStore.saveQueue(contentQueue);
    }


    /**
     * Integer.valueOf makes remove delete the value pos rather than the entry at position pos, and
     * the remaining values above pos then drop by one. Example: order [2, 0, 3, 1] with pos 1
     * becomes [2, 0, 3] and then [1, 0, 2].
     */
    public boolean removeFromQueue(int pos){

        if(isShuffleEnabled()){
            shuffleOrder.remove(Integer.valueOf(pos));
            for(int i=0;i<shuffleOrder.size();i++){
                if(shuffleOrder.get(i)>pos){
                    shuffleOrder.set(i,shuffleOrder.get(i)-1);
                }
            }
        }
         contentQueue.remove(pos);
        // Removing an earlier item lowers songIndex so it still names the same item. Removing the
        // playing item leaves songIndex on the item that followed it. The method returns true in
        // every case.
        if(pos<songIndex){

            songIndex--;
        }
        return true;
    }

    /**
     * Cuts the queue down to currentContent alone at index 0, and under shuffle the order becomes
     * [0] with shuffleIndex 0. The return value is the result of ArrayList.add, which is true.
     */
    public boolean resetQueue(){
        contentQueue.clear();
        if(isShuffleEnabled()){
            shuffleOrder.clear();
            shuffleOrder.add(0);
            shuffleIndex = 0;
        }
        songIndex=0;
        return contentQueue.add(currentContent);

    }


    /**
     * A null or empty list leaves the current queue unchanged. Otherwise the list is copied into a
     * new ArrayList and a null last element is dropped; only the last slot is checked, so nulls
     * elsewhere stay.
     */
    public void setQueue(ArrayList<ContentBean> queue) {
        if(queue!=null&&!queue.isEmpty()) {
            contentQueue = new ArrayList<>();
            contentQueue.addAll(queue);

            if(!contentQueue.isEmpty()) {
                int queueSize = contentQueue.size();
                ContentBean lastItem = contentQueue.get(queueSize - 1);
                if (lastItem == null) {
                    contentQueue.remove(queueSize - 1);
                }
            }
        }
    }

    /**
     * Enabling builds a new order over the whole queue starting at shuffleIndex 0, and disabling
     * discards the order and sets the index to -1.
     */
    public void setShuffleEnabled(boolean enabled) {
        shuffleEnabled = enabled;
        if(enabled){
            reshuffle();
        }else{
            shuffleOrder = null;
            shuffleIndex = -1;
        }
    }

    public void setShuffleOrder(ArrayList<Integer> shuffleOrder) {
        // A null argument keeps the existing order.
        if(shuffleOrder!=null) {
            // kept modifiable, the queue methods change it in place
            this.shuffleOrder = new ArrayList<>(shuffleOrder);
        }
    }

    public void setRepeatMode(int repeatMode){
        this.repeatMode = repeatMode;
    }

    public void setRadioData(RadioDataBean radioData) {
        this.radioData = radioData;
    }

    public RadioDataBean getRadioData(){
        return radioData;
    }

    public void setPlayedFrom(String playedFrom){
        this.playedFrom = playedFrom;
    }

    public void setAdContent(AdContentBean adContent) {
        this.adContent = adContent;
    }
    /**
     * A null list keeps the current one. Otherwise an unmodifiable view of the caller's list is
     * stored, so later changes the caller makes to that list still show through.
     */
    public void setPlaylistIds(ArrayList<String> playlistIds) {
        if(playlistIds!=null) {
            this.playlistIds = Collections.unmodifiableList(playlistIds);
        }
    }

    public void setNotificationService(MusicServiceExoNotification notificationService) {
        this.notificationService = notificationService;
    }

    public ContentBean getCurrentContent(){
        return currentContent;
    }

    public String getCurrentPrimaryId() {
        return currentPrimaryId;
    }

    public void setAutoPlay(boolean autoPlay){
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay(){
        return autoPlay;
    }

    public void setLoadTask(MusicDownloadTask loadTask) {
        this.loadTask = loadTask;
    }

    /**
     * Same rule as setPlaylistIds: null is ignored, and a view of the caller's list is stored.
     */
    public void setRadioList(ArrayList<RadioDataBean> radioList) {
        if(radioList!=null) {
            this.radioList = Collections.unmodifiableList(radioList);
        }
    }

    public MusicDownloadTask getLoadTask() {

        return loadTask;
    }

    public HashMap<String, PieProgressView> getProgressViews() {
        return progressViews;
    }

    public MusicServiceExoNotification getNotificationService() {
        return notificationService;
    }

    public Intent getIntent(){
        return intent;
    }

    public AdContentBean getAdContent(){
        return adContent;
    }

    public String getPlayedFrom(){
        return playedFrom;
    }

    public void putDownloadTask(String downloadId,ContentDownloadTask task){

        downloadTasks.put(downloadId,task);
    }

    public ContentDownloadTask getDownloadTask(String downloadId){

        return downloadTasks.get(downloadId);
    }

    public int getSongIndex() {

        return songIndex;
    }

    public View getView(){
        return view;
    }

    public int getRepeatMode(){
        return repeatMode;
    }

    public int getShuffleIndex(){
        return shuffleIndex;
    }

    public void setShuffleIndex(int shufIndex){
        shuffleIndex = shufIndex;
    }

    /**
     * Returns the live list, so changes made through it alter the queue directly; it is null after
     * reset.
     */
    public List<ContentBean> getQueue() {
        return contentQueue;
    }

    public void setView(View view){
        this.view = view;
    }

    public void setAdPlaying(boolean adPlaying){
        this.adPlaying = adPlaying;
    }

    /**
     * Each call wraps the list in a new read-only view, and null passes through after reset.
     */
    public List<String> getPlaylistIds(){
        if(playlistIds==null){
            return null;
        }
        return Collections.unmodifiableList(playlistIds);
    }

    public List<RadioDataBean> getRadioList(){

        if(radioList==null){
            return null;
        }
        return Collections.unmodifiableList(radioList);
    }

    /**
     * Returns a read-only view over the live order, or null when no order exists.
     */
    public List<Integer> getShuffleOrder(){
        if(shuffleOrder==null){
            return null;
        }
        return Collections.unmodifiableList(shuffleOrder);
    }

    public boolean isAdPlaying(){
        return adPlaying;
    }

    public boolean isShuffleEnabled() {

        return shuffleEnabled;
    }

    /**
     * Read from the isRadio preference on each call with false as the default; onAdComplete sets
     * it to false.
     */
    public boolean isRadio() {
        return Preferences.getInstance(AppController.getInstance()).getBoolean("isRadio", false);
    }

    /**
     * Read from the inMusicBound preference written by saveState; sendStreamEnd reports nothing
     * unless it is true.
     */
    public boolean isInMusicBound(){
        return Preferences.getInstance(AppController.getInstance()).getBoolean("inMusicBound", false);
    }




    /**
     * calls Api to sync duration and playcount, stores the stream locally and resets the play count.
     * @param duration time played
     * @param playCount play count of the current content
     * @param playedFrom where the song played from: "1" stream, "2" download, "3" cache
     */
    public void sendStreamEnd(int duration, int playCount,String playedFrom){

        // A play count of zero or below means there is nothing to report.
        if(playCount<=0){
            return;
        }
        if(!isInMusicBound()){
            return;
        }
        // The radio id is sent only when the isRadio preference is true and radioData is set,
        // otherwise an empty string. currentContent must be non-null because its id, type and
        // playlist id are read.
        ApiClient.createService(AppController.getInstance(), false, false, false).appEndStream(54, "app_end_stream",
                Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                Preferences.getInstance(AppController.getInstance()).getString("userId"),
                Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                Preferences.getInstance(AppController.getInstance()).getString("langId",
                        "1"),
                "1",
                Preferences.getInstance(AppController.getInstance()).getString("msisdn"),
                isRadio()&&getRadioData()!=null?getRadioData().getRadioId():"",
                getCurrentContent().getPrimaryId(),
                getCurrentContent().getContentType(),
                AppUtils.getPackType(),
                String.valueOf(playCount),
                Preferences.getInstance(AppController.getInstance()).getString("packId"),
                Preferences.getInstance(AppController.getInstance()).getString("packType"),
                getCurrentContent().getPlaylistId()).enqueue(new ApiResponseCallback<RadioBean>() {
            @Override
            public void onSuccess(Response<RadioBean> response) {
                super.onSuccess(response);
            }
        });

        //update ContentStream
        ContentStreamStore.addStream(getCurrentContent().getPrimaryId(),
                getCurrentContent().getContentType(),
                AppUtils.getPackType(),
                playCount,
                duration,
                Preferences.getInstance(AppController.getInstance()).getString("langId"),//current languageid
                isRadio()&&getRadioData()!=null?getRadioData().getRadioId():"",//if stream source is radio,cache radio id
                getCurrentContent().getPlaylistId(),//if stream source is playlist,cache playlist id
                Preferences.getInstance(AppController.getInstance()).getString("packId"),
                Preferences.getInstance(AppController.getInstance()).getString("packType"),
                playedFrom//where the song played from
        );
        // Zeroing the service's count after reporting means a repeat call with no new plays
        // returns at the first check. The notification service must be set.
        MusicPlaybackManager.getInstance().getNotificationService().setPlayCount(0);
    }


    /**
     * Does nothing without a notification service or current content. It pauses the player, then
     * reports the player's duration divided by 1000 along with the service's play count; without a
     * player it uses the content's duration string parsed as an integer instead. The cast applies
     * before the division, so a player duration of 215400 becomes 215. A duration string that is
     * not a plain integer makes parseInt throw NumberFormatException.
     */
    public void sendStreamData(){

        if(MusicPlaybackManager.getInstance()==null||MusicPlaybackManager.getInstance().getNotificationService()==null||
                MusicPlaybackManager.getInstance().getCurrentContent()==null){
            return;
        }
        if(MusicPlaybackManager.getInstance().getNotificationService().getPlayer()!=null) {
            MusicPlaybackManager.getInstance().getNotificationService().getPlayer().pause();
        }
        MusicPlaybackManager.getInstance().sendStreamEnd(MusicPlaybackManager.getInstance().getNotificationService().getPlayer()!=null?(
                        (int)MusicPlaybackManager.getInstance().getNotificationService().getPlayer().getDuration()/1000)
                        :Integer.parseInt(MusicPlaybackManager.getInstance().getCurrentContent().getDuration()),
                MusicPlaybackManager.getInstance().getNotificationService().getPlayCount(),
                MusicPlaybackManager.getInstance().getPlayedFrom()
        );
    }
}
