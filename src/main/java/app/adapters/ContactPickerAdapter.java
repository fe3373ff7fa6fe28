package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Token;

import java.util.List;

/**
 * Expandable list: each contact is a group and its phone numbers are child rows.
 */
public class ContactPickerAdapter extends ei.a_2<ContactPickerAdapter.ContactViewHolder, ContactPickerAdapter.PhoneNumberViewHolder> {

    public ContactPickerAdapter(List<? extends gi.a_2> groups) {
        super(groups);
    }

    @Override
    public PhoneNumberViewHolder u(ViewGroup parent, int childViewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_phone_number, parent, false);
        PhoneNumberViewHolder viewHolder = new PhoneNumberViewHolder(view);
        return viewHolder;
    }

    @Override
    public ContactViewHolder q(ViewGroup parent, int groupViewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_contact_picker, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public void o(ContactViewHolder viewHolder, int groupPosition, ki.a_2 contentItem) {
        viewHolder.bind(contentItem);
    }

    @Override
    public void s(
            PhoneNumberViewHolder viewHolder,
            int groupPosition,
            gi.a_2 tokens,
            int childPosition) {
        // Children are cast to Token; groups must hold Token items or this throws
        // ClassCastException.
        viewHolder.setNumber(((Token) tokens.b().get(childPosition)).getValue());
    }

    /**
     * Expands all groups.
     */
    public void expandSections() {
        // Expands groups in ascending order, so offsets for earlier groups already include their
        // expanded children.
        int groupCount = a.b.length;
        for (int i = 0; i < groupCount; ++i) {
            r(getPositionOffset(i));
        }
    }

    /**
     * Flat position of a group header, the sum of the sizes of the groups before it. Example: if
     * group 0 is expanded with 2 numbers, group 1 starts at 3.
     */
    private int getPositionOffset(int groupIndex) {
        int offset = 0;
        for (int i = 0; i < groupIndex; i++) {
            offset += getSectionSize(i);
        }
        return offset;
    }

    private int getSectionSize(int groupIndex) {
        ki.b_2 collapsibleGroup =
                a;
        if (collapsibleGroup.b[groupIndex]) {
            // An expanded group takes its child count plus one row for its header; a collapsed
            // group takes only the header.
            return collapsibleGroup.a.get(groupIndex).a() + 1;
        } else {
            return 1;
        }
    }

    class ContactViewHolder extends li.b_2 {
        private TextView nameText;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_contact_name_pick);
        }

        public void bind(ki.a_2 contentItem) {
            nameText.setText(contentItem.c());
        }
    }

    class PhoneNumberViewHolder extends hi.a_2 {

        private CheckedTextView numberText;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.check_text_view_number);
        }

        /**
         * The CheckedTextView serves as the checkable view for child selection.
         */
        @Override
        public Checkable b() {
            return numberText;
        }

        public void setNumber(String number) {
            numberText.setText(number);
        }
    }
}
