/*
 * Paints the theme's listDivider drawable as a separator between RecyclerView children, moved in
 * from one or both edges by a dp inset. Construction reads the drawable and checks the
 * orientation. getItemOffsets makes space after each item, and onDrawOver draws over the children
 * once they are laid out. Its drawing and offset code matches InsetDividerDecoration line for
 * line.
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

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int inset;
    private Context context;

    /**
     * Default dividerDecoration item decoration - must specify orientation
     */
    public ListDividerDecoration(Context context, int orientation, int inset) {
        this.context = context;
        this.inset = inset;

        // obtainStyledAttributes resolves ATTRS against the context theme; if listDivider is
        // undefined the drawable is null and both offsets and drawing fail. Recycling right after
        // the read returns the TypedArray to the framework.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        setOrientation(orientation);
    }

    /**
     * Rounds dp to whole pixels using the display density, e.g. 36 dp at density 3.0 becomes 108
     * px.
     */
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
            // A horizontal list gets a vertical strip at each child's right edge, its width taken
            // from the drawable's intrinsic height.
            final int top = child.getRight() + params.rightMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(top , dpToPx(inset) + left , bottom , right - dpToPx(inset));
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the drawable's intrinsic height below each item in a vertical list, or its
        // intrinsic width to the right in a horizontal one, leaving space between items for the
        // line.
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

            // Only the left end is moved in by the inset; the line still reaches the right padding
            // edge.
            divider.setBounds(top + dpToPx(inset) , left , bottom , right);
            divider.draw(c);
        }
    }

    private int orientation;
    public void setOrientation(int orientation) {
        // Rejects any value other than HORIZONTAL or VERTICAL with IllegalArgumentException, which
        // also aborts the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
