// Stand-in for PrettyDialog's libs.mjn.prettydialog.PrettyDialog (not served): a dialog showing a
// title and a message (each in the colour resource given) above one full-width button per addButton
// call, drawn in its text and background colour resources; a tap calls that button's callback.
// Written from this app's callers.
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrettyDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttons;

    /**
     * Builds only the title, message and button rows; unlike the PrettyDialog library, which also
     * shows an icon above the title by default, this stub draws no icon.
     */
    public PrettyDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleView);
        content.addView(messageView);
        content.addView(buttons);
        setContentView(content);
    }

    public PrettyDialog setTitle(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setTitleColor(Integer colorRes) {
        titleView.setTextColor(getContext().getColor(colorRes));
        return this;
    }

    public PrettyDialog setMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessageColor(Integer colorRes) {
        messageView.setTextColor(getContext().getColor(colorRes));
        return this;
    }

    public PrettyDialog addButton(String text, Integer textColorRes, Integer backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(getContext().getColor(textColorRes));
        button.setBackgroundColor(getContext().getColor(backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClick();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        buttons.addView(button, lp);
        return this;
    }
}
