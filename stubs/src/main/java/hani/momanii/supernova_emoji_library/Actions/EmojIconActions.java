// Stand-in for SuperNova-Emoji's hani.momanii.supernova_emoji_library.Actions.EmojIconActions (not
// served): ShowEmojIcon makes the emoji button open and close a popup grid of emoji (the Unicode
// emoticons block) at the bottom of the root view; a tapped emoji is typed into the edit text at the
// cursor. closeEmojIcon closes the popup. Written from this app's callers.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final int backgroundColor;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton,
                           String iconPressedColor, String tabsColor, String backgroundColor) {
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        this.backgroundColor = Color.parseColor(backgroundColor);
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    closeEmojIcon();
                } else {
                    openPopup();
                }
            }
        });
    }

    public void closeEmojIcon() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    private void openPopup() {
        final List<String> emoji = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            emoji.add(new String(Character.toChars(cp)));
        }
        // Views are made with the root view's (activity) context: the app passes the application one.
        Context viewContext = rootView.getContext();
        GridView grid = new GridView(viewContext);
        grid.setNumColumns(8);
        grid.setBackgroundColor(backgroundColor);
        grid.setAdapter(new ArrayAdapter<>(viewContext, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Editable text = editText.getText();
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                text.replace(Math.min(start, end), Math.max(start, end), emoji.get(position));
            }
        });
        int height = (int) (250 * viewContext.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
