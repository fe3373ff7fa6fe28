// Stand-in for moneytextview's org.fabiomsr.moneytextview.MoneyTextView (not served): a view that
// draws an amount as "<symbol> 1,234.50" (grouping and two decimals of the default locale) with
// Canvas; the same text is its content description. The XML attributes app:symbol and app:amount are
// read when the layout sets them. Written from this app's callers.
package org.fabiomsr.moneytextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class MoneyTextView extends View {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("#,##0.00");
    private String symbol = "$";
    private float amount;
    private String text = "";

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        if (attrs != null) {
            String s = attrs.getAttributeValue(RES_AUTO, "symbol");
            if (s != null) symbol = s;
            String a = attrs.getAttributeValue(RES_AUTO, "amount");
            if (a != null) {
                try {
                    amount = Float.parseFloat(a);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        updateText();
    }

    public void setAmount(float amount) {
        this.amount = amount;
        updateText();
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol == null ? "" : symbol;
        updateText();
    }

    /**
     * Draws the whole text with one paint and one size; the moneytextview library instead gives
     * the symbol and the decimal digits their own text sizes and placement.
     */
    private void updateText() {
        String number = format.format(amount);
        text = symbol.isEmpty() ? number : symbol + " " + number;
        setContentDescription(text);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, getPaddingLeft(), getPaddingTop() - paint.getFontMetrics().ascent, paint);
    }
}
