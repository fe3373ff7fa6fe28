// Stand-in for otpview's com.mukesh.OtpView (not served): a digit field limited to its item count
// (XML attribute app:itemCount, 4 by default) that draws one box per digit and reports the code to
// its OnOtpCompletionListener as soon as the last box is filled. Written from this app's callers.
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Unlike the library's OtpView, which sizes, spaces and colours its boxes from attributes such as
 * itemWidth, itemHeight, itemSpacing and lineColor, this stub reads only itemCount. It always
 * draws grey 48dp boxes spaced a quarter of a box apart.
 */
public class OtpView extends EditText {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final int itemCount;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemCount = attrs == null ? 4 : attrs.getAttributeIntValue(RES_AUTO, "itemCount", 4);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (s.length() == itemCount && onOtpCompletionListener != null) {
                    onOtpCompletionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener onOtpCompletionListener) {
        this.onOtpCompletionListener = onOtpCompletionListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int box = (int) (48 * getResources().getDisplayMetrics().density);
        int gap = box / 4;
        int w = itemCount * box + (itemCount - 1) * gap + getPaddingLeft() + getPaddingRight();
        int h = box + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boxes and digits are drawn here instead of the EditText's own text.
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        float gapRatio = 0.25f;
        float box = inner / (itemCount + (itemCount - 1) * gapRatio);
        float top = getPaddingTop();
        float bottom = Math.min(getHeight() - getPaddingBottom(), top + box);
        CharSequence text = getText();
        textPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < itemCount; i++) {
            float left = getPaddingLeft() + i * box * (1 + gapRatio);
            canvas.drawRect(left, top, left + box, bottom, boxPaint);
            if (i < text.length()) {
                float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(text.charAt(i)), left + box / 2, baseline, textPaint);
            }
        }
    }
}
