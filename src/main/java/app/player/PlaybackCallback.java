/*
 * Receives playback state changes, errors, and once-a-second progress and remaining time in
 * milliseconds from PlaybackController.
 */
package app.player;

public interface PlaybackCallback {
    void onBuffering();

    void onPlaying();

    void onPaused();

    void onPlayingChanged(boolean playingChanged);

    void onError(PlayerError error, String message);

    void onProgress(long duration, long position);

    void onRemainingTime(long time);

    void onEnded();

}
