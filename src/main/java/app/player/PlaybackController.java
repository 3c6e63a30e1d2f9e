/*
 * Drives one VideoPlayer for a UI and turns ExoPlayer events into PlaybackCallback calls. create
 * keeps a single instance and releases the previous one first; play or playEncrypted then builds a
 * fresh player, loads and prepares it, and attaches the event listener. A Handler on the creating
 * thread's looper runs ProgressUpdater once a second to push duration, position and buffered
 * position into the SeekBar and the callback. The playing flag set by notifyPlaying and
 * notifyPaused is what isPlaying, pause and togglePlayback read, and setListener must be called
 * before playback, since every notification calls the listener directly.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.meltedor.android.application.AppController;

import app.dialogs.AppUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

public class PlaybackController {
    /**
     * The no-argument Handler binds to the looper of the thread constructing this controller, so
     * progress updates run on that thread.
     */
    private final Handler handler = new Handler();
    private final PlayerView playerView;
    private SeekBar seekBar;
    private VideoPlayer videoPlayer;
    private PlaybackCallback listener;
    private int playbackState;
    private boolean playWhenReady;
    /**
     * Set by togglePlayback before pausing so the resulting isPlaying(false) event is ignored;
     * cleared when togglePlayback resumes.
     */
    private boolean pausedByUser = false;
    /**
     * Local view of playback, changed only by this class's notifications and state handlers, never
     * read back from the player.
     */
    private boolean playing = false;
    private final Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Stored so onIsPlayingChanged can tell a buffering stall from a pause.
            PlaybackController.this.playWhenReady = playWhenReady;
            PlaybackController.this.playbackState = playbackState;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    playing = false;
                    break;
                // READY with playWhenReady false means the media is loaded but held, so it is
                // reported as a pause.
                case Player.STATE_READY:
                    if (playWhenReady) {
                        notifyPlaying();
                    } else {
                        notifyPaused();
                    }
                    break;
                case Player.STATE_BUFFERING:
                    //nothing to do
                    break;
                // Clears playing before notifying, so isPlaying is false inside onEnded and a
                // later togglePlayback resumes rather than pauses.
                case Player.STATE_ENDED:
                    playing = false;
                    listener.onPlayingChanged(true);
                    notifyEnded();
                    break;

            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // While the user has paused, every isPlaying change is dropped; only togglePlayback
            // clears the flag.
            if (pausedByUser) return;
            if (isPlaying) {
                notifyPlaying();
            } else {
                //If we have been paused or stopped, then the
                // playWhenReady attribute will be false.
                if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                    notifyBuffering();
                }

            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            switch (error.type) {
                case 0: // source error
                    // InvalidResponseCodeException extends HttpDataSourceException, so it has to
                    // be tested first or every bad response code would be reported as
                    // NO_NETWORK_ERROR.
                    if (error.getCause() instanceof FileDataSource.FileDataSourceException) {
                        listener.onError(PlayerError.DOWNLOADED_FILE_SOURCE_ERROR, error.getMessage());
                    } else if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                        listener.onError(PlayerError.INVALID_URL_ERROR, error.getMessage());
                    } else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                        listener.onError(PlayerError.NO_NETWORK_ERROR, error.getMessage());
                    } else {
                        listener.onError(PlayerError.GENERIC_ERROR, error.getMessage());
                    }
                    break;
                case 1: // renderer error
                    listener.onError(PlayerError.RENDERING_ERROR, error.getMessage());
                    break;
                case 4: // out of memory
                    listener.onError(PlayerError.OUT_OF_MEMORY_ERROR, error.getMessage());
                    break;
                // A type outside 0 to 4 matches no case, and no error reaches the listener.
                case 2:
                case 3:
                    listener.onError(PlayerError.GENERIC_ERROR, error.getMessage());
                    break;
            }

        }
    };
    private final Context context;
    private ProgressUpdater progressUpdater;
    private static PlaybackController instance;


    private PlaybackController(final Context context, SeekBar seekBar) {
        this.context = context;
        this.seekBar = seekBar;
        playerView = new PlayerView(this.context);
        this.playerView.setUseController(false);
        if (progressUpdater == null) {
            progressUpdater = new ProgressUpdater();
        }
    }

    /**
     * Releasing the old instance stops its progress loop and its player before the replacement
     * takes over.
     */
    public static synchronized PlaybackController create(final Context context, SeekBar seekBar) {
        if (instance != null) {
            instance.release();
            instance = null;
        }
        instance = new PlaybackController(context, seekBar);
        return instance;
    }

    /**
     * Reschedules itself every 1000 ms even before a player exists, so the loop keeps waiting for
     * one. If pushProgress throws, the exception is logged and nothing is rescheduled, so updates
     * stop until scheduleProgressUpdate runs again.
     */
    private void updateProgress() {
        if (videoPlayer == null || videoPlayer.getExoPlayer() == null) {
            handler.postDelayed(progressUpdater, 1000L);
        } else {
            try {
                pushProgress();
                handler.postDelayed(progressUpdater, 1000L);
            } catch (Exception e) {
                AppUtils.logError(e, AppController.getInstance());
            }
        }
    }

    private void scheduleProgressUpdate() {
        // Removing pending runs first keeps a single loop when play is called repeatedly; the 0 ms
        // delay runs the first update on the looper's next pass.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 0L);
    }

    private void notifyEnded() {
        listener.onEnded();
    }

    private void notifyBuffering() {
        listener.onBuffering();
    }

    private void notifyPaused() {
        this.playing = false;
        listener.onPaused();
    }

    private void notifyPlaying() {
        this.playing = true;
        listener.onPlaying();
    }

    public void togglePlayback() {
        if (isPlaying()) {
            this.pausedByUser = true;
            pause();
        } else {
            this.pausedByUser = false;
            resume();
        }
    }

    public void setVolume(float volumeMultiplier) {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            videoPlayer.getExoPlayer().setVolume(volumeMultiplier);
        }
    }

    public void seekTo(long position) {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            videoPlayer.getExoPlayer().seekTo(position);
        }
    }

    private void pushProgress() {
        // Duration is C.TIME_UNSET until the source knows it, and reporting before then would give
        // a meaningless remaining time.
        if (videoPlayer.getExoPlayer().getDuration() == C.TIME_UNSET) {
            return;
        }
        if (seekBar != null) {
            // Times are milliseconds cast to int for the SeekBar. Example: duration 90000 and
            // position 30000 give max 90000, progress 30000, onRemainingTime(60000) and
            // onProgress(90000, 30000).
            seekBar.setMax((int) videoPlayer.getExoPlayer().getDuration());
            seekBar.setProgress((int) videoPlayer.getExoPlayer().getCurrentPosition());
            seekBar.setSecondaryProgress((int) videoPlayer.getExoPlayer().getBufferedPosition());
        }
        listener.onRemainingTime((videoPlayer.getExoPlayer().getDuration() - videoPlayer.getExoPlayer().getCurrentPosition()));
        listener.onProgress(videoPlayer.getExoPlayer().getDuration(), videoPlayer.getExoPlayer().getCurrentPosition());
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    public void play(String url) {
        this.playing = false;
        // The null arguments leave out the image, title, subtitles, logos and encryption key, so
        // progressive URLs use the base data source factory.
        videoPlayer = VideoPlayer.create(context, playerView, null, null, null, null, null);
        notifyBuffering();
        // load must come before prepare, since prepare builds the media source from the URI that
        // load stores.
        videoPlayer.load(url);
        videoPlayer.prepare();
        scheduleProgressUpdate();
        // Added after prepare because the ExoPlayer instance exists only once prepare has rebuilt
        // it.
        videoPlayer.getExoPlayer().addListener(playerEventListener);

    }

    public void playEncrypted(String url, String encryptionKey) {
        // A non-blank encryptionKey routes progressive content through SwitchingDataSourceFactory.
        // Unlike play, this does not reset playing.
        videoPlayer = VideoPlayer.create(context, playerView, null, null, null, null, encryptionKey);
        notifyBuffering();
        videoPlayer.load(url);
        videoPlayer.prepare();
        scheduleProgressUpdate();
        videoPlayer.getExoPlayer().addListener(playerEventListener);

    }

    /**
     * Cancels pending progress runs, then stops and releases the player; create calls this on the
     * previous instance.
     */
    public void release() {
        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            videoPlayer.getExoPlayer().stop();
            videoPlayer.getExoPlayer().release();
        }
    }

    /**
     * Returns 0 when no player exists; otherwise returns the player's value, which may be
     * C.TIME_UNSET before the duration is known.
     */
    public long getDuration() {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            return videoPlayer.getExoPlayer().getDuration();
        } else {
            return 0L;
        }
    }

    public long getPosition() {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            return videoPlayer.getExoPlayer().getCurrentPosition();
        } else {
            return 0L;
        }
    }


    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            // Acts only when the local flag says playing, while resume sets playWhenReady
            // unconditionally.
            if (isPlaying()) {
                videoPlayer.getExoPlayer().setPlayWhenReady(false);
            }
        }
    }

    public void resume() {
        if (videoPlayer != null && videoPlayer.getExoPlayer() != null) {
            videoPlayer.getExoPlayer().setPlayWhenReady(true);
        }

    }

    private class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            updateProgress();
        }
    }
}
