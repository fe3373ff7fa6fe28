/*
 * Turns the entries of one bar data set into rectangles in the inherited float buffer, four floats
 * per rectangle in left, top, right, bottom order, for a renderer to draw. build walks the entries
 * up to the entry count scaled by phaseX. It writes one rectangle for a plain entry or one per
 * stacked part, and scales heights by phaseY for animation. It then returns the write index to 0.
 * The buffer must hold four floats for every bar or stacked part built.
 */
package app.chart.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChartBuffer extends ChartBuffer<IBarDataSet> {

    protected int dataSetIndex = 0;
    protected int dataSetCount;
    protected boolean containsStacks;
    protected boolean inverted = false;
    /**
     * Each bar spans x plus or minus half this width. A width of 0.8 at x = 3 gives 2.6 to 3.4.
     */
    protected float barWidth = 1f;

    public BarChartBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        this.dataSetCount = dataSetCount;
        this.containsStacks = containsStacks;
    }

    protected void addBarVertices(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    public void build(IBarDataSet model) {

        // With 10 entries and phaseX 0.5 the size is 5.0, so indexes 0 to 4 are built. A size of
        // 4.5 still builds index 4, because the loop tests i < size.
        final float size = model.getEntryCount() * phaseX;
        float barWidthHalf = barWidth / 2f;

        for (int i = 0; i < size; i++) {
            BarEntry e = model.getEntryForIndex(i);

            if (e == null) {
                continue;
            }

            float x = e.getX();
            float y = e.getY();
            float[] vals = e.getYVals();

            // A single bar is drawn when this buffer has no stacks or the entry has no stacked
            // values.
            if (!containsStacks || vals == null) {
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                // The bar spans from 0 to y, and inverted swaps which edge holds the value. For y
                // = -4 the result is top 0, bottom -4 normally, and top -4, bottom 0 when
                // inverted.
                if (inverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0) {
                    top *= phaseY;
                } else {
                    // When not inverted, only the edge away from zero is scaled. With phaseY 0.5,
                    // y = 6 gives a top of 3, and y = -6 gives a bottom of -3.
                    bottom *= phaseY;
                }

                addBarVertices(left, top, right, bottom);

            } else {
                // posY is the running top of the positive parts stacked so far.
                float posY = 0f;
                // Negative segments start at -e.getNegativeSum() and climb by the absolute value of each part.
                // With e.getNegativeSum() = 5 and parts -3 then -2, the segments are -5..-2 and -2..0.
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];

                    // A zero part becomes a zero-height rectangle at 0 while either running total
                    // is still 0.
                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        // Take care of the situation of a 0.0 value, which overlaps a non-zero bar
                        y = value;
                        yStart = y;
                    } else if (value >= 0.0f) {
                        // A positive part runs from the running top to that top plus the value.
                        // Parts 2 then 3 give 0 to 2 and 2 to 5.
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float top, bottom;

                    if (inverted) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    top *= phaseY;
                    // Both edges are scaled, so the whole stack shrinks toward 0. With phaseY 0.5,
                    // the part 2 to 5 becomes 1 to 2.5.
                    bottom *= phaseY;

                    addBarVertices(left, top, right, bottom);
                }
            }
        }

        // The floats stay in the buffer. Only the write position returns to 0, so the next build
        // overwrites from the start.
        reset();
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setDataSetIndex(int index) {
        this.dataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
