/*
 * Static file helpers for copying, deleting, checking existence, and spotting video files by
 * extension. Both copy methods stream 1 KB chunks from source to destination and close both
 * streams even if a read or write throws.
 */
package app.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    /**
     * Each read of up to 1024 bytes is written straight out. The loop ends when read returns -1 at
     * end of file.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            // Opening dst creates it or truncates an existing file. The output is closed before
            // the input in every case.
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0){
                    outStream.write(buffer, 0, length);
                }
            }finally {
                outStream.close();
            }
        }finally {
            inStream.close();
        }

    }


    /**
     * Same loop as copyFile, with the source given as a path.
     */
    public static void copyPathToFile(String sourcePath, File dst) throws IOException {
        File src = new File(sourcePath);
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0){
                    outStream.write(buffer, 0, length);
                }
            }finally {
                outStream.close();
            }
        }finally {
            inStream.close();
        }

    }


    public static boolean isVideoFile(String fname) {
        int pos = fname.lastIndexOf('.');
        // pos > 0 skips names that begin with their only dot, so ".mp4" is false while "clip.MP4"
        // and "a.3gp" are true.
        if (pos > 0) {
            String ext = fname.substring(pos+1);
            if (ext.equalsIgnoreCase("MP4") || ext.equalsIgnoreCase("3GP"))
                return true;
        }
        return false;
    }


    /**
     * A null path is ignored. The result of delete and any exception are discarded, so callers
     * never learn whether the file was removed.
     */
    public static void deleteFile(String path){
        if (path == null)
            return;
        try {
            File file = new File(path);
            file.delete();
        }catch (Exception ignored){}
    }

    /**
     * A null path counts as not existing.
     */
    public static boolean fileExists(String path){
        if (path == null) return false;
        File file = new File(path);
        return file.exists();
    }
}
