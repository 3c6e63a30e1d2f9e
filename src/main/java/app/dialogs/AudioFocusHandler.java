/*
 * Reacts to system audio-focus changes by pausing, ducking or restoring one of two players, chosen
 * by videoMode: the video player when it is set, the music notification service otherwise. The
 * player references and the mode must be set through the setters before focus events arrive; a
 * missing player throws inside the handler, where the exception is caught and logged. The
 * resumeOnFocusGain flag links loss to gain: it is raised only when a loss actually paused
 * playback, and the next gain resumes playback and clears it.
 */
package app.dialogs;

import android.content.Context;
import android.media.AudioManager;

import app.player.PlaybackController;

import com.meltedor.android.application.AppController;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.video.VideoPlaybackState;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener
{
    private com.google.android.exoplayer2.SimpleExoPlayer exoPlayer;
    private PlaybackController audioPlayer;
    private boolean videoMode;
    /**
     * True only between a loss that paused something and the gain that resumes it.
     */
    private boolean resumeOnFocusGain = false;

    public AudioFocusHandler()
    {
    }

    /**
     * In video mode with no video playing, this falls through to check the music service instead;
     * if nothing is playing, the early return leaves the flag as it was.
     */
    private void pauseOnFocusLoss()
    {
        if (videoMode && VideoPlaybackState.getInstance().getVideoService().isPlaying())
        {
            VideoPlaybackState.getInstance().getVideoService().getPlayer().setPlayWhenReady(false);
        }
        else if (MusicPlaybackManager.getInstance().getNotificationService().isPlaying())
        {
            MusicPlaybackManager.getInstance().getNotificationService().setPlaying(false);
        }
        else
        {
            return;
        }
        this.resumeOnFocusGain = true;
    }

    public void setContext(Context context)
    {
    }

    public void setExoPlayer(com.google.android.exoplayer2.SimpleExoPlayer exoPlayer)
    {
        this.exoPlayer = exoPlayer;
    }

    public void setAudioPlayer(PlaybackController audioPlayer)
    {
        this.audioPlayer = audioPlayer;
    }

    public void setVideoMode(boolean videoMode)
    {
        this.videoMode = videoMode;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                try
                {
                    // No pause was recorded, so a gain only undoes any earlier ducking by
                    // restoring full volume.
                    if (!this.resumeOnFocusGain)
                    {
                        if (this.videoMode)
                        {
                            this.exoPlayer.setVolume(1.0f);
                        }
                        else
                        {
                            this.audioPlayer.setVolume(1.0f);
                        }
                        return;
                    }
                    if (this.videoMode)
                    {
                        this.exoPlayer.setVolume(1.0f);
                        // Volume goes through the exoPlayer field, but playback restarts on the
                        // player held by the video service.
                        VideoPlaybackState.getInstance().getVideoService().getPlayer().setPlayWhenReady(true);
                    }
                    else
                    {
                        this.audioPlayer.setVolume(1.0f);
                        MusicPlaybackManager.getInstance().getNotificationService().setPlaying(true);
                    }
                    this.resumeOnFocusGain = false;
                    return;
                }
                catch (Exception e)
                {
                    AppUtils.logError(e, AppController.getInstance());
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss are handled alike, so even a permanent loss arms a
            // resume on a later gain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try
                {
                    pauseOnFocusLoss();
                    return;
                }
                catch (Exception e)
                {
                    AppUtils.logError(e, AppController.getInstance());
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try
                {
                    if (this.videoMode)
                    {
                        // Ducks to one fifth of full volume; the next gain sets it back to 1.0.
                        this.exoPlayer.setVolume(0.2f);
                        return;
                    }
                    this.audioPlayer.setVolume(0.2f);
                    return;
                }
                catch (Exception e)
                {
                    AppUtils.logError(e, AppController.getInstance());
                }
                break;
            default:
                return;
        }
    }
}
