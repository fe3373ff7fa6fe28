/*
 * Plays either the device's default ringtone or a looped tone built from a raw resource. The
 * ringtone is resolved once, when the player is constructed. Each playTone call releases the
 * previous track, then builds a new static AudioTrack from the resource bytes on the voice-call
 * stream. stopAll stops both sources.
 */
package app.store;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.obrador.masolo.R;

import java.io.FileInputStream;
import java.io.IOException;

public class ProgressTonePlayer {
    Context context;
    Ringtone ringtone;
    AudioTrack track;

    public ProgressTonePlayer(Context context) {
        // Keeps the application context, so later track creation does not hold the caller's
        // context.
        this.context = context.getApplicationContext();
        this.ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * The buffer is sized to the whole resource and filled once, as static mode requires.
     */
    private static AudioTrack createProgressTrack(Context ctx) throws IOException {
        AssetFileDescriptor assetFd = ctx.getResources().openRawResourceFd(R.raw.progress_tone);
        int bufferSize = (int) assetFd.getLength();
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC);

        byte[] data = new byte[bufferSize];

        readAll(assetFd, data);
        track.write(data, 0, data.length);
        // Loop points are in frames, and a mono 16-bit frame is 2 bytes, so a 32000-byte resource
        // is 16000 frames, one second at 16 kHz. It is looped 30 times.
        track.setLoopPoints(0, data.length / 2, 30);

        return track;
    }

    private static void readAll(AssetFileDescriptor assetFd, byte[] data) throws IOException {
        FileInputStream is = assetFd.createInputStream();
        try {
            int len = 0;

            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or end of stream.
            while (len < data.length) {
                int ret = is.read(data, len, data.length-len);
                if (ret == -1)
                    break;
                len += ret;
            }
        } finally {
            // The nested finally closes the descriptor even if closing the stream throws.
            try {
                is.close();
            } finally {
                assetFd.close();
            }
        }
    }

    public void playRingtone(){
        if (ringtone != null)
            ringtone.play();
    }

    public void playTone() {
        // Releasing any current track first means at most one AudioTrack is held. If creation
        // fails, the exception is swallowed and no tone plays.
        stopTone();

        try {
            track = createProgressTrack(context);
            track.play();
        } catch (Exception e) {
        }
    }

    public void stopTone() {
        if (track != null) {
            track.stop();
            track.release();
            // Cleared so a second stopTone call does nothing.
            track = null;
        }
    }

    public void stopAll(){
        if (ringtone != null)
            ringtone.stop();

        if (track != null)
            stopTone();
    }
}
