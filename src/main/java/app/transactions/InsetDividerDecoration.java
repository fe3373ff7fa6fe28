/*
 * Draws the theme's listDivider drawable between RecyclerView items, inset by a dp amount. The
 * constructor loads the drawable and validates the orientation. getItemOffsets reserves room after
 * each child, and onDrawOver, which runs after the children are drawn, paints a divider for every
 * attached child. In a vertical list each divider sits under its child and is inset on the left
 * only; in a horizontal list it sits right of the child and is inset at top and bottom.
 */
package app.transactions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Inset in dp, converted to pixels at each draw; for example 36 dp at a density of 2.0 gives
     * 72 px.
     */
    private int inset;
    private Context context;

    /**
     * Default dividerDecoration item decoration - must specify orientation
     */
    public InsetDividerDecoration(Context context, int orientation, int inset) {
        this.context = context;
        this.inset = inset;

        // The theme must define listDivider, otherwise divider is null and every later use of it
        // fails; the TypedArray is recycled as soon as the drawable is read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        setOrientation(orientation);
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingTop();
        final int right = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getRight() + params.rightMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            // Bounds are (left, top, right, bottom): a strip starting at the child's right margin
            // edge, as wide as the drawable's intrinsic height, spanning the padded height less
            // the inset at both ends.
            divider.setBounds(top , dpToPx(inset) + left , bottom , right - dpToPx(inset));
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingLeft();
        final int bottom = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getBottom() + params.bottomMargin;
            final int right = left + divider.getIntrinsicHeight();

            // Spans from the left padding plus the inset to the right padding edge, and from the
            // child's bottom margin edge down by the drawable's intrinsic height; the right end is
            // not inset.
            divider.setBounds(dpToPx(inset) + top , left , bottom , right);
            divider.draw(c);
        }
    }

    private int orientation;
    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted and anything else throws, so
        // after construction orientation always holds one of them.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A vertical list stacks its items, so its dividers run horizontally under each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
