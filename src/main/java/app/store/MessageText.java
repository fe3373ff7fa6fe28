/*
 * Turns a message into short display text and maps numeric types to labels, emoji and icon
 * resources. previewText and describe choose their text through the message's own type checks and
 * fall back to typeLabel. typeLabel and typeIconRes give the same result for both numbers of a
 * pair, while typeEmoji covers only the larger number of each pair.
 */
package app.store;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

public class MessageText {
    public static String previewText(Message message) {
        String content;
        if (message.isVoiceType()) {
            content = message.getMediaDuration();
        } else if (message.isContactType()) {
            content = message.getContact().getName();
        } else if (message.isLocationType()) {
            // A location name containing any digit is replaced by the address; a name with a house
            // number, for example, shows the address instead.
            if (!MediaUtils.containsDigit(message.getLocation().getName())) {
                content = message.getLocation().getName();
            } else {
                content = message.getLocation().getAddress();
            }
        } else {
            content = typeLabel(message.getType());
        }
        return content;
    }

    /**
     * Texts show their content unchanged, with no prefix.
     */
    public static String describe(Message message, boolean includeEmoji) {
        String content;
        if (message.isTextType()) {
            content = message.getContent();
        } else {
            // With includeEmoji set and a type missing from typeEmoji, the prefix is a lone space;
            // type 2, for example, gives " Photo".
            String prefix = includeEmoji ? typeEmoji(message.getType()) + " " : "";
            if (message.isVoiceType()) {
                // Example: type 12 with duration 0:42 and no emoji gives "Voice Message (0:42)".
                content = prefix + typeLabel(message.getType())
                        + " (" + message.getMediaDuration() + ")";
            } else if (message.isContactType()) {
                // The name and the label are joined with no separator.
                content = prefix + message.getContact().getName() + typeLabel(message.getType());
            } else {
                content = prefix + typeLabel(message.getType());
            }
        }
        return content;
    }

    public static String typeLabel(int type) {
        String label;
        switch (type) {
            case 2:
            case 4:
                label = "Photo";
                break;
            case 5:
            case 6:
                label = "Video";
                break;
            case 9:
            case 10:
                label = "Audio";
                break;
            case 11:
            case 12:
                label = "Voice Message";
                break;
            case 13:
            case 14:
                label = "File";
                break;
            case 18:
            case 19:
                label = "Location";
                break;
            // Every other type, including 16 and 17, gets an empty label.
            default:
                label = "";
        }
        return label;
    }

    public static String typeEmoji(int type) {
        String emoji;
        switch (type) {
            case 4:
                emoji = "\uD83D\uDCF7";
                break;
            case 6:
                emoji = "\uD83D\uDCF9";
                break;
            case 10:
                emoji = "\uD83C\uDFB5";
                break;
            case 12:
                emoji = "\uD83C\uDFA4";
                break;
            case 14:
                emoji = "\uD83D\uDCC4";
                break;
            case 17:
                emoji = "\uD83D\uDC65";
                break;
            case 19:
                emoji = "\uD83D\uDCCD";
                break;
            default:
                emoji = "";
        }
        return emoji;
    }

    public static int typeIconRes(int type) {
        int resId;
        switch (type) {
            case 2:
            case 4:
                resId = R.drawable.ic_photo_camera;
                break;
            case 5:
            case 6:
                resId = R.drawable.ic_videocam;
                break;
            case 9:
            case 10:
                resId = R.drawable.ic_music_note;
                break;
            case 11:
            case 12:
                resId = R.drawable.mic_icon;
                break;
            case 13:
            case 14:
                resId = R.drawable.ic_insert_drive_file;
                break;
            case 16:
            case 17:
                resId = R.drawable.ic_person;
                break;
            case 18:
            case 19:
                resId = R.drawable.ic_location_on;
                break;
            // -1 is not a resource id, so callers need to check for it before loading a drawable.
            default:
                resId = -1;
        }
        return resId;
    }
}
