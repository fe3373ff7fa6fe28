package model;

/**
 * Mutable holder. Every field except max is set by both constructors and can change later.
 */
public class TransferState {

    private String duration;
    private int max;
    private int progress;
    private boolean playing;

    public TransferState(boolean playing, String duration, int progress) {
        this.playing = playing;
        this.duration = duration;
        this.progress = progress;
        // -1 means no max was given. The four-argument constructor sets an explicit max.
        this.max = -1;
    }

    public TransferState(boolean playing, String duration, int progress, int max) {
        this.playing = playing;
        this.duration = duration;
        this.progress = progress;
        this.max = max;
    }


    public String getDuration() {
        return duration;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
