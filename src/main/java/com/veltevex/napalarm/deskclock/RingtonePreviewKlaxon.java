/*
 * One RingtonePlayer, built on the application context, is shared through getRingtonePlayer, so a
 * new preview always replaces the one before it. play cancels whatever is pending or playing, then
 * posts the start to the main thread after the delay. start builds a MediaPlayer, and any failure
 * while setting it up is logged and the player is torn down again. stop both drops a start that
 * has not run yet and releases the player.
 */
package com.veltevex.napalarm.deskclock;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one ringtone preview at a time on the music stream.
 */
public final class RingtonePreviewKlaxon {
    private static RingtonePlayer player;

    public static synchronized RingtonePlayer getRingtonePlayer(Context context) {
        if (player == null) {
            // Built on the application context rather than the caller's, so the shared player
            // keeps no activity alive.
            player = new RingtonePlayer(context.getApplicationContext());
        }
        return player;
    }

    public static void stop(Context context) {
        getRingtonePlayer(context).stop();
    }

    public static final class RingtonePlayer {
        private final Context context;
        /**
         * A main-looper handler, so the delayed starts and their cancellation in stop all run on
         * the main thread's queue.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MediaPlayer mediaPlayer;

        private RingtonePlayer(Context context) {
            this.context = context;
        }

        /** Plays {@code uri} in a loop, starting after {@code delayMillis}. */
        public void play(final Uri uri, long delayMillis) {
            // Stopping first means that a second play before the delay ends replaces the first
            // request instead of playing both.
            stop();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(uri);
                }
            }, delayMillis);
        }

        private void start(Uri uri) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setLooping(true);
                // prepare is synchronous, so playback can start as soon as it returns.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils.DEFAULT_LOGGER.e("Preview of " + uri + " failed: " + e);
                // Releases the half-built player, so the next play starts from null.
                stop();
            }
        }

        public void stop() {
            // The null token removes every pending callback, including a delayed start that has
            // not run yet.
            handler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Cleared so that a second stop does nothing.
                mediaPlayer = null;
            }
        }
    }
}
