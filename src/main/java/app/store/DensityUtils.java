/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package app.store;

import android.content.Context;

public class DensityUtils {

    public static float dpToPx(float dp, Context context){
        float d = context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is Android's baseline density, so 10 dp on a 480 dpi screen gives 10 * 3 = 30
        // px.
        return dp * (d / 160);
    }
}
