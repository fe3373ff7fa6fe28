// Stand-in for SuperNova-Emoji's hani.momanii.supernova_emoji_library.Helper.EmojiconEditText (not
// served): a plain EditText; emoji are kept as the Unicode characters the system font draws.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
