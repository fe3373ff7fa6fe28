/*
 * Lists accounts as card-style rows, each showing the owner name, the full number, a masked copy
 * of the number, and an operator label and logo picked from the number prefix. Binding, filtering
 * and selection work the same way as in the other account lists. onBindViewHolder reads
 * filteredItems, getFilter replaces that list, and a tap records selectedPosition, redraws all
 * rows and hands the account to the CardListener.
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

public class CardAdapter  extends RecyclerView.Adapter<CardAdapter.CardHolder> implements Filterable{
    /**
     * Index into filteredItems of the checked row; -1 means none, and each filter publish resets
     * it to that.
     */
    public int selectedPosition = -1;
    private Context context;
    private List<BankAccount> items;
    private List<BankAccount> filteredItems;
    private CardListener listener;
    /**
     * items and filteredItems start as the same list reference until a filter result is published.
     */
    public CardAdapter(Context context, List<BankAccount> items, CardListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems=items;
    }

    @Override
    public CardAdapter.CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.user_row_item2, parent, false);

        return new CardAdapter.CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardAdapter.CardHolder holder, final int position) {
        final BankAccount item = filteredItems.get(position);
        holder.nameView.setText(item.getName());
        // numberCacheView gets the unmasked number, while numberView below gets the masked form.
        holder.numberCacheView.setText(item.getNumber());
        // Masks the number as the first four digits, a fixed star run, then digits 8 to 10, e.g.
        // "24381234567" gives "2438* * * * *456". Shorter numbers keep only the parts they have.
        String number = item.getNumber();
        // Math.min keeps the substrings in range; with nine digits, "243812345" gives "2438* * * *
        // *5", and with eight or fewer only the first four digits and the stars remain.
        holder.numberView.setText(number.substring(0,Math.min(4, number.length())).concat("* * * * *")+(number.length() > 8 ? number.substring(8,Math.min(11, number.length())) : ""));
        // The check state is set on every bind so recycled rows do not keep an old check.
        holder.checkView.setChecked( position == selectedPosition);
        // The generic card image and empty labels are set first and are replaced below when a prefix matches.
        Glide.with(context).load(R.drawable.visa).into(holder.thumbnailView);
        // Holders are recycled, so without these resets a row with no matching prefix would show
        // the label left by a mobile money row bound earlier.
        holder.cardView.setText("");
        holder.bankNameView.setText("");
        holder.dateView.setText("");
        // mobile money operators are recognised by the number prefix
        if(item.getNumber().startsWith("24384") || item.getNumber().startsWith("24385") || item.getNumber().startsWith("24380") || item.getNumber().startsWith("24389")){
            // The prefixes are distinct and each is five characters, so at most one of these
            // branches runs per row.
            Glide.with(context).load(R.drawable.orangemoney3).into(holder.thumbnailView);
            // Card and bank labels and the date are filled in these branches.
            holder.cardView.setText("Orange Money");
            holder.bankNameView.setText("Mobile Money");
            // The date is cleared again in each branch, so a matched row always shows an empty
            // date.
            holder.dateView.setText("");
        }
        if(item.getNumber().startsWith("24381") || item.getNumber().startsWith("24382") ){
            Glide.with(context).load(R.drawable.mpesalogo).into(holder.thumbnailView);
            holder.cardView.setText("Mpesa");
            holder.bankNameView.setText("Mobile Money");
            holder.dateView.setText("");
        }
        if(item.getNumber().startsWith("24397") || item.getNumber().startsWith("24399") || item.getNumber().startsWith("24398") ){
            Glide.with(context).load(R.drawable.airtelmon).into(holder.thumbnailView);
            holder.cardView.setText("Airtel Money");
            holder.bankNameView.setText("Mobile Money");
            holder.dateView.setText("");
        }
        if(item.getNumber().startsWith("24390")  ){
            Glide.with(context).load(R.drawable.africell).into(holder.thumbnailView);
            holder.cardView.setText("Afri Money");
            holder.bankNameView.setText("Mobile Money");
            holder.dateView.setText("");
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread; an empty query returns the full items list itself.
                String charString = charSequence.toString();
                List<BankAccount> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<BankAccount> filteredList = new ArrayList<>();
                    for (BankAccount row : items) {

                        // The name comparison ignores case; the number must contain the query
                        // exactly as typed.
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
                // Runs on the UI thread; the new list replaces the one on screen.
                filteredItems = (List<BankAccount>) results.values;
                // Positions from the old list no longer apply, so no row stays checked.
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
     * An inner class so the click handler can update the adapter's selection and read its filtered
     * list.
     */
    public   class CardHolder extends RecyclerView.ViewHolder {


        public TextView nameView,numberView , numberCacheView,dateView,cardView,bankNameView;
        public RadioButton checkView;

        private CircleImageView thumbnailView;
        public CardHolder(View itemView) {
            super(itemView);
            nameView= (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.numero);
            numberCacheView = (TextView) itemView.findViewById(R.id.numerocache);
            cardView = (TextView) itemView.findViewById(R.id.card);
            bankNameView = (TextView) itemView.findViewById(R.id.nameBank);
            dateView = (TextView) itemView.findViewById(R.id.date);
            thumbnailView = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            // This layout's radio button uses the id check, while the other lists use checkx.
            checkView =  (RadioButton) itemView.findViewById(R.id.check);

            View.OnClickListener listen =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be -1 while a layout change is pending; the tap is
                    // ignored then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The tap is stored as the single selected index.
                    selectedPosition =getAdapterPosition();
                    // All rows are rebound so only the tapped row's radio button shows as checked.
                    notifyItemRangeChanged(0, filteredItems.size());
                    // The account comes from filteredItems, matching the position the user saw.
                    listener.onCardSelected(filteredItems.get(getAdapterPosition()));
                }
            };
            // Only the row view gets the handler in this adapter.
            itemView.setOnClickListener(listen);
        }

    }


    /**
     * Gets the account from the row the user tapped.
     */
    public  interface CardListener {
        void onCardSelected(BankAccount card);
    }
}
