/*
 * Answers questions about a set of selected messages and maps status values to icons. Each list
 * check walks the list once and returns at the first message that settles the answer. allVoice,
 * allSentOrDelivered and allFlagged give false for an empty list, while allExpired gives true. The
 * two combined checks at the end build on the single ones.
 */
package app.store;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

import java.util.Date;
import java.util.List;

import constants.MessageTypes;
import androidx.core.graphics.drawable.DrawableCompat;

public class MessageListChecks {
    public static boolean allExpired(List<Message> messages) {
        for (Message message : messages) {
            // A non-numeric timestamp makes parseLong throw. Example: a sent text with stat 1 from
            // 10 minutes ago passes, but the same message from 20 minutes ago fails, and so does
            // any message still at stat 0.
            long timestamp = Long.parseLong(message.getTimestamp());
            long now = new Date().getTime();
            // every message must be past the pending state, non-media, sent, and still within the time window
            boolean eligible = message.getMessageStat() != 0 && !MessageTypes.isPlayable(message.getType())
                    && MessageTypes.isSentType(message.getType()) && !DateFormatter.isMoreThan15MinApart(now, timestamp);
            if (!eligible) {
                return false;
            }
        }
        return true;
    }

    public static Drawable statusDrawable(Context context, int stat) {
        Drawable icon = context.getResources().getDrawable(statusIconRes(stat));
        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        icon.mutate();
        // Stat 3 keeps the icon's own colors; every other stat is tinted with the description
        // color.
        if (stat != 3) {
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(icon, context.getResources().getColor(R.color.colorTextDesc));
        }
        return icon;
    }

    public static boolean anyPlayable(List<Message> messages) {
        boolean playable;
        for (Message message : messages) {
            playable = MessageTypes.isPlayable(message.getType());
            if (playable) {
                return true;
            }
        }
        return false;
    }

    public static boolean allVoice(List<Message> messages) {
        boolean voice = false;
        for (Message message : messages) {
            if (MessageTypes.isVoiceType(message.getType())) {
                voice = true;
            } else {
                return false;
            }
        }
        return voice;
    }

    public static boolean allSentOrDelivered(List<Message> messages) {
        boolean sentOrDelivered = false;
        for (Message message : messages) {
            // Upload stat 0 or 2 counts; any other value, such as 1, fails the whole list.
            if (message.getUploadStat() == 2 || message.getUploadStat() == 0) {
                sentOrDelivered = true;
            } else {
                return false;
            }
        }
        return sentOrDelivered;
    }

    /**
     * Each message must be both stored and of text type. An empty list gives false.
     */
    public static boolean allFlagged(List<Message> messages) {
        boolean flagged = false;
        for (Message message : messages) {
            if (message.isStored() && message.isTextType()) {
                flagged = true;
            } else {
                return false;
            }
        }
        return flagged;
    }

    public static boolean anyNonText(List<Message> messages) {
        boolean nonText;
        for (Message message : messages) {
            nonText = !MessageTypes.isTextType(message.getType());
            if (nonText) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stat 1 and any unknown value fall through to the plain check icon.
     */
    public static int statusIconRes(int stat) {
        int resId;

        switch (stat) {
            case 0:
                resId = R.drawable.ic_watch_later_green;
                break;
            case 2:
                resId = R.drawable.ic_done_all;
                break;
            case 3:
                resId = R.drawable.ic_check_read;
                break;
            default:
                resId = R.drawable.ic_check;
                break;
        }

        return resId;
    }

    public static int playPauseIconRes(boolean playing) {
        int resId;
        if (playing) {
            resId = R.drawable.ic_pause;
        } else {
            resId = R.drawable.ic_play_arrow;
        }
        return resId;
    }

    public static int micIconRes(boolean seen) {
        int resId;
        if (seen) {
            resId = R.drawable.ic_mic_read_with_stroke;
        } else {
            resId = R.drawable.ic_mic_sent_with_stroke;
        }
        return resId;
    }

    public static boolean isSelectedInList(Message message, List<Message> selected) {
        boolean isSelected;
        // A message that is not stored never counts as selected. Otherwise the list's contains
        // decides, so Message equality settles membership.
        if (selected.isEmpty() || !message.isStored()) {
            isSelected = false;
        } else {
            isSelected = selected.contains(message);
        }
        return isSelected;
    }

    public static boolean allSentWithoutMedia(List<Message> messages) {
        return allSentOrDelivered(messages) && !anyPlayable(messages);
    }

    public static boolean singleVoice(List<Message> messages) {
        // True only for exactly one voice message whose upload stat is 0 or 2.
        return messages.size() == 1 && allVoice(messages) && allSentOrDelivered(messages);
    }
}
