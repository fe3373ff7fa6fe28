/*
 * Geometry for a line of indicator dots: measuring the view, mapping a touch to a dot index, and
 * turning a pager scroll into a target dot and offset. Each calculation steps dot by dot along the
 * main axis set by the orientation, and swaps width and height or x and y for vertical lines.
 * calculateScrollTarget also writes the selected index back into the params.
 */
package ui.indicator;

import android.util.Pair;

import animation.IndicatorMode;
import params.IndicatorParams;
import params.Orientation;

public class IndicatorMath {

    public static int measureSize(final IndicatorParams params, final int position) {
        if (params == null) {
            return 0;
        }
        if (params.getOrientation() == Orientation.HORIZONTAL) {
            return measureWidth(params, position);
        }
        return measureHeight(params, position);
    }

    /**
     * Each dot owns a slot of 2*radius + selectedRadius/2 plus the gap, with only half a gap
     * before the first dot. With radius 6, selectedRadius 4 and gap 10, slot 0 spans 0..19 and
     * slot 1 spans 19..43, so x=30 gives 1. A shared edge goes to the lower index, and a point
     * past the last slot or outside the cross size gives -1.
     */
    private static int findIndexAt(final IndicatorParams params, float x, float y) {
        final int count = params.getCount();
        final int radius = params.getRadius();
        final int gap = params.getGap();
        final int selectedRadius = params.getSelectedRadius();

        final int maxAxisValue;
        if (params.getOrientation() == Orientation.HORIZONTAL) {
            maxAxisValue = params.getHeight();
        } else {
            maxAxisValue = params.getWidth();
        }

        int previousCeiling = 0;
        for (int i = 0; i < count; i++) {
            final int gapAdjustment = i > 0 ? gap : gap / 2;
            final int ceiling = previousCeiling + (radius * 2) + (selectedRadius / 2) + gapAdjustment;
            final boolean containsX = x >= previousCeiling && x <= ceiling;
            final boolean containsY = y >= 0 && y <= maxAxisValue;
            if (containsX && containsY) {
                return i;
            }
            previousCeiling = ceiling;
        }

        return -1;
    }

    /**
     * Each dot adds radius + selectedRadius/2 before its center and radius + gap +
     * selectedRadius/2 after it. With radius 6, selectedRadius 4 and gap 10, dot 0 is at 8 and dot
     * 1 at 34. An index outside 0..count-1 returns the full length, plus one diameter in DROP
     * mode.
     */
    private static int getOffsetForPosition(final IndicatorParams params, final int position) {
        final int count = params.getCount();
        final int radius = params.getRadius();
        final int selectedRadius = params.getSelectedRadius();
        final int gap = params.getGap();

        int dotPosition = 0;
        for (int i = 0; i < count; i++) {
            dotPosition += radius + (selectedRadius / 2);
            if (position == i) {
                return dotPosition;
            }
            dotPosition += radius + gap + (selectedRadius / 2);
        }

        if (params.getMode() == IndicatorMode.DROP) {
            dotPosition += radius * 2;
        }

        return dotPosition;
    }

    public static int findItemAt(final IndicatorParams params, float x, float y) {
        if (params == null) {
            return -1;
        }
        // Vertical indicators swap the coordinates so findIndexAt can always treat x as the main
        // axis.
        if (params.getOrientation() != Orientation.HORIZONTAL) {
            final float temp = x;
            x = y;
            y = temp;
        }
        return findIndexAt(params, x, y);
    }

    public static Pair<Integer, Float> calculateScrollTarget(final IndicatorParams params,
                                                             int position, float positionOffset, boolean isRtl) {
        final int count = params.getCount();
        int selectedIndex = params.getSelectedIndex();
        int leftDotPosition;

        // In right-to-left layouts the pager position is mirrored, then clamped to a valid dot.
        if (isRtl) {
            leftDotPosition = count - 1 - position;
        } else {
            leftDotPosition = position;
        }

        if (leftDotPosition < 0) {
            leftDotPosition = 0;
        } else if (leftDotPosition > count - 1) {
            leftDotPosition = count - 1;
        }

        // If the stored selection is neither the scrolled dot nor the one after it in scroll
        // direction, it is reset to the scrolled dot and saved into params.
        if (leftDotPosition > selectedIndex || (isRtl ? leftDotPosition - 1 : leftDotPosition + 1) < selectedIndex) {
            params.setSelectedIndex(leftDotPosition);
            selectedIndex = leftDotPosition;
        }

        // If the selection sits on the left dot mid-scroll, the target is the next dot and the
        // offset is kept. Otherwise the target is the left dot and the offset is inverted. With
        // selected 2, position 2 and offset 0.3 the result is (3, 0.3); with position 1 and offset
        // 0.3 it is (1, 0.7).
        final boolean atLeftLimit = (selectedIndex == leftDotPosition && positionOffset != 0);
        if (atLeftLimit) {
            if (isRtl) {
                leftDotPosition--;
            } else {
                leftDotPosition++;
            }
        } else {
            positionOffset = 1 - positionOffset;
        }

        if (positionOffset > 1) {
            positionOffset = 1;
        } else if (positionOffset < 0) {
            positionOffset = 0;
        }

        return new Pair<>(leftDotPosition, positionOffset);
    }

    /**
     * Cross-axis size of the line: one radius, tripled in DROP mode.
     */
    private static int getDotSpan(IndicatorParams params) {
        int span = params.getRadius();
        if (params.getMode() == IndicatorMode.DROP) {
            span *= 3;
        }
        return span;
    }

    public static int measureWidth(final IndicatorParams params, final int position) {
        if (params == null) {
            return 0;
        }

        int measuredWidth;
        if (params.getOrientation() == Orientation.HORIZONTAL) {
            measuredWidth = getOffsetForPosition(params, position);
        } else {
            measuredWidth = getDotSpan(params);

        }
        measuredWidth += params.getHorizontalPadding();

        return measuredWidth;
    }

    public static int measureHeight(final IndicatorParams params, final int position) {
        if (params == null) {
            return 0;
        }

        int measuredHeight;
        if (params.getOrientation() == Orientation.HORIZONTAL) {
            measuredHeight = getDotSpan(params);
        } else {
            measuredHeight = getOffsetForPosition(params, position);
        }
        measuredHeight += params.getVerticalPadding();

        return measuredHeight;
    }
}
