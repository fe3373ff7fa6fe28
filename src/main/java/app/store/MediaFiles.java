/*
 * Builds paths under a QuickShare folder in external storage for media, files, statuses,
 * databases, profile photos and wallpapers. Every directory getter derives its path from
 * getRootDir, creates the directory if it is missing, and returns its path. Several sent and voice
 * directories also get a .nomedia marker through createNoMediaFile, which tells the media scanner
 * to skip them. File builders join such a directory, a tag from typeTag and a timestamp from the
 * current time, and create only parent directories, never the files themselves.
 */
package app.store;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import constants.MessageTypes;
import constants.StatusType;
/**
 * Locations of the app's media files on external storage.
 */
public class MediaFiles {

    /**
     * Creates an empty .nomedia file in the given directory if none exists. An IOException is
     * printed and ignored, which leaves the directory visible to media scanning.
     */
    public static void createNoMediaFile(File file) {
        File nomedia_file = new File(file + "/.nomedia");
        try {
            if (!nomedia_file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                nomedia_file.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /** A destination file for an audio type; creates the parent directory as needed. */
    public static File getMediaFile(int mediaAudioType, String format) {
        File mediaFile;
        // Sent audio goes to the Sent subfolder, which carries a .nomedia marker; every other type
        // goes to the plain audio folder. For SENT_AUDIO with format m4a, the name is AUD-
        // followed by an 18-digit timestamp and .m4a.
        if (mediaAudioType == MessageTypes.SENT_AUDIO) {
            // The pattern "yyyyMMddHHmmssSSSS" includes hours, minutes and seconds, so two files of one
            // type made on the same day get distinct names unless made in the same millisecond.
            mediaFile = new File(getSentAudioDir() + "/" + typeTag(mediaAudioType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + "." + format);
        } else {
            mediaFile = new File(getAudioDir() + "/" + typeTag(mediaAudioType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + "." + format);
        }

        // Only the parent directory is made. Creating or writing the file itself is left to the
        // caller.
        if (!mediaFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mediaFile.getParentFile().mkdirs();
        }
        return mediaFile;
    }

    /** A destination file for a media type, honoring the sent-vs-received directory split. */
    public static File getMediaFileForType(int messageType) {
        File mediaFile;
        switch (messageType) {
            case MessageTypes.SENT_IMAGE:
                mediaFile = new File(getSentImagesDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".jpg");
                break;

            case MessageTypes.RECEIVED_IMAGE:
                mediaFile = new File(getImagesDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".jpg");
                break;

            case MessageTypes.RECEIVED_VIDEO:
                mediaFile = new File(getVideoDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".mp4");
                break;

            case MessageTypes.SENT_VIDEO:
                mediaFile = new File(getSentVideoDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".mp4");
                break;

            case MessageTypes.SENT_VOICE_MESSAGE:
                mediaFile = new File(getSentVoiceDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".wav");
                break;

            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                mediaFile = new File(getVoiceDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".wav");
                break;

            // Types without a case, including audio and plain files, fall back to the sent-images
            // folder with a .jpg extension. typeTag still sets the prefix, so a SENT_FILE becomes
            // FILE- plus the timestamp and .jpg.
            default:
                mediaFile = new File(getSentImagesDir() + "/" + typeTag(messageType) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".jpg");
                break;
        }

        if (!mediaFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mediaFile.getParentFile().mkdirs();
        }
        return mediaFile;
    }

    public static File getFileForName(int fileType, String fileName) {
        File file;
        switch (fileType) {
            // Only SENT_FILE uses the Sent subfolder. Every other type resolves to the main files
            // folder, and the name is used exactly as given.
            case MessageTypes.SENT_FILE:
                file = new File(getSentFilesDir() + "/" + fileName);
                break;
            default:
                file = new File(getFilesDir() + "/" + fileName);
                break;
        }
        return file;
    }

    /** A file name made of the type tag and a timestamp. */
    public static String createFileName(int type) {
        // No extension is added; the caller appends one if it is needed.
        return typeTag(type) + "-" + new SimpleDateFormat("yyyyMMddSSSS", Locale.US).format(new Date());
    }

    public static File getDatabaseDir() {
        File database = new File(getRootDir() + "/Databases");
        if (!database.exists()) {
            //noinspection ResultOfMethodCallIgnored
            database.mkdirs();
        }
        return database;
    }

    public static File getUserImageFile() {

        // Any existing user-img.jpg is deleted before the File is returned, so callers always get
        // a path with no file present. The result of the delete is ignored.
        File profile = new File(getRootDir(), "user-img.jpg");

        //noinspection ResultOfMethodCallIgnored
        profile.delete();

        return profile;
    }

    public static String getAudioDir() {
        // Holds received audio. Unlike its Sent subfolder, this folder gets no .nomedia marker.
        File directory = new File(getRootDir() + "/QuickShare Audio");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static String getFilesDir() {
        File directory = new File(getRootDir() + "/QuickShare Files");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static File getStatusFile(String fileName, int type) {
        File file;
        if (type == StatusType.VIDEO) {
            // Any type other than StatusType.VIDEO gets .jpg. getStatusDir creates the directory,
            // but the file is not created here.
            file = new File(getStatusDir() + "/" + fileName + ".mp4");
        } else {
            file = new File(getStatusDir() + "/" + fileName + ".jpg");
        }
        return file;
    }

    public static String getStatusDir() {
        // The leading dot makes this a hidden directory on Android's Unix-style file system.
        File directory = new File(getRootDir() + "/.Statuses");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getPath();
    }

    public static String getSentAudioDir() {
        File directory = new File(getRootDir() + "/QuickShare Audio/Sent");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        // Called on every request, not only when the directory is new, so a deleted marker is
        // recreated.
        createNoMediaFile(directory);
        return directory.getAbsolutePath();
    }

    public static String getSentFilesDir() {
        File directory = new File(getRootDir() + "/QuickShare Files/Sent");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static File createProfilePhotoFile() {
        // Uses the image tag, so names are IMG- plus an 18-digit timestamp, placed in the profile
        // photos folder.
        return new File(getProfilePhotosDir() + "/" + typeTag(MessageTypes.SENT_IMAGE) + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.US).format(new Date()) + ".jpg");
    }

    public static File createWallpaperFile() {
        // A random UUID names each wallpaper, so names do not depend on the clock.
        return new File(getWallpaperDir() + "/" + UUID.randomUUID().toString() + ".jpg");
    }

    public static String getSentImagesDir() {
        File directory = new File(getRootDir() + "/QuickShare Images/Sent");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        createNoMediaFile(directory);
        return directory.getAbsolutePath();
    }

    public static String getProfilePhotosDir() {
        File directory = new File(getRootDir() + "/QuickShare Profile Photos");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        createNoMediaFile(directory);
        return directory.getAbsolutePath();
    }

    private static String getWallpaperDir() {
        File directory = new File(getRootDir() + "/Wallpaper");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static String getRootDir() {
        // mkdir creates only this last level, so the external storage root must already exist.
        // Every other getter passes through here, so each call touches the file system.
        File directory = new File(Environment.getExternalStorageDirectory() + "/QuickShare/");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    public static String getImagesDir() {
        // Received images live directly here, while sent ones go to the Sent subfolder; only the
        // Sent subfolder gets a .nomedia marker.
        File directory = new File(getRootDir() + "/QuickShare Images/");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static String getVideoDir() {
        File directory = new File(getRootDir() + "/QuickShare Video/");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static String getSentVideoDir() {
        File directory = new File(getRootDir() + "/QuickShare Video/Sent");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        createNoMediaFile(directory);
        return directory.getPath();
    }

    public static String getSentVoiceDir() {
        File directory = new File(getRootDir() + "/QuickShare VoiceMessage/Sent/");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        createNoMediaFile(directory);
        return directory.getAbsolutePath();
    }

    public static String getVoiceDir() {
        File directory = new File(getRootDir() + "/QuickShare VoiceMessage");

        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        // Unlike the other received-media folders, the received voice folder also gets a .nomedia
        // marker.
        createNoMediaFile(directory);
        return directory.getPath();
    }

    /**
     * Maps the sent and received variants of a type to one prefix. Any unlisted type, plain files
     * included, gets FILE.
     */
    private static String typeTag(int type) {
        switch (type) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                return "IMG";
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
                return "AUD";
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return "PTT";
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                return "VID";
            default:
                return "FILE";
        }
    }
}
