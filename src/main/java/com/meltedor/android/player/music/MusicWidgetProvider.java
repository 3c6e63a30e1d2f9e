/*
 * Draws the home-screen music widget from the current player state and wires its buttons to
 * MusicNotificationBroadcast. onUpdate builds a fresh RemoteViews for each widget id in the shared
 * remoteViews field, attaches the click intents, and then picks one of three layouts from the
 * stored "inMusicBound" and "inVideoBound" flags: radio or music playback, a video entry with
 * controls hidden, or the disabled message. The helpers only edit remoteViews. onUpdate pushes it
 * with updateAppWidget, and updateSongInfo pushes it a second time when the artwork load finishes
 * or fails.
 */
package com.meltedor.android.player.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.player.video.VideoPlaybackState;

import app.dialogs.AppUtils;
import app.prefs.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Shared by every helper below and replaced by onUpdate for each widget id. The image
     * callbacks in updateSongInfo read this field when they fire, not when the load started.
     */
    private RemoteViews remoteViews;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int widgetId : appWidgetIds) {

            // setup the awesome remote views
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.music_widget);

            // setup our widgets
            setOpenPlayerIntent();


            // Music bound is checked before video bound. Video also needs both a current id and
            // current content; for example, inVideoBound true with no current content falls
            // through to the disabled view.
            if (Preferences.getInstance(AppController.getInstance()).getBoolean("inMusicBound")) {
                bindControlButtons();

                if (MusicPlaybackManager.getInstance().isRadio()) {
                    updateRadioWidget(appWidgetManager, widgetId);

                } else {
                    updateMusicWidget(appWidgetManager, widgetId);

                }
            } else if (Preferences.getInstance(AppController.getInstance()).getBoolean("inVideoBound")
                    && VideoPlaybackState.getInstance().getCurrentId() != null && VideoPlaybackState.getInstance().getCurrentContent() != null) {

                // setWidgetVisible(true) must run first because the next two lines override it:
                // the controls become INVISIBLE, keeping their space, since no button intents are
                // bound in this branch.
                setWidgetVisible(true);
                remoteViews.setViewVisibility(R.id.controls_linear, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.disabled_text, View.GONE);
                updateSongInfo(VideoPlaybackState.getInstance().getCurrentContent().getTitle(),
                        VideoPlaybackState.getInstance().getCurrentContent().getArtistName(),
                        VideoPlaybackState.getInstance().getCurrentContent().getImageUrlThumbnail(), appWidgetManager, widgetId);

            } else
                setWidgetVisible(false);

            // update the appwidget with the remoteviews
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of the widget is added and hands off to
        // AppController.sendWidgetUpdate.
        AppController.getInstance().sendWidgetUpdate();

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Within this call, disabled_text always gets the opposite visibility of the other five views;
     * callers may override single views afterward.
     */
    private void setWidgetVisible(boolean visible) {
        remoteViews.setViewVisibility(R.id.disabled_text, visible ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.controls_linear, visible ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.textSongName, visible ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.textArtistName, visible ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.imageViewAlbumArt, visible ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.heading_text, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap anywhere on the widget root broadcasts the mediaPlayer action, which
     * MusicNotificationBroadcast handles with launchApp. Every PendingIntent in this class uses
     * request code 0. They stay distinct because their actions differ, and FLAG_UPDATE_CURRENT
     * refreshes an existing match instead of making a new one.
     */
    private void setOpenPlayerIntent() {
        Intent playIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);

        playIntent.setAction("com.meltedor.android.player.mediaPlayer");
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_parent_relative, pendingPlayIntent);


    }


    private void updateRadioWidget(AppWidgetManager appWidgetManager, int widgetId) {
        // A missing "app_destroyed" key counts as destroyed, so radio is shown only after a
        // playback helper has cleared it. Otherwise the radio data is dropped and the disabled
        // view is shown.
        if (!Preferences.getInstance(AppController.getInstance()).getBoolean("app_destroyed", true)) {
            setWidgetVisible(true);
            // Radio has no previous item, so that button is hidden.
            remoteViews.setViewVisibility(R.id.btnPrev, View.GONE);


            // An ad takes priority when both the ad and current content are set. It shows the ad
            // title, an empty subtitle and the content thumbnail, with the controls hidden.
            if (MusicPlaybackManager.getInstance().isAdPlaying() && MusicPlaybackManager.getInstance().getAdContent() != null && MusicPlaybackManager.getInstance().getCurrentContent() != null) {
                remoteViews.setViewVisibility(R.id.controls_linear, View.INVISIBLE);
                updateSongInfo(MusicPlaybackManager.getInstance().getAdContent().getAdTitle(), "",
                        MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail(),
                        appWidgetManager, widgetId);

            } else if (MusicPlaybackManager.getInstance().getRadioData() != null && MusicPlaybackManager.getInstance().getCurrentContent() != null) {
                // Shows the station name with the current track title beneath it. If neither
                // branch matches, the method returns with the widget visible and only the layout's
                // own text.
                remoteViews.setViewVisibility(R.id.controls_linear, View.VISIBLE);
                updateSongInfo(MusicPlaybackManager.getInstance().getRadioData().getRadioName(),
                        MusicPlaybackManager.getInstance().getCurrentContent().getTitle(),
                        MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail(),
                        appWidgetManager, widgetId);

            } else return;
        } else {
            // Clears the radio data on MusicPlaybackManager, not just the views, so later updates
            // skip the radio branch until the data is set again.
            MusicPlaybackManager.getInstance().setRadioData(null);
            setWidgetVisible(false);
        }
    }

    private void updateMusicWidget(AppWidgetManager appWidgetManager, final int widgetId) {
        setWidgetVisible(true);

        // The pause button appears only when the app is not destroyed, a notification service
        // exists and it reports playing. Any other state, such as a paused service, shows play.
        if (!Preferences.getInstance(AppController.getInstance()).getBoolean("app_destroyed", true) && MusicPlaybackManager.getInstance().getNotificationService() != null && MusicPlaybackManager.getInstance().getNotificationService().isPlaying()) {
            remoteViews.setViewVisibility(R.id.btnPause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btnPause, View.GONE);
        }


        // Without current content, the text and artwork keep the layout defaults, because
        // remoteViews was freshly built in onUpdate.
        if (MusicPlaybackManager.getInstance().getCurrentContent() != null) {


            updateSongInfo(MusicPlaybackManager.getInstance().getCurrentContent().getTitle(),
                    MusicPlaybackManager.getInstance().getCurrentContent().getArtistName(),
                    MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail(),
                    appWidgetManager, widgetId);

        }


    }

    /**
     * The text is set at once and reaches the widget with onUpdate's push. The artwork arrives
     * later through Glide, and its callback pushes the same RemoteViews again for this widget id.
     */
    private void updateSongInfo(String title, String subTitle, String url, final AppWidgetManager appWidgetManager, final int widgetId) {
        remoteViews.setTextViewText(R.id.textSongName, title);
        remoteViews.setTextViewText(R.id.textArtistName, subTitle);


        try {

            RequestBuilder<Bitmap> imageRequest = Glide.with(AppController.getInstance()).asBitmap();


            imageRequest.load(url);


            // Disk caching is off for these loads, and the target below requests a 100 by 100
            // pixel bitmap.
            imageRequest.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));

            // loads the artwork into the widget once the bitmap is ready
            imageRequest.into(new SimpleTarget<Bitmap>(100, 100) {
                                  @Override
                                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                      // A null or recycled bitmap is replaced by the default
                                      // artwork, since a recycled bitmap can no longer be drawn.
                                      if (resource == null || resource.isRecycled())
                                          remoteViews.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.default_music);
                                      else
                                          remoteViews.setImageViewBitmap(R.id.imageViewAlbumArt, resource);

                                      // This push is what puts the loaded artwork on screen;
                                      // onUpdate's earlier push had no bitmap set by this code.
                                      appWidgetManager.updateAppWidget(widgetId, remoteViews);


                                  }

                                  // Sets the default artwork and, like the bitmap overload, pushes
                                  // the views again.
                                  @Override
                                  public void onLoadFailed(Drawable errorDrawable) {
                                      super.onLoadFailed(errorDrawable);
                                      remoteViews.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.default_music);
                                      appWidgetManager.updateAppWidget(widgetId, remoteViews);
                                  }


                              }


            );
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are logged. The text
            // already set stays in place, and onUpdate still pushes it.
            AppUtils.logError(e, AppController.getInstance());
        }
    }

    /**
     * This only edits remoteViews, so it must run after onUpdate has created it, and nothing
     * changes on screen until updateAppWidget is called.
     */
    public void bindControlButtons() {
        Intent prevIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        prevIntent.setAction("com.meltedor.android.player.previous");
        Intent pauseIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        pauseIntent.setAction("com.meltedor.android.player.pause");
        Intent playIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        playIntent.setAction("com.meltedor.android.player.play");
        Intent nextIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        nextIntent.setAction("com.meltedor.android.player.next");
        Intent openPlayer = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        openPlayer.setAction("com.meltedor.android.player.mediaPlayer");


        // bind the intent to our buttons
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPrev, pendingPrevIntent);
        PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPause, pendingPauseIntent);
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, pendingPlayIntent);
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, pendingNextIntent);

        // The component, action and request code match setOpenPlayerIntent, so the same
        // PendingIntent is returned and four more views also open the player.
        PendingIntent pendingOpenPlayerIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, openPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingOpenPlayerIntent);
        remoteViews.setOnClickPendingIntent(R.id.textSongName, pendingOpenPlayerIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_main_layout, pendingOpenPlayerIntent);
        remoteViews.setOnClickPendingIntent(R.id.textArtistName, pendingOpenPlayerIntent);
    }

}
