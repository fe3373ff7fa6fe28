/*
 * Supplies the shared crop-screen configuration: a requested output size of 2000 by 2000 pixels
 * with a free aspect ratio.
 */
package app.store;

import com.theartofdev.edmodo.cropper.CropImage;

public class CropOptions {
    public static CropImage.ActivityBuilder defaultOptions()
    {
        return CropImage.activity()
                .setRequestedSize(2000, 2000)
                .setFixAspectRatio(false);
    }
}
