// Stand-in for OmRecorder's omrecorder.PullableSource (not served): the AudioRecord the transport pulls from.
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;

public interface PullableSource {
    AudioRecordConfig config();

    int pullSizeInBytes();

    /** A new AudioRecord, already recording. */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int min = AudioRecord.getMinBufferSize(config.frequency(), config.channelPositionMask(), config.audioEncoding());
            // When getMinBufferSize reports an error (a negative value), the stub falls back to a
            // tenth of a second of 16-bit mono, for example 44100 / 10 * 2 = 8820 bytes; the
            // library passes the minimum size to AudioRecord as it is.
            this.pullSizeInBytes = min > 0 ? min : config.frequency() / 10 * 2;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), pullSizeInBytes);
            audioRecord.startRecording();
            return audioRecord;
        }
    }

    /** Turns on the platform's automatic gain control for the wrapped source's recording, when the device has it. */
    class AutomaticGainControl implements PullableSource {
        private final PullableSource source;

        public AutomaticGainControl(PullableSource source) {
            this.source = source;
        }

        @Override
        public AudioRecordConfig config() {
            return source.config();
        }

        @Override
        public int pullSizeInBytes() {
            return source.pullSizeInBytes();
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = source.preparedToBePulled();
            try {
                if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
                    android.media.audiofx.AutomaticGainControl agc =
                            android.media.audiofx.AutomaticGainControl.create(audioRecord.getAudioSessionId());
                    if (agc != null) {
                        agc.setEnabled(true);
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                // no gain control on this device: record as is
            }
            return audioRecord;
        }
    }
}
