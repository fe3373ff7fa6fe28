// Stand-in for SuperNova-Emoji's hani.momanii.supernova_emoji_library.Helper.EmojiconTextView (not
// served): a plain TextView; emoji are shown as the Unicode characters the system font draws.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
