/*
 * Holds the process-wide video queue, the selected item with its index and id, and a handle to the
 * running VideoService, all shared through a lazily created singleton. The service reads the
 * current id and index from here when it fetches a stream, and calls recordPlayback to report how
 * many playing ticks a title got. setCurrentIndex keeps currentContent, currentId and currentIndex
 * in step, but the plain setters each change only their own field. After release the queue is null
 * until setContentList or enqueueContents builds a new list.
 */
package com.meltedor.android.player.video;

import android.content.Intent;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioBean;

import app.content.store.QueueSongStore;
import app.content.store.ContentStreamStore;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPlaybackState {
    private static VideoPlaybackState instance;
    private VideoService videoService;
    /**
     * Becomes null after release; getContentList then returns null rather than an empty view.
     */
    private ArrayList<ContentBean> contentList = new ArrayList<>();
    private ContentBean currentContent;
    /**
     * Only setCurrentIndex range-checks this against the queue.
     */
    private int currentIndex;
    private String currentId;
    private Intent intent;

    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized VideoPlaybackState getInstance() {
        if (instance == null) {
            instance = new VideoPlaybackState();
        }
        return instance;
    }

    /**
     * Replaces the queue with a copy of the argument. A null or empty argument leaves the old
     * queue in place, and currentIndex and currentContent are never touched here.
     */
    public void setContentList(ArrayList<ContentBean> VideoList) {
        if (VideoList != null && VideoList.size() > 0) {
            contentList = new ArrayList<>();
            contentList.addAll(VideoList);
            // Drops only a trailing null. For example, [a, b, null] becomes [a, b], while [a,
            // null, b] keeps its null.
            if (contentList.get(contentList.size() - 1) == null) {
                contentList.remove(contentList.size() - 1);
            }
        }
    }

    public void setCurrentIndex(int index) {
        if (contentList != null) {
            // An out-of-range index changes nothing. With three items, index 3 or -1 leaves all
            // three fields as they were.
            if (contentList.isEmpty() || index < 0 || index >= contentList.size()) return;
            currentContent = contentList.get(index);
            currentId = currentContent.getPrimaryId();
            currentIndex = index;
        }
    }

    /**
     * Sets only the id that fetchStreamUrl will request; currentContent and currentIndex keep
     * their old values.
     */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public ContentBean getCurrentContent() {
        return currentContent;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentContent(ContentBean currentContent) {
        this.currentContent = currentContent;
    }

    /**
     * Callers cannot add to or remove from this view, but it reflects later changes to the queue.
     */
    public List<ContentBean> getContentList() {
        return contentList == null ? null : Collections.unmodifiableList(contentList);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Reads the flag that saveState(true) writes, defaulting to false when it was never written.
     */
    public boolean isInVideoBound() {
        return Preferences.getInstance(AppController.getInstance()).getBoolean("inVideoBound", false);
    }

    public VideoService getVideoService() {
        return videoService;
    }

    public void setVideoService(VideoService videoService) {
        this.videoService = videoService;
    }

    /**
     * Without an active subscription, only the first item's preview URL is checked. If it is null
     * or blank, the whole batch is rejected with a toast and nothing is added.
     */
    public void enqueueContents(ArrayList<ContentBean> contentBean) {
        if (!AppUtils.isSubscriptionActive() &&
                (contentBean.get(0).getPreviewURL() == null ||
                        contentBean.get(0).getPreviewURL().trim().isEmpty())
        ) {
            Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.no_preview_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        // The batch is appended after any existing items, and the whole queue is then persisted.
        contentList.addAll(contentBean);
        //save latest video queue..
        QueueSongStore.saveQueue(contentList);
    }

    /**
     * onPlaybackCompleted runs first, because recordPlayback reads currentContent, which is
     * cleared at the end of this method.
     */
    public void release() {
        if (videoService != null) {
            videoService.onPlaybackCompleted();
            if (videoService.isPlaying()) {
                // Clearing resumeOnFocus first stops onPlayerStateChanged from starting playback
                // again when the player reaches the paused ready state.
                videoService.setResumeOnFocus(false);
                videoService.requestFocusAndPlay(false);
            }
            if (videoService.getPlayer() != null) {
                videoService.getPlayer().stop(true);
            }
            // Stops the service and removes its foreground notification.
            videoService.stopSelf();
            videoService.stopForeground(true);
        }
        contentList = null;
        currentIndex = 0;
        currentId = null;
        currentContent = null;
    }

    /**
     * With false, persists the queue and the index as "songPos", skipping this when there is no
     * queue. With true, only the inVideoBound flag is written; no branch writes that flag back to
     * false.
     */
    public void saveState(boolean inVideo) {
        if (!inVideo) {
            if (contentList == null || contentList.isEmpty()) {
                return;
            }
            //save latest video queue..
            QueueSongStore.saveQueue(contentList);
            Preferences.getInstance(AppController.getInstance()).putInt("songPos", currentIndex);
        } else {
            Preferences.getInstance(AppController.getInstance()).putBoolean("inVideoBound", inVideo);
        }
    }

    /**
     * Keeps only the current item at index 0. ArrayList.add returns true, so this always returns
     * true, and a null currentContent leaves a one-element queue holding null.
     */
    public boolean resetContentList() {
        contentList.clear();
        currentIndex = 0;
        return contentList.add(currentContent);
    }

    /**
     * playCount counts one-second ticks in VideoService during which the player was playing. Zero
     * ticks, or a cleared inVideoBound flag, means nothing is sent. The callers in VideoService
     * pass the player's duration in seconds as progress.
     */
    public void recordPlayback(int progress, int playCount) {
        if (playCount <= 0) {
            return;
        }
        if (!isInVideoBound()) {
            return;
        }
        // Sends the end-of-stream report asynchronously, with fields read from preferences and
        // langId defaulting to "1". The response is not used beyond the base callback.
        ApiClient.createService(AppController.getInstance(), false, false,
                false).appEndStream(
                54, "app_end_stream", Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                Preferences.getInstance(AppController.getInstance()).getString("userId"),
                Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                Preferences.getInstance(AppController.getInstance()).getString("langId", "1"),
                "1",
                Preferences.getInstance(AppController.getInstance()).getString("msisdn"), "",
                getCurrentContent().getPrimaryId(),
                getCurrentContent().getContentType(),
                AppUtils.getPackType(),
                String.valueOf(playCount),
                Preferences.getInstance(AppController.getInstance()).getString("packId"),
                Preferences.getInstance(AppController.getInstance()).getString("packType"),
                getCurrentContent().getPlaylistId()).enqueue(new ApiResponseCallback<RadioBean>() {
            @Override
            public void onSuccess(Response<RadioBean> res) {
                super.onSuccess(res);
            }
        });

        // Stores a matching local stream record with the same ids and pack fields plus progress.
        // Here langId has no default.
        ContentStreamStore.addStream(getCurrentContent().getPrimaryId(),
                getCurrentContent().getContentType(), AppUtils.getPackType(),
                playCount,
                progress, Preferences.getInstance(AppController.getInstance()).getString("langId"),
                "", getCurrentContent().getPlaylistId(),
                Preferences.getInstance(AppController.getInstance()).getString("packId"),
                Preferences.getInstance(AppController.getInstance()).getString("packType"),
                "1");
        // Resets the service's counter so the next title starts counting from zero.
        getInstance().getVideoService().setPlayCount(0);
    }
}
