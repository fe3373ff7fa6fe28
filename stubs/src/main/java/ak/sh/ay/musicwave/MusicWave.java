// Stand-in for MusicWave's ak.sh.ay.musicwave.MusicWave (not served): a visualizer view that draws
// the last waveform bytes it was given as a line across its width. Written from this app's callers.
package ak.sh.ay.musicwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicWave extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] bytes;
    private float[] points;

    public MusicWave(Context context) {
        this(context, null);
    }

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Takes 8-bit waveform samples (as from android.media.audiofx.Visualizer) and redraws. */
    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) return;
        if (points == null || points.length < (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float w = getWidth();
        float h = getHeight();
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = w * i / (bytes.length - 1);
            points[i * 4 + 1] = h / 2 + ((byte) (bytes[i] + 128)) * (h / 2) / 128;
            points[i * 4 + 2] = w * (i + 1) / (bytes.length - 1);
            points[i * 4 + 3] = h / 2 + ((byte) (bytes[i + 1] + 128)) * (h / 2) / 128;
        }
        canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
    }
}
