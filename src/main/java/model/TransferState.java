package model;

/**
 * Mutable holder. Every field except rank is set by both constructors and can change later.
 */
public class TransferState {

    private String label;
    private int rank;
    private int count;
    private boolean enabled;

    public TransferState(boolean enabled, String label, int count) {
        this.enabled = enabled;
        this.label = label;
        this.count = count;
        // -1 means no rank was given. The four-argument constructor sets an explicit rank.
        this.rank = -1;
    }

    public TransferState(boolean enabled, String label, int count, int rank) {
        this.enabled = enabled;
        this.label = label;
        this.count = count;
        this.rank = rank;
    }


    public String getDuration() {
        return label;
    }

    public int getMax() {
        return rank;
    }

    public int getProgress() {
        return count;
    }

    public boolean isPlaying() {
        return enabled;
    }

    public void setDuration(String label) {
        this.label = label;
    }

    public void setMax(int rank) {
        this.rank = rank;
    }

    public void setPlaying(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProgress(int count) {
        this.count = count;
    }
}
