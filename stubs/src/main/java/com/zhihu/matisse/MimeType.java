// Stand-in for Matisse's com.zhihu.matisse.MimeType (not served): the types this app asks for.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp", "image/bmp"),
    MP4("video/mp4"),
    THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2");

    private final String[] mimeTypeNames;

    MimeType(String... mimeTypeNames) {
        this.mimeTypeNames = mimeTypeNames;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    /** True when a MediaStore MIME_TYPE value is this type. */
    public boolean matches(String mimeType) {
        for (String name : mimeTypeNames) {
            if (name.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
