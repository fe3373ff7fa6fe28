/*
 * Shows contacts as expandable groups whose checkable children are phone numbers. The library
 * calls the create methods to inflate either a contact header row or a number row, and the bind
 * methods then fill them: a header from the group title, a child from the value of the Token at
 * that child position. expandSections walks the groups in order and toggles each one by its flat
 * row position. getPositionOffset recomputes that position from the library's
 * expandedGroupIndexes, so rows added by earlier expansions are counted.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Token;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class ContactPickerAdapter extends CheckableChildRecyclerViewAdapter<ContactPickerAdapter.ContactViewHolder, ContactPickerAdapter.PhoneNumberViewHolder> {

    public ContactPickerAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public PhoneNumberViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int childViewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_phone_number, parent, false);
        PhoneNumberViewHolder viewHolder = new PhoneNumberViewHolder(view);
        return viewHolder;
    }

    @Override
    public ContactViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_contact_picker, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindGroupViewHolder(ContactViewHolder viewHolder, int groupPosition, ExpandableGroup contentItem) {
        viewHolder.bind(contentItem);
    }

    @Override
    public void onBindCheckChildViewHolder(
            PhoneNumberViewHolder viewHolder,
            int groupPosition,
            CheckedExpandableGroup tokens,
            int childPosition) {
        // Each group's items are expected to be Token objects, and any other item type fails this
        // cast. The Token value becomes the row text, while the checked state is handled by the
        // library through getCheckable.
        viewHolder.setNumber(((Token) tokens.getItems().get(childPosition)).getValue());
    }

    /**
     * Expands all groups.
     */
    public void expandSections() {
        // The count comes from expandedGroupIndexes, which holds one flag per group.
        int groupCount = expandableList.expandedGroupIndexes.length;
        for (int i = 0; i < groupCount; ++i) {
            // Offsets are recomputed on each pass, after the earlier toggles. For example, with
            // two collapsed groups of 2 and 3 numbers, group 0 is toggled at row 0 and then takes
            // 3 rows, so group 1 is toggled at row 3.
            toggleGroup(getPositionOffset(i));
        }
    }

    /**
     * Sums the rows taken by all groups before groupIndex, which gives the flat adapter position
     * of that group's header.
     */
    private int getPositionOffset(int groupIndex) {
        int offset = 0;
        for (int i = 0; i < groupIndex; i++) {
            offset += getSectionSize(i);
        }
        return offset;
    }

    /**
     * A collapsed group takes one row for its header, and an expanded one adds a row per child, so
     * 3 numbers take 4 rows.
     */
    private int getSectionSize(int groupIndex) {
        if (expandableList.expandedGroupIndexes[groupIndex]) {
            return expandableList.groups.get(groupIndex).getItemCount() + 1;
        } else {
            return 1;
        }
    }

    class ContactViewHolder extends GroupViewHolder {
        private TextView nameText;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_contact_name_pick);
        }

        public void bind(ExpandableGroup contentItem) {
            nameText.setText(contentItem.getTitle());
        }
    }

    class PhoneNumberViewHolder extends CheckableChildViewHolder {

        /**
         * The CheckedTextView both shows the number and serves as the Checkable that the library
         * toggles.
         */
        private CheckedTextView numberText;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.check_text_view_number);
        }

        @Override
        public Checkable getCheckable() {
            return numberText;
        }

        public void setNumber(String number) {
            numberText.setText(number);
        }
    }
}
