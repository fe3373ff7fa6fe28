// Stand-in for OmRecorder's omrecorder.PullTransport (not served): pulls PCM chunks from the source
// into the output and reports each chunk to the listener on the main looper.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public interface PullTransport {
    /** Pulls until stop() is called (also when stop() came first); runs on the recorder's thread. */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean stopped;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public PullableSource pullableSource() {
            return source;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.preparedToBePulled();
            AudioRecordConfig config = source.config();
            int channels = Integer.bitCount(config.channelPositionMask());
            long bytesPerSecond = (long) config.frequency() * Math.max(1, channels) * config.bitsPerSample() / 8;
            byte[] buffer = new byte[source.pullSizeInBytes()];
            long started = SystemClock.elapsedRealtime();
            long written = 0;
            try {
                while (!stopped) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        continue;
                    }
                    outputStream.write(buffer, 0, read);
                    written += read;
                    if (listener != null) {
                        final AudioChunk chunk = new AudioChunk(Arrays.copyOf(buffer, read));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAudioChunkPulled(chunk);
                            }
                        });
                    }
                    // A real microphone blocks in read(); never run ahead of the clock.
                    long ahead = written * 1000 / bytesPerSecond - (SystemClock.elapsedRealtime() - started);
                    // This pacing belongs to the stub alone; the library's transport relies on
                    // AudioRecord.read blocking and never sleeps. With 44100 Hz, one channel and
                    // 16 bits, bytesPerSecond is 88200, so 8820 bytes written count as 100 ms of
                    // audio.
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }
}
