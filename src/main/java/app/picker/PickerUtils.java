package app.picker;

import android.content.Intent;

import com.zhihu.matisse.Matisse;

import java.util.List;

/**
 * Reads the files chosen in the media picker out of its result intent.
 */
public class PickerUtils {

    public static List<String> getSelectedPaths(Intent data) {
        return Matisse.obtainPathResult(data);
    }
}
