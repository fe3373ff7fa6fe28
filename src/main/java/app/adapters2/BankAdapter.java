/*
 * Shows a list of bank and mobile money accounts, each row with a radio button for single
 * selection and a logo chosen from the account number's prefix. The shared state is
 * selectedPosition plus a pair of lists: the full items and the filteredItems on screen.
 * onBindViewHolder draws a row from filteredItems, and getFilter narrows that list by name or
 * number. A tap stores the row's position, redraws every row so only one radio stays checked, and
 * passes the tapped account to the BankListener.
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
import com.obrador.masolo.additions.AddWalletBalanceActivityRetrait;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import models.BankAccount;

public class BankAdapter  extends RecyclerView.Adapter<BankAdapter.BankHolder> implements Filterable{
    /**
     * Index into filteredItems of the checked row, or -1 when none is checked; a tap sets it and
     * each published filter result clears it.
     */
    public int selectedPosition = -1;
    private Context context;
    private List<BankAccount> items;
    /**
     * The list on screen; it starts as the same reference as items, so the caller's list shows
     * through until a filter result replaces it.
     */
    private List<BankAccount> filteredItems;
    private BankListener listener;
    /**
     * The listener parameter is typed as the withdrawal activity but stored in a BankListener
     * field, so that activity must implement BankListener for this to compile.
     */
    public BankAdapter(Context context, List<BankAccount> items, AddWalletBalanceActivityRetrait listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems=items;
    }

    @Override
    public BankAdapter.BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.user_row_itembank, parent, false);

        return new BankAdapter.BankHolder(view);
    }

    @Override
    public void onBindViewHolder(BankAdapter.BankHolder holder, final int position) {
        // Positions always index the filtered list, not the full one.
        final BankAccount item = filteredItems.get(position);
        holder.bankNameView.setText( item.getName());
        holder.bankAccountView.setText(item.getNumber());
        // Recycled holders are re-checked on every bind, which is what unchecks the old row after
        // a selection change.
        holder.checkView.setChecked( position == selectedPosition);
        // The generic image is loaded first; a later load into the same view replaces it. The
        // prefixes are all five characters and distinct, so at most one branch below matches, and
        // unmatched numbers keep the generic image.
        Glide.with(context).load(R.drawable.visa).into(holder.thumbnailView);
        // mobile money operators are recognised by the number prefix
        if(item.getNumber().startsWith("24384") || item.getNumber().startsWith("24385") || item.getNumber().startsWith("24380") || item.getNumber().startsWith("24389")){
            Glide.with(context).load(R.drawable.orangemoney3).into(holder.thumbnailView);

        }
        if(item.getNumber().startsWith("24381") || item.getNumber().startsWith("24382") ){
            Glide.with(context).load(R.drawable.mpesalogo).into(holder.thumbnailView);

        }
        if(item.getNumber().startsWith("24397") || item.getNumber().startsWith("24399")  || item.getNumber().startsWith("24398") ){
            Glide.with(context).load(R.drawable.airtelmon).into(holder.thumbnailView);

        }
        if(item.getNumber().startsWith("24390")    ){
            Glide.with(context).load(R.drawable.africell).into(holder.thumbnailView);

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread; it only reads items and builds a new list.
                String charString = charSequence.toString();
                List<BankAccount> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<BankAccount> filteredList = new ArrayList<>();
                    for (BankAccount row : items) {

                        // The name match ignores case, but the number is matched against the raw
                        // query; "ma" matches a name "Maria", and "812" matches any number
                        // containing 812.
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
                // Runs on the UI thread and swaps in the list built by performFiltering.
                filteredItems = (ArrayList<BankAccount>) results.values;
                // The old index pointed into the previous list, so the selection is dropped rather
                // than moved to a different account.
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
     * A non-static inner class, so its click handler can read and write the adapter's
     * selectedPosition and filteredItems.
     */
    public   class BankHolder extends RecyclerView.ViewHolder {


        public TextView bankNameView,bankAccountView;
        public RadioButton checkView;

        private CircleImageView thumbnailView;
        public BankHolder(View itemView) {
            super(itemView);

            bankNameView = (TextView) itemView.findViewById(R.id.bankname);
            bankAccountView = (TextView) itemView.findViewById(R.id.bankaccount);
            thumbnailView = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            checkView =  (RadioButton) itemView.findViewById(R.id.checkx);

            View.OnClickListener listen =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition() can be -1 during a pending layout change, so the
                    // click is ignored then.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = position;
                    // Every visible row is rebound so the previously checked radio button clears.
                    notifyItemRangeChanged(0, filteredItems.size());
                    listener.onBankSelected(filteredItems.get(position));
                }
            };
            itemView.setOnClickListener(listen);
              // The same handler on the radio button makes a tap on the button itself select the
              // row as well.
              checkView.setOnClickListener(listen);
        }

    }


    public  interface BankListener {
        void onBankSelected(BankAccount bankAccount);
    }
}
