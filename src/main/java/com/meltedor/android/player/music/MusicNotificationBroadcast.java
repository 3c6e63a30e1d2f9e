/*
 * Turns media-button presses and the widget's custom broadcasts into playback commands. onReceive
 * splits on the action: ACTION_MEDIA_BUTTON is mapped by key code, and any other action is matched
 * against the app's own action strings; both paths call the same private helpers. Each playback
 * helper first clears the "app_destroyed" preference and then drives the notification service held
 * by MusicPlaybackManager, or asks AppController to restore playback state when there is no
 * service. launchApp opens a screen instead of changing playback.
 */
package com.meltedor.android.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.application.AppController;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

public class MusicNotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is handled, so a single press, which sends a down event and then an
            // up event, acts once rather than twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Headset hook and play/pause both toggle, so playing becomes paused and
                    // paused becomes playing. With no service the press is ignored, whereas the
                    // play and pause keys fall back to restoring state.
                    if (MusicPlaybackManager.getInstance().getNotificationService() != null)
                        MusicPlaybackManager.getInstance().getNotificationService().setPlaying(!MusicPlaybackManager.getInstance().getNotificationService().isPlaying());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playPrevious();
                    break;
            }

        } else {
            // These strings match the actions MusicWidgetProvider puts on its PendingIntents; an
            // action that matches none of them falls through and nothing happens.
            switch (intent.getAction()) {
                case "com.meltedor.android.player.pause":
                    pause();
                    break;
                case "com.meltedor.android.player.play":
                    play();
                    break;
                case "com.meltedor.android.player.next":
                    playNext();
                    break;
                case "com.meltedor.android.player.previous":
                    playPrevious();
                    break;
                case "com.meltedor.android.player.mediaPlayer":
                    launchApp(context);

                    break;
            }

        }
    }

    private void launchApp(Context context) {
        Intent i;
        // Closes any open system dialog, such as an expanded notification shade, before the
        // activity starts.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Goes to SplashActivity unless "isLoggedIn" is true and a "userId" is stored. A logged-in
        // user reaches HomeActivity only while the app is in the foreground, and gets
        // SplashActivity otherwise.
        if (!Preferences.getInstance(context).getBoolean("isLoggedIn", false)
                || Preferences.getInstance(context).getString("userId") == null) {
            i = new Intent(context, SplashActivity.class);

        } else {

            if (AppUtils.isAppInForeground()) {
                i = new Intent(context, HomeActivity.class);

            } else {
                i = new Intent(context, SplashActivity.class);

            }
        }
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses the
        // activity if it is already at the top.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    private void play() {
        // Clearing "app_destroyed" matters to MusicWidgetProvider, which reads it with a default
        // of true and shows no playback while it is true.
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
        if (MusicPlaybackManager.getInstance().getNotificationService() != null)
            MusicPlaybackManager.getInstance().getNotificationService().setPlaying(true);
        else {
            AppController.getInstance().restorePlaybackState(true);
        }


    }

    /**
     * When there is no service, pause takes the same restore path as play and also passes true.
     */
    private void pause() {
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
        if (MusicPlaybackManager.getInstance().getNotificationService() != null)
            MusicPlaybackManager.getInstance().getNotificationService().setPlaying(false);
        else {
            AppController.getInstance().restorePlaybackState(true);
        }

    }

    private void playNext() {

        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
        if (MusicPlaybackManager.getInstance().getNotificationService() != null)
            MusicPlaybackManager.getInstance().getNotificationService().playNext();
        else {
            AppController.getInstance().restorePlaybackState(true);

        }

    }

    private void playPrevious() {
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
        if (MusicPlaybackManager.getInstance().getNotificationService() != null)
            MusicPlaybackManager.getInstance().getNotificationService().playPrevious();
        else {
            AppController.getInstance().restorePlaybackState(true);

        }

    }
}
