/*
 * Builds the same bar rectangles as the vertical bar buffer, for bars that lie along the
 * horizontal axis. Edges are computed exactly as for vertical bars, then written with the axes
 * swapped. The value range lands in the first and third slots, and the x span in the second and
 * fourth. Stacked parts follow the same running positive and negative totals. A zero part has no
 * special case here, so it is placed at the current positive total.
 */
package app.chart.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarChartBuffer extends BarChartBuffer {
    @Override
    public void build(IBarDataSet model) {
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

                if (inverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                // The order is bottom, right, top, left. For x = 2, width 1 and y = 5, not
                // inverted, the floats are 0, 2.5, 5, 1.5: the value spans 0 to 5 and the bar's
                // thickness spans 1.5 to 2.5.
                addBarVertices(bottom, right, top, left);

            } else {

                float posY = 0f;
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    // A zero value takes this branch and gives a zero-length part at posY.
                    if (value >= 0.0f) {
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
                    float bottom, top;

                    if (inverted) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    top *= phaseY;
                    bottom *= phaseY;

                    // Each stacked part is written with the same axis swap as a single bar.
                    addBarVertices(bottom, right, top, left);
                }
            }
        }

        // The written floats remain, and the write index returns to 0 for the next build.
        reset();
    }

    /**
     * Only forwards to the parent. size must cover four floats per bar or stacked part.
     */
    public HorizontalBarChartBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }
}
