/*
 * Builds and shows a delete-confirmation alert whose content is decided only when show() runs,
 * from the constructor flags and whatever title and listeners were set beforehand. With
 * showAllOptions the dialog is a three-item list reported through OptionListener; otherwise it has
 * a positive button reported through ForMeListener and a plain cancel button. In both modes an
 * optional checkbox adds a second answer, passed along as deleteFromPhone.
 */
package app.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obrador.masolo.R;

public class DeleteMessagesDialog extends AlertDialog.Builder {
    private Context context;
    private boolean showCheckbox;

    private ForMeListener forMeListener;

    /**
     * Assigned only in show() when showCheckbox is true, so it stays null otherwise and the click
     * handlers fall back to false.
     */
    private AppCompatCheckBox deleteCheckBox;

    private boolean showAllOptions = false;

    private String customTitle = null;

    private OptionListener optionListener;


    public DeleteMessagesDialog(Context context, boolean showCheckbox) {
        super(context);
        this.context = context;
        this.showCheckbox = showCheckbox;
    }

    public DeleteMessagesDialog(Context context, boolean showCheckbox, boolean showAllOptions) {
        super(context);
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.showAllOptions = showAllOptions;
    }

    @Override
    public AlertDialog show() {
        // The custom view is attached before the title and items, and the checkbox is made visible
        // here whatever its layout sets.
        if (showCheckbox) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_delete_dialog, null);
            deleteCheckBox = view.findViewById(R.id.chb_delete_from_phone);
            setView(view);
            deleteCheckBox.setVisibility(View.VISIBLE);
        }

        Resources resources = context.getResources();

        // A null customTitle, the default, selects the string resource title.
        if (customTitle == null) {
            setTitle(R.string.delete_messages_confirmation);
        } else {
            setTitle(customTitle);
        }

        if (showAllOptions) {
            // The item order fixes the which index the listener receives: 0 is delete for me, 1 is
            // cancel and 2 is delete for everyone, so picking cancel still calls the listener,
            // with 1.
            setItems(new CharSequence[]{
                            resources.getString(R.string.delete_for_me),
                            resources.getString(R.string.cancel).toUpperCase(),
                            resources.getString(R.string.delete_for_everyone)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (optionListener != null) {
                                if (deleteCheckBox != null)
                                    optionListener.onOptionSelected(which, deleteCheckBox.isChecked());
                                else
                                    optionListener.onOptionSelected(which, false);
                            }
                        }
                    });
        } else {
            setPositiveButton(R.string.delete_for_me, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (showCheckbox)
                        forMeListener.onForMeSelected(deleteCheckBox.isChecked());
                    else
                        forMeListener.onForMeSelected(false);
                }
            });

            // A null listener here just closes the dialog, so cancelling never reaches
            // ForMeListener.
            setNegativeButton(resources.getString(R.string.cancel).toUpperCase(), null);
        }


        return super.show();
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setForMeListener(ForMeListener forMeListener) {
        this.forMeListener = forMeListener;
    }

    public interface ForMeListener {
        void onForMeSelected(boolean deleteFromPhone);
    }

    public interface OptionListener {
        void onOptionSelected(int which, boolean deleteFromPhone);
    }
}
