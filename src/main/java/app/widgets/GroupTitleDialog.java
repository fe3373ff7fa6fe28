/*
 * Shows an alert with a text field for a group title, prefilled with the constructor's value and
 * with a live counter of remaining characters. Title, hint and listener are read when show()
 * builds the view, so setters must run first; OK hands the trimmed text to the listener and cancel
 * just closes.
 */
package app.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrador.masolo.R;

public class GroupTitleDialog extends AlertDialog.Builder {
    private Context context;
    private EditText titleInput;
    private TextView lengthCounter;

    private String initialTitle;
    private String hint;

    private String customTitle;

    private TitleListener listener;

    public GroupTitleDialog(Context context, String initialTitle) {
        super(context);
        this.context = context;
        this.initialTitle = initialTitle;
    }

    @Override
    public AlertDialog show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_group_title, null);
        titleInput = view.findViewById(R.id.et_group_title);
        lengthCounter = view.findViewById(R.id.tv_et_length);
        // Text is set before the watcher is added, so the counter only updates on later edits.
        titleInput.setText(initialTitle);

        if (hint != null) {
            titleInput.setHint(hint);
        }

        setView(view);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts down from 25 on the raw text, spaces included: typing "Team" leaves 21,
                // even though the listener later receives trimmed text.
                lengthCounter.setText(String.valueOf(25 - editable.toString().length()));
            }
        });

        if (customTitle == null) {
            setTitle(R.string.group_title);
        } else {
            setTitle(customTitle);
        }

        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               // Trimming drops leading and trailing whitespace, so an all-space entry arrives as
               // an empty string.
               listener.onTitleEntered(titleInput.getText().toString().trim());
            }
        });
        setNegativeButton(R.string.cancel, null);


        return super.show();
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    public interface TitleListener {
        void onTitleEntered(String title);
    }
}
