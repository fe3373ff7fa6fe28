// Stand-in for OmRecorder's WAV writer (omrecorder.Wav, not served): records through the PullTransport
// on its own thread after a 44-byte placeholder, and on stop fills in the RIFF/WAVE header.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

final class Wav implements Recorder {

    private final PullTransport pullTransport;
    private final File file;
    private Thread thread;
    private volatile IOException failure;
    private boolean stopped;

    Wav(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        if (stopped || thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[44]);
                    pullTransport.start(out);
                } catch (IOException e) {
                    failure = e;
                }
            }
        }, "OmRecorder");
        thread.start();
    }

    @Override
    public void stopRecording() throws IOException {
        stopped = true;
        pullTransport.stop();
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null) {
            throw failure;
        }
        writeHeader();
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = pullTransport.pullableSource().config();
        int channels = Math.max(1, Integer.bitCount(config.channelPositionMask()));
        int bits = config.bitsPerSample();
        int rate = config.frequency();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataLength = raf.length() - 44;
            raf.seek(0);
            raf.writeBytes("RIFF");
            raf.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeShort(Short.reverseBytes((short) channels));
            raf.writeInt(Integer.reverseBytes(rate));
            raf.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
            raf.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
            raf.writeShort(Short.reverseBytes((short) bits));
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataLength));
        }
    }
}
