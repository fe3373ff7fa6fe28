/*
 * Shows the accounts that can be credited, one per row, with the number masked in one label, the
 * full number in a second label, a radio button, and a logo chosen by number prefix. The full
 * items and filteredItems lists and selectedPosition hold all state. getFilter narrows
 * filteredItems, binding reads it, and a tap marks one row, redraws the list and passes that
 * account to the CreditAccountListener.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import models.BankAccount;

public class CreditAccountAdapter extends RecyclerView.Adapter<CreditAccountAdapter.CreditAccountHolder> implements Filterable {
    /**
     * Index of the checked row within filteredItems; -1 means no selection.
     */
    public int selectedPosition = -1;
    private Context context;
    private List<BankAccount> items;
    private List<BankAccount> filteredItems;
    private CreditAccountListener listener;

    public CreditAccountAdapter(Context context, List<BankAccount> items, CreditAccountListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Both fields point at the caller's list until a filter result is published.
        this.filteredItems = items;
    }

    @Override
    public CreditAccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each row is inflated from its own item layout without attaching it to the parent, as
        // RecyclerView expects.
        View view = inflater.inflate(R.layout.user_item_comptecreditedb, parent, false);
        return new CreditAccountHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditAccountHolder holder, final int position) {
        // The position refers to the filtered list currently on screen.
        final BankAccount item = filteredItems.get(position);
        // Same mask as the card list: first four digits, stars, then digits 8 to 10; shorter
        // numbers keep only the parts they have.
        String number = item.getNumber();
        // The masked text goes into the view named bankNameView; for "2438123" (seven digits) the
        // result is "2438* * * * *", since digits from index 8 exist only for numbers longer than
        // eight.
        holder.bankNameView.setText( number.substring(0, Math.min(4, number.length())).concat("* * * * *") + (number.length() > 8 ? number.substring(8, Math.min(11, number.length())) : ""));
        // The unmasked number is shown in the second label.
        holder.bankNamesView.setText(item.getNumber());
        // Setting the check on every bind clears stale checks on recycled rows.
        holder.checkView.setChecked(position == selectedPosition);
        // Generic logo first; a matching prefix below loads over it into the same view.
        Glide.with(context).load(R.drawable.visa).into(holder.thumbnailView);
        // mobile money operators are recognised by the number prefix
        if (item.getNumber().startsWith("24384")  || item.getNumber().startsWith("24385") || item.getNumber().startsWith("24380")   || item.getNumber().startsWith("24389")  ) {
            // Each prefix is five distinct characters, so no number matches two branches.
            Glide.with(context).load(R.drawable.orangemoney3).into(holder.thumbnailView);
        }
        if (item.getNumber().startsWith("24381") || item.getNumber().startsWith("24382") ) {
            Glide.with(context).load(R.drawable.mpesalogo).into(holder.thumbnailView);
        }
        if (item.getNumber().startsWith("24397") || item.getNumber().startsWith("24399")  || item.getNumber().startsWith("24398") ) {
            Glide.with(context).load(R.drawable.airtelmon).into(holder.thumbnailView);
        }
        if (item.getNumber().startsWith("24390")    ) {
            Glide.with(context).load(R.drawable.africell).into(holder.thumbnailView);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filtering runs on a worker thread and reads only items.
                String charString = charSequence.toString();
                List<BankAccount> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<BankAccount> filteredList = new ArrayList<>();
                    for (BankAccount row : items) {

                        // The name test lowercases both sides; the number test uses the query
                        // unchanged.
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getNumber().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The new list is swapped in on the UI thread.
                filteredItems = (ArrayList<BankAccount>) results.values;
                // The selection is cleared because its index belonged to the previous list.
                selectedPosition = -1;
                notifyDataSetChanged();
            }
        };


    }
    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * An inner class, giving its click handler access to the adapter's fields.
     */
    public   class CreditAccountHolder extends RecyclerView.ViewHolder {


        public TextView bankNameView,bankNamesView;
        public RadioButton checkView;

        private CircleImageView thumbnailView;
        public CreditAccountHolder(View itemView) {
            super(itemView);

            bankNameView = (TextView) itemView.findViewById(R.id.nameBank);
            bankNamesView = (TextView) itemView.findViewById(R.id.nameBanks);
            thumbnailView = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            // Found by the checkx id, as in the bank list layout.
            checkView =  (RadioButton) itemView.findViewById(R.id.checkx);

            View.OnClickListener listen =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() returns -1 during a layout change; the tap is ignored then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    selectedPosition =getAdapterPosition();
                    // Rebinding every row leaves only the new selection checked.
                    notifyItemRangeChanged(0, filteredItems.size());
                    // The account is taken from filteredItems at the tapped position.
                    listener.onCreditAccountSelected(filteredItems.get(getAdapterPosition()));
                }
            };
            itemView.setOnClickListener(listen);
              // Tapping the radio button directly goes through the same handler.
              checkView.setOnClickListener(listen);
        }

    }


    /**
     * Receives the account on the tapped row.
     */
    public  interface CreditAccountListener {
        void onCreditAccountSelected(BankAccount bankAccount);
    }
}
