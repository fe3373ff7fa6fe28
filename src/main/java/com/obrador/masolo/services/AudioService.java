/*
 * Owns at most one MediaPlayer, and the three playing fields identify the message that player
 * belongs to. onStartCommand sorts each intent: headset changes come first, then start_play goes
 * to play, which either toggles the current message or releases it and prepares a new one, while
 * seek_to and stop_audio act on the current player. A self-reposting Runnable on a main-looper
 * Handler posts progress every 100 ms while the player is playing. release stops those ticks and
 * frees the player, and it is called before a new player is made, on completion, on error, on stop
 * and in onDestroy.
 */
package com.obrador.masolo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.obrador.masolo.R;

import org.greenrobot.eventbus.EventBus;

import events.AudioCompleteEvent;
import events.AudioErrorEvent;
import events.AudioPauseEvent;
import events.AudioPlayEvent;
import events.AudioProgressEvent;

/**
 * Plays one voice or audio message at a time for the chat screen and reports its state on the
 * EventBus: start_play (again on the playing message pauses or resumes it), seek_to, stop_audio
 * and the headset state.
 */
public class AudioService extends Service {
    private static final String CHANNEL = "audio";

    /**
     * Bound to the main looper, so the progress runnable runs on the main thread, the same thread
     * that delivers onStartCommand and so changes player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * release does not clear playingId, playingUrl or playingPos, so after a message completes
     * they still name it until the next play replaces them.
     */
    private String playingId;
    private String playingUrl;
    /**
     * This holds -1 when the start intent carried no "pos" extra.
     */
    private int playingPos;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while the player is playing, so a pause ends the
            // ticks and each resume posts it again; a 5 s message yields about 50 progress events.
            if (player != null && player.isPlaying()) {
                EventBus.getDefault().post(new AudioProgressEvent(playingId, playingPos, player.getCurrentPosition(), null));
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        // Headset intents carry no action, so they are handled before the action check and never
        // reach the switch.
        if (intent.hasExtra("headsetstate_changed")) {
            // Unplugging the headset (state 0) pauses the message rather than playing it aloud.
            if (intent.getIntExtra("headsetstate_changed", -1) == 0 && player != null && player.isPlaying()) {
                player.pause();
                EventBus.getDefault().post(new AudioPauseEvent(playingId, playingPos));
            }
            return START_NOT_STICKY;
        }
        if (intent.getAction() == null) return START_NOT_STICKY;
        switch (intent.getAction()) {
            case "start_play":
                // The service goes to the foreground before play is tried, so it does so even when
                // preparing the player then fails.
                enterForeground();
                play(intent.getStringExtra("id"), intent.getStringExtra("url"),
                        intent.getIntExtra("pos", -1), intent.getIntExtra("progress", 0));
                break;
            case "seek_to":
                String id = intent.getStringExtra("id");
                // A seek with no id applies to whatever is loaded, and an id matches either the
                // message id or its url.
                if (player != null && (id == null || id.equals(playingId) || id.equals(playingUrl))) {
                    player.seekTo(intent.getIntExtra("progress", 0));
                }
                break;
            case "stop_audio":
                if (player != null) EventBus.getDefault().post(new AudioPauseEvent(playingId, playingPos));
                release();
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private void play(String id, String url, int pos, int progressMs) {
        // Only a start for the loaded message toggles it; a null id never matches, so it always
        // loads a fresh player.
        if (player != null && id != null && id.equals(playingId)) {
            if (player.isPlaying()) {
                player.pause();
                EventBus.getDefault().post(new AudioPauseEvent(playingId, playingPos));
            } else {
                player.start();
                EventBus.getDefault().post(new AudioPlayEvent(playingId, playingPos, AudioManager.STREAM_MUSIC));
                handler.post(progress);
            }
            return;
        }
        // Switching messages frees the old player without posting a pause event for it.
        release();
        playingId = id;
        playingUrl = url;
        playingPos = pos;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            // prepare() is synchronous, on the main thread here, and returns only once the source
            // is ready; a bad url or read error throws into the catch below.
            player.prepare();
            // On completion the player is released, so the next start for the same id finds player
            // null and starts it again from progressMs.
            player.setOnCompletionListener(mp -> {
                EventBus.getDefault().post(new AudioCompleteEvent(playingId, playingPos, mp.getDuration()));
                release();
            });
            // A positive progressMs resumes at that offset: 12000 starts 12 s in, while 0 or a
            // missing extra starts at the beginning.
            if (progressMs > 0) player.seekTo(progressMs);
            player.start();
            EventBus.getDefault().post(new AudioPlayEvent(id, pos, AudioManager.STREAM_MUSIC));
            handler.post(progress);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            EventBus.getDefault().post(new AudioErrorEvent(id));
        }
    }

    private void release() {
        // The pending tick is removed before the player is freed, so no tick reads a released
        // player.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Started with startForegroundService from Oreo on, the service must show itself at once. */
    private void enterForeground() {
        // Below Oreo no channel is made and the service does not enter the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_pay)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // The fixed id 1 means each start_play replaces the same notification instead of adding
        // another.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
