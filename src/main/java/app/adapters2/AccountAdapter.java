/*
 * Lists accounts in a RecyclerView with single-choice selection and a search filter. Each row
 * shows the phone, a contribution line built from amount, currency and day interval, a reformatted
 * date, and a radio button. The radio button is checked only on the row whose position equals
 * selectedPosition. A tap on a row stores its position, re-binds every row so the old check
 * clears, then passes the account to OnAccountClickListener. getFilter swaps filteredItems, which
 * binding, clicks and getItemCount all read, and resets the selection because old positions no
 * longer match.
 */
package app.adapters2;

import android.content.Context;
import android.util.Log;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Account;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> implements Filterable  {
    /**
     * Position within filteredItems, not items; NO_POSITION means no radio button is checked.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public String tag = AccountAdapter.class.getName();
    private Context context;
    private List<Account> items;
    /**
     * Starts as the very list passed in; the filter replaces it with a new list or, for an empty
     * query, with items itself.
     */
    private List<Account> filteredItems;
    private AccountAdapter.OnAccountClickListener listener;


    /**
     * Called after a row tap, once the selection has already moved to that row.
     */
    public interface OnAccountClickListener {
        void onItemSelected( Account clickedAccount);
    }
    public AccountAdapter(Context context, List<Account> items,AccountAdapter.OnAccountClickListener listener ) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems = items;
    }
    @Override
    public AccountAdapter.AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.likelemba_row_item, parent, false);
        return new AccountAdapter.AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountAdapter.AccountViewHolder holder, int position) {
        Account account = filteredItems.get(position);
        holder.phoneView.setText(account.getPhone());
        // Example: amount 500, currency USD and days 7 give "Cotise 500 USD" and then "Chaque 7
        // jours" on a second line.
        holder.secondPhoneView.setText("Cotise "+account.getAmount()+" "+account.getCurrency()+" \nChaque "+account.getDays()+" jours");
        String date = account.getDate();
        // The date is read as yyyy-MM-dd, then the same formatter switches pattern and writes day,
        // short month name and year in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(date);
            sdf.applyPattern("dd MMM, yyyy");
            String newDateString = sdf.format(d);
            Log.e(tag,"daattt newDateString "+newDateString);
            holder.dateView.setText(newDateString);
        } catch(ParseException pe) {
            pe.printStackTrace();
            Log.e(tag,"ParseException  "+pe.getMessage());
            holder.dateView.setText(date);
        }
        // Set on every bind, true or false, because a recycled holder keeps the checked state of
        // the row it showed before.
        holder.checkView.setChecked(position == selectedPosition);

        Log.d(tag,"ACCCCCCCOUNNNN "+account.getDate()+" -- "+account.getCardNumber()+" -- "+account.getName());
    }

    /**
     * Inner, non-static class so its click listener can write the adapter's selectedPosition and
     * read filteredItems and listener.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder{

        public TextView nameView,phoneView,secondPhoneView,bankView,cardView,dateView;
        private CircleImageView thumbnailView;

        public RadioButton checkView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            nameView    = itemView.findViewById(R.id.name);
            phoneView   = itemView.findViewById(R.id.phone);
            secondPhoneView   = itemView.findViewById(R.id.phone1);
            cardView   = itemView.findViewById(R.id.card);
            bankView   = itemView.findViewById(R.id.nameBank);
            dateView   = itemView.findViewById(R.id.date);
            thumbnailView   = itemView.findViewById(R.id.thumbnail);
            checkView   = itemView.findViewById(R.id.check);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so it matches the row currently shown in filteredItems
                    // even after recycling.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition  = position;
                    // Re-binds all rows so onBindViewHolder clears the previously checked radio
                    // button.
                    notifyItemRangeChanged(0, filteredItems.size());
                    listener.onItemSelected(filteredItems.get(position));
                }
            };
            itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchString = charSequence.toString();

                List<Account> result;
                // An empty query restores the full list itself, not a copy.
                if (searchString.isEmpty()) {
                    result = items;
                } else {

                    List<Account> filteredList = new ArrayList<>();
                    for (Account row : items) {
                        // The name matches case-insensitively; the phone matches the raw query, so
                        // letter case counts there.
                        if (row.getName().toLowerCase().contains(searchString.toLowerCase()) ||
                                row.getPhone().contains(charSequence)) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<Account>) filterResults.values;
                // Cleared because the old position may point to a different account, or past the
                // end, in the new list.
                selectedPosition = RecyclerView.NO_POSITION;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

}
