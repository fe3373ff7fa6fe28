/*
 * Draws a section header above up to two chosen adapter positions, using one shared TextView
 * painted straight onto the canvas instead of added to the layout. getItemOffsets measures the
 * header and opens a gap of its height above each header row; onDraw paints the matching title
 * into that gap. Positions and titles come from setHeaders and are read on every pass.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private TextView headerView;
    /**
     * Only secondHeaderPosition starts at -1; firstHeaderPosition starts at 0, so until setHeaders
     * runs the first item still gets a header gap.
     */
    private int firstHeaderPosition, secondHeaderPosition = -1;
    private String firstTitle, secondTitle = "";

    public StickyHeaderDecoration(Context context) {
        headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.row_status_header, null);
    }

    /**
     * Measures the detached header as a child of parent: with the default MATCH_PARENT width and
     * WRAP_CONTENT height it gets the display width minus the parent's horizontal padding and the
     * height its text needs, capped by display height minus vertical padding.
     */
    protected void measureAndLayout(View view, ViewGroup parent) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        DisplayMetrics displayMetrics = parent.getContext().getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void setHeaders(int firstPosition, int secondPosition, String firstTitle, String secondTitle) {
        firstHeaderPosition = firstPosition;
        secondHeaderPosition = secondPosition;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Measuring here lets onDraw reuse getMeasuredHeight; a 48 px header gives the row a 48 px
        // top offset.
        if (parent.getChildAdapterPosition(view) == firstHeaderPosition || parent.getChildAdapterPosition(view) == secondHeaderPosition) {
            measureAndLayout(headerView, parent);
            outRect.set(0, headerView.getMeasuredHeight(), 0, 0); //we need some space up here
        } else {
            outRect.setEmpty(); //reset
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for(int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(view) == firstHeaderPosition
                    || parent.getChildAdapterPosition(view) == secondHeaderPosition) {

                // If both positions are equal, the second title wins because it is set last.
                if (parent.getChildAdapterPosition(view) == firstHeaderPosition) {
                    headerView.setText(firstTitle);
                }

                if (parent.getChildAdapterPosition(view) == secondHeaderPosition) {
                    headerView.setText(secondTitle);
                }

                // Translating to the item's top minus the header height puts the header in the gap
                // reserved above the row; save and restore keep the shift from reaching later
                // drawing.
                c.save();
                final int height = headerView.getMeasuredHeight();
                c.translate(0, view.getTop() - height);
                headerView.draw(c);
                c.restore();
            }
        }
    }
}
