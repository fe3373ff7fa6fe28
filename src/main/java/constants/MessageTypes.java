package constants;

/**
 * Message type values as the chat adapter, the message model and DataManager compare them.
 * Even and odd values do not tell direction; the lists below do.
 */
public class MessageTypes {
    public static final int SENT_TEXT = 1;
    public static final int SENT_IMAGE = 2;
    public static final int RECEIVED_TEXT = 3;
    public static final int RECEIVED_IMAGE = 4;
    public static final int SENT_VIDEO = 5;
    public static final int RECEIVED_VIDEO = 6;
    public static final int SENT_AUDIO = 9;
    public static final int RECEIVED_AUDIO = 10;
    public static final int SENT_VOICE_MESSAGE = 11;
    public static final int RECEIVED_VOICE_MESSAGE = 12;
    public static final int SENT_FILE = 13;
    public static final int RECEIVED_FILE = 14;
    public static final int DAY_ROW = 15;
    public static final int SENT_CONTACT = 16;
    public static final int RECEIVED_CONTACT = 17;
    public static final int SENT_LOCATION = 18;
    public static final int RECEIVED_LOCATION = 19;
    public static final int SENT_MONEY = 20;
    public static final int RECEIVED_MONEY = 21;
    public static final int SENT_DELETED_MESSAGE = 30;
    public static final int RECEIVED_DELETED_MESSAGE = 31;
    public static final int GROUP_EVENT = 9999;

    /** Types written by the signed-in user. */
    public static boolean isSentType(int type) {
        switch (type) {
            case SENT_TEXT: case SENT_IMAGE: case SENT_VIDEO: case SENT_AUDIO: case SENT_VOICE_MESSAGE:
            case SENT_FILE: case SENT_CONTACT: case SENT_LOCATION: case SENT_MONEY: case SENT_DELETED_MESSAGE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isOutgoing(int type) {
        return isSentType(type);
    }

    /** Sent types that carry a file to upload. */
    public static boolean isUploadType(int type) {
        return type == SENT_IMAGE || type == SENT_VIDEO || type == SENT_AUDIO
                || type == SENT_VOICE_MESSAGE || type == SENT_FILE;
    }

    public static boolean isDeletedType(int type) {
        return type == SENT_DELETED_MESSAGE || type == RECEIVED_DELETED_MESSAGE;
    }

    public static boolean isDeleted(int type) {
        return isDeletedType(type);
    }

    /** Types with a media file (image, video, audio, voice, file). */
    public static boolean isPlayable(int type) {
        return isUploadType(type) || type == RECEIVED_IMAGE || type == RECEIVED_VIDEO
                || type == RECEIVED_AUDIO || type == RECEIVED_VOICE_MESSAGE || type == RECEIVED_FILE;
    }

    public static boolean isVoiceType(int type) {
        return type == SENT_VOICE_MESSAGE || type == RECEIVED_VOICE_MESSAGE;
    }

    public static boolean isTextType(int type) {
        return type == SENT_TEXT || type == RECEIVED_TEXT;
    }

    /** Deleted messages show no read tag. */
    public static boolean hidesReadTag(int type) {
        return isDeletedType(type);
    }

    public static boolean isNonForwardable(int type) {
        return isDeletedType(type) || type == GROUP_EVENT || type == DAY_ROW
                || type == SENT_MONEY || type == RECEIVED_MONEY;
    }

    /** Images get a blurred thumbnail once downloaded. */
    public static boolean hasThumbnail(int type) {
        return type == SENT_IMAGE || type == RECEIVED_IMAGE;
    }

    /** The sent counterpart of a received type (for forwarding); sent types are returned as they are. */
    public static int toSentType(int type) {
        switch (type) {
            case RECEIVED_TEXT: return SENT_TEXT;
            case RECEIVED_IMAGE: return SENT_IMAGE;
            case RECEIVED_VIDEO: return SENT_VIDEO;
            case RECEIVED_AUDIO: return SENT_AUDIO;
            case RECEIVED_VOICE_MESSAGE: return SENT_VOICE_MESSAGE;
            case RECEIVED_FILE: return SENT_FILE;
            case RECEIVED_CONTACT: return SENT_CONTACT;
            case RECEIVED_LOCATION: return SENT_LOCATION;
            case RECEIVED_MONEY: return SENT_MONEY;
            default: return type;
        }
    }

    /** The type a message sent with this type has on the receiving side. */
    public static int toReceivedType(int type) {
        switch (type) {
            case SENT_TEXT: return RECEIVED_TEXT;
            case SENT_IMAGE: return RECEIVED_IMAGE;
            case SENT_VIDEO: return RECEIVED_VIDEO;
            case SENT_AUDIO: return RECEIVED_AUDIO;
            case SENT_VOICE_MESSAGE: return RECEIVED_VOICE_MESSAGE;
            case SENT_FILE: return RECEIVED_FILE;
            case SENT_CONTACT: return RECEIVED_CONTACT;
            case SENT_LOCATION: return RECEIVED_LOCATION;
            case SENT_MONEY: return RECEIVED_MONEY;
            case SENT_DELETED_MESSAGE: return RECEIVED_DELETED_MESSAGE;
            default: return type;
        }
    }
}
