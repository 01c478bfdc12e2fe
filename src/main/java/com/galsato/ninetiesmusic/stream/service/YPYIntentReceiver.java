/*
 * Turns notification button taps and the headphone-unplug broadcast into start commands for
 * YPYStreamService. onReceive checks each action against PlayerManager's state and passes allowed
 * ones to sendServiceIntent, which adds the package-name prefix back onto the action and starts
 * the service.
 */
package com.galsato.ninetiesmusic.stream.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import unnamed.PlayerManager;
import unnamed.VersionUtils;

public class YPYIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || TextUtils.isEmpty(intent.getAction()) || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            String packageName = context.getPackageName();
            // Unplugging the audio output only acts on a playing stream, and the toggle it sends
            // pauses it, because the service maps a toggle in the playing state to pause. Next is
            // dropped while a stream is still loading, and stop is always passed on.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (PlayerManager.getInstance().isPlaying()) {
                    sendServiceIntent(context, ".action.ACTION_TOGGLE_PLAYBACK");
                }
            } else if (action.equals(packageName + ".action.ACTION_NEXT")) {
                if (!PlayerManager.getInstance().isLoading()) {
                    sendServiceIntent(context, ".action.ACTION_NEXT");
                }
            } else if (action.equals(packageName + ".action.ACTION_TOGGLE_PLAYBACK")) {
                if (PlayerManager.getInstance().canTogglePlayback()) {
                    sendServiceIntent(context, ".action.ACTION_TOGGLE_PLAYBACK");
                }
            } else if (action.equals(packageName + ".action.ACTION_STOP")) {
                sendServiceIntent(context, ".action.ACTION_STOP");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action argument is only the suffix, such as ".action.ACTION_NEXT", so the service sees
     * the same full action string it compares against in onStartCommand.
     */
    public static void sendServiceIntent(Context context, String action) {
        try {
            Intent intent = new Intent(context, YPYStreamService.class);
            intent.setAction(context.getPackageName() +action);
            // From Android 8 on, an app in the background must start the service with
            // startForegroundService, and the service must then call startForeground soon after.
            if (VersionUtils.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
