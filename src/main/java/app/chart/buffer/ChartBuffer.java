package app.chart.buffer;

/**
 * Buffer base class.
 *
 */
public abstract class ChartBuffer<T> {

    /**
     * float-buffer that holds the data points to draw, order: x,y,x,y,...
     */
    public final float[] buffer;
    /**
     * Animation phases start at 1, so a buffer built without calling setPhases draws every entry
     * at full height.
     */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int fromIndex = 0;
    protected int toIndex = 0;
    /**
     * current write position in the buffer
     */
    protected int index = 0;

    /**
     * size counts float slots, not points or bars.
     */
    public ChartBuffer(int size) {
        buffer = new float[size];
    }

    /**
     * Sets the phases used for animations.
     */
    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /**
     * Resets the buffer index to 0 and makes it newly usable.
     */
    public void reset() {
        // Only the write position is rewound; values from the previous build stay in the array
        // until they are overwritten.
        index = 0;
    }

    /**
     * Returns the size (length) of the buffer array.
     */
    public int size() {
        return buffer.length;
    }

}
