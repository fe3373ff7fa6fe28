/*
 * Shows transactions as rows with a shortened name, an amount with a currency symbol, a date and a
 * radio button. onBindViewHolder derives the name and symbol from each transaction, getFilter
 * narrows filteredItems by name or number, and a tap marks one row, redraws all rows and gives
 * that transaction to the TransactionListener. selectedPosition plus the full items and
 * filteredItems lists form all the shared state.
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

import org.fabiomsr.moneytextview.MoneyTextView;

import app.action.AppUtils;
import app.model.Transaction;

public class TransactionAdapter  extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> implements Filterable{
    /**
     * Index of the checked row in filteredItems; -1 means none, and each filter publish resets it.
     */
    public int selectedPosition = -1;
    private Context context;
    private List<Transaction> items;
    private List<Transaction> filteredItems;
    private TransactionListener listener;
    public TransactionAdapter(Context context, List<Transaction> items, TransactionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Both lists share the caller's reference until a filter is applied.
        this.filteredItems=items;
    }

    @Override
    public TransactionAdapter.TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.user_row_itemdetailsdon, parent, false);

        return new TransactionAdapter.TransactionHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionAdapter.TransactionHolder holder, final int position) {
        // Positions index the filtered list shown on screen.
        final Transaction item = filteredItems.get(position);
        // Stays empty if the name cannot be split and trimmed below.
        String name="";
        try{
            // only the part before the first '-' is shown
            String first = item.getName();
            // The hyphen is escaped because split takes a regex; "Ana-Pay-01" gives tokens[0] =
            // "Ana", and a name with no hyphen gives the whole name as tokens[0], which is then
            // passed to AppUtils.removeLastChar.
            String[] tokens = first.split("\\-");
            name = AppUtils.removeLastChar(tokens[0]);
        }catch (Exception e){

            // Any failure here leaves the row with an empty name instead of stopping the bind.
            e.printStackTrace();
        }
        holder.nameView.setText(name);
        // The number labels are blanked on each bind so recycled rows show no old text.
        holder.numberCacheView.setText("");
        holder.amountView.setAmount( AppUtils.toFloat( item.getAmount()));
        // "$" is the default, so any currency code other than the three tested keeps it.
        String dol="$";

        // The checks are independent; for "CDF" only the second matches and the symbol becomes
        // "Fc".
        if(item.getCurrency().equals("USD")){
            dol="$";
        }
        if(item.getCurrency().equals("CDF")){
            dol="Fc";
        }
        if(item.getCurrency().equals("CAD")){
            dol="$CA";
        }

        // The symbol is applied separately from the amount set above.
        holder.amountView.setSymbol(dol);
        holder.dateView.setText(item.getDate());
        holder.numberView.setText("");
        // Set on every bind so only the row at selectedPosition appears checked.
        holder.checkView.setChecked( position == selectedPosition);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread; an empty query yields the full items list.
                String charString = charSequence.toString();
                List<Transaction> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<Transaction> filteredList = new ArrayList<>();
                    for (Transaction row : items) {

                        // The name is compared ignoring case; the number must contain the query as
                        // typed.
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
                // The filtered list replaces the shown one on the UI thread.
                filteredItems = (ArrayList<Transaction>) results.values;
                // The selection is cleared because it indexed the previous list.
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
     * An inner class so the click handler can update selectedPosition and read filteredItems.
     */
    public   class TransactionHolder extends RecyclerView.ViewHolder {


        public TextView nameView,numberView , numberCacheView,dateView,cardView,bankNameView;
        public MoneyTextView  amountView;
        public RadioButton checkView;

        private CircleImageView thumbnailView;
        public TransactionHolder(View itemView) {
            super(itemView);
            nameView= (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.numero);
            numberCacheView = (TextView) itemView.findViewById(R.id.numerocache);
            cardView = (TextView) itemView.findViewById(R.id.card);
            bankNameView = (TextView) itemView.findViewById(R.id.nameBank);
            dateView = (TextView) itemView.findViewById(R.id.date);
            thumbnailView = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            checkView =  (RadioButton) itemView.findViewById(R.id.check);
            // The amount view is a MoneyTextView that takes its amount and symbol separately.
            amountView =  (MoneyTextView) itemView.findViewById(R.id.montants);

            View.OnClickListener listen =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read once and reused for the check, the selection and the
                    // lookup.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Saved before rebinding so the redraw marks the new row as checked.
                    selectedPosition = pos;
                    // Every row is redrawn so the previously checked radio button clears.
                    notifyItemRangeChanged(0, filteredItems.size());
                    // getAdapterPosition() returns NO_POSITION (-1) during a pending layout
                    // change, so such taps are ignored above.
                    listener.onTransactionSelected(filteredItems.get(pos));
                }
            };
            // Only the row view receives the handler in this adapter.
            itemView.setOnClickListener(listen);
        }

    }


    /**
     * Receives the transaction on the tapped row.
     */
    public  interface TransactionListener {
        void onTransactionSelected(Transaction transaction);
    }
}
