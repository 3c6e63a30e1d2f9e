/*
 * Handles taps on the video notification by collapsing the notification shade and bringing
 * HomeActivity forward; HomeActivity is reused when it is already on top.
 */
package com.meltedor.android.player.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltedor.android.activities.HomeActivity;

public class VideoNotificationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. This action string matches the one
        // VideoService.attachClickIntents sets on its PendingIntent.
        if ("com.meltedor.android.player.videoPlayer".equals(intent.getAction())) {
            //close notification panel
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            //open default activity
            Intent intentHome = new Intent(context, HomeActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity.
            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intentHome);

        }
    }
}
