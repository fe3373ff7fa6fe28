/*
 * Holds the layout values of a dot indicator as one object handed to the drawing code. Ten values
 * are set once in the constructor and read back through getters, and the selected index is the
 * only field that changes. Width and height are stored as given, not computed from count, radius
 * and gap.
 */
package params;

import animation.IndicatorMode;

/**
 * Values of a dot indicator, in pixels. They are fixed at construction; only the selected index
 * changes.
 */
public class IndicatorParams {
    private final int count;
    private final int radius;
    private final int selectedRadius;
    private final int gap;
    private final int width;
    private final int height;
    private final int horizontalPadding;
    private final int verticalPadding;
    private final Orientation orientation;
    private final IndicatorMode mode;
    /**
     * Not a constructor parameter, so it starts at 0, the first dot, until setSelectedIndex is
     * called.
     */
    private int selectedIndex;

    public IndicatorParams(int count, int radius, int selectedRadius, int gap, int width, int height,
                           int horizontalPadding, int verticalPadding, Orientation orientation, IndicatorMode mode) {
        this.count = count;
        this.radius = radius;
        this.selectedRadius = selectedRadius;
        this.gap = gap;
        this.width = width;
        this.height = height;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.orientation = orientation;
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public int getRadius() {
        return radius;
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    public int getGap() {
        return gap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public IndicatorMode getMode() {
        return mode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores any int as given; nothing here keeps it within 0 to count - 1, so callers must hold
     * that range.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
