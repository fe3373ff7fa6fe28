package app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Bitmap helpers for photos and thumbnails. Thumbnails travel and are stored as Base64 JPEG
 * strings; the byte[] returned by the decode helpers is what image views and Glide load.
 */
public class ImageUtils {
    private static final int THUMB_SIZE = 100;
    private static final int VIDEO_THUMB_SIZE = 400;
    private static final int BLUR_SIZE = 20;
    private static final int PHOTO_SIZE = 1280;

    // ---- Base64 thumbnails ----

    public static String encodeToString(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeThumb(Bitmap bitmap) {
        return encodeToString(bitmap);
    }

    public static byte[] decodeImage(String base64) {
        if (base64 == null) return null;
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] decodeThumb(String base64) { return decodeImage(base64); }
    public static byte[] decodeThumbImage(String base64) { return decodeImage(base64); }
    public static byte[] thumbToBytes(String base64) { return decodeImage(base64); }
    public static byte[] toBytes(String base64) { return decodeImage(base64); }

    /** The image to load for a value that is either a local file path or a Base64 thumbnail. */
    public static byte[] toImageUri(String pathOrThumb) {
        if (pathOrThumb == null) return null;
        File file = new File(pathOrThumb);
        if (file.isFile()) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                return null;
            }
        }
        return decodeImage(pathOrThumb);
    }

    public static byte[] toUri(String pathOrThumb) { return toImageUri(pathOrThumb); }
    public static byte[] thumbUrl(String pathOrThumb) { return toImageUri(pathOrThumb); }

    public static Bitmap toBitmap(Context context, byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // ---- loading ----

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Decodes a photo and turns it upright according to its EXIF orientation. */
    public static Bitmap loadRotatedBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A frame of the video, or null when none can be read. */
    public static Bitmap loadThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    // ---- scaling ----

    /** Scales the bitmap so its longer side is at most maxSide, keeping the aspect ratio. */
    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSide && height <= maxSide) return bitmap;
        float ratio = Math.min((float) maxSide / width, (float) maxSide / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    public static Bitmap makeThumbnail(Bitmap bitmap) {
        return scale(bitmap, THUMB_SIZE);
    }

    public static Bitmap shrinkBitmap(Bitmap bitmap) {
        return scale(bitmap, THUMB_SIZE);
    }

    public static String toThumbnail(Bitmap bitmap) {
        return encodeToString(scale(bitmap, THUMB_SIZE));
    }

    public static String toVideoThumbnail(Bitmap bitmap) {
        return encodeToString(scale(bitmap, VIDEO_THUMB_SIZE));
    }

    /** A tiny copy of the image; shown enlarged it looks blurred. */
    public static String blurredThumbnail(String path) {
        return encodeToString(scale(BitmapFactory.decodeFile(path), BLUR_SIZE));
    }

    /** Base64 thumbnail of an image file; blurred when asked. */
    public static String createThumbnail(String path, boolean blurred) {
        if (blurred) return blurredThumbnail(path);
        return encodeToString(scale(loadRotatedBitmap(path), THUMB_SIZE));
    }

    public static String compressImage(String path, boolean blurred) {
        return createThumbnail(path, blurred);
    }

    public static String createVideoThumb(String videoPath) {
        return encodeToString(scale(loadThumbnail(videoPath), VIDEO_THUMB_SIZE));
    }

    // ---- writing files ----

    private static void writeJpeg(Bitmap bitmap, File dest, int quality) {
        if (bitmap == null) return;
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the upright image, recompressed, to dest. */
    public static void copyImage(String path, File dest) {
        writeJpeg(loadRotatedBitmap(path), dest, 80);
    }

    public static void saveTo(String path, File dest) {
        writeJpeg(loadRotatedBitmap(path), dest, 80);
    }

    /** Writes the upright image, at most PHOTO_SIZE pixels on its longer side, at the given JPEG quality. */
    public static void saveResized(String path, File dest, int quality) {
        writeJpeg(scale(loadRotatedBitmap(path), PHOTO_SIZE), dest, quality);
    }
}
