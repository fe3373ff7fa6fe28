/*
 * Edit text that draws its own characters, one centred over each underlined box, in place of the
 * usual text and background. initView converts the dp sizes to pixels, prepares the line paint and
 * installs an internal click listener. onDraw then lays out six boxes across the padded width.
 */
package com.obrador.masolo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.obrador.masolo.R;

public class OTPEditText extends AppCompatEditText {


    /**
     * Gap between boxes in dp, before initView scales it; a negative value makes onDraw use gaps
     * as wide as the boxes.
     */
    private float charWidth = 24;

    private float lineWidth = 2f;
    private float bottomOffset = 8f;
    private float boxCount = 6f;
    private int digitCount = 6;
    private Paint linePaint;

    private View.OnClickListener userClickListener;

    public OTPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        float density = context.getResources().getDisplayMetrics().density;

        lineWidth *= density;

        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.otp_line_color));

        setBackgroundResource(0);

        charWidth *= density;

        bottomOffset *= density;
        boxCount = digitCount;

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the caret to the end, so new digits are added after the last one.
                setSelection(getText().length());
                if (userClickListener != null)
                    userClickListener.onClick(v);
            }
        });


    }

    private Paint getTextPaint() {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is never called, so the default text, hint and cursor are not drawn.
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float charSize;
        // With 600 available pixels, density 2 and six boxes, the 48-pixel gap leaves (600 - 5 ×
        // 48) / 6 = 60 pixels per box; a negative gap would give 600 / 11, about 54.5.
        if (charWidth < 0) {
            charSize = (availableWidth / (boxCount * 2 - 1));
        } else {
            charSize = (availableWidth - (charWidth * (boxCount - 1))) / boxCount;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        Editable editable = getText();
        int index = editable.length();
        float[] drawW = new float[index];
        getPaint().getTextWidths(getText(), 0, index, drawW);


        for (int i = 0; i < boxCount; i++) {
            float endX = startX + charSize;
            canvas.drawLine(startX, bottom, endX, bottom, linePaint);
            // Characters past the sixth get no box and are not drawn.
            if (getText().length() > i) {
                float textWidth = drawW[i];
                float centerPoint = endX - (charSize / 2);
                float finalXPos = centerPoint - (textWidth / 2);
                canvas.drawText(editable, i, i + 1, finalXPos, bottom - bottomOffset, getTextPaint());
            }

            if (charWidth < 0) startX += charSize * 2;
            else startX += charSize + charWidth;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the caller's listener without replacing the internal one from initView, which
        // forwards each click to it.
        this.userClickListener = l;
    }
}
