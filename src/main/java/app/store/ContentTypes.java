/*
 * Treats a file name as non-media unless the platform's extension-based MIME guess names an image,
 * video or audio type.
 */
package app.store;

import java.net.URLConnection;

public class ContentTypes {

    public static boolean isNonMedia(String fileName) {
        boolean isNonMedia = true;

        // A null guess, as for an unknown or missing extension, keeps the default true;
        // "photo.jpg" guesses image/jpeg, so the result is false.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType != null) {
            boolean isImage = contentType.startsWith("image");
            boolean isVideo = contentType.startsWith("video");
            boolean isAudio = contentType.startsWith("audio");
            isNonMedia = !isImage && !isVideo && !isAudio;
        }

        return isNonMedia;
    }

}
