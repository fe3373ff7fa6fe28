/*
 * Shows pending withdrawals in a RecyclerView with a search filter and row selection. The adapter
 * keeps the full list in items and the visible list in filteredItems; both start as the same list,
 * and binding and the item count read filteredItems. getFilter builds a new visible list from
 * items off the main thread and swaps it in when results are published. A row click records
 * selectedPosition, refreshes the rows and hands the tapped item to the OnItemClickListener passed
 * to the constructor.
 */
package app.transactions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.ArrayList;
import java.util.List;

import app.model.PendingTransaction;

public class PendingWithdrawalAdapter extends RecyclerView.Adapter<PendingWithdrawalAdapter.WithdrawalViewHolder> implements Filterable  {

    // Pour stocker la position du bouton sélectionné
     public int selectedPosition = -1;

    private Context context;

    private List<PendingTransaction> items ;

    /**
     * Starts as the same list object as items. publishResults replaces it with a new list; no code
     * here edits it in place.
     */
    private List<PendingTransaction> filteredItems;

    private OnItemClickListener listener;

    public PendingWithdrawalAdapter(Context context, List<PendingTransaction> items, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems = items;
    }

    @NonNull
    @Override
    public WithdrawalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate le layout pour chaque élément de la liste
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_pendingretrait, parent, false);
        return new WithdrawalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawalViewHolder holder, int position) {
        // Lier les données aux vues
        PendingTransaction item = filteredItems.get(position);
        // The row shows the first and last name separated by two spaces, and the sender after the
        // tdea label. These are not the fields the filter searches.
        holder.nameText.setText(item.getFirstName() +"  "+ item.getLastName());
        holder.phoneText.setText(context.getResources().getString(R.string.tdea)+item.getSender());
        holder.amountText.setText(item.getAmount() +" "+item.getCurrency());
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Example: the query "ab" keeps an item whose getName() is "ABC", because names
                // are compared in lower case; the query "081" keeps an item whose getPhone()
                // contains "081" exactly.
                String query = charSequence.toString();
                List<PendingTransaction> resultList;
                if (query.isEmpty()) {
                    // An empty query restores the full items list object itself, not a copy.
                    resultList = items;
                    Log.e("Pending","EMPTY " + items);
                    Log.e("Pending","EMPTY " + items.size());
                } else {
                    List<PendingTransaction> filteredList = new ArrayList<>();
                    for (PendingTransaction item : items) {
                        if (item.getName().toLowerCase().contains(query.toLowerCase()) || item.getPhone().contains(charSequence)) {
                            filteredList.add(item);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults results = new FilterResults();
                results.values = resultList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, so swapping the visible list and notifying the adapter
                // happen together before the next layout.
                filteredItems = (ArrayList<PendingTransaction>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

     public interface OnItemClickListener {
        void onItemClick(PendingTransaction item);
    }

    /**
     * A non-static inner class, so the click handler can set selectedPosition and reach items,
     * filteredItems and listener.
     */
    public class WithdrawalViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView phoneText;
        private TextView amountText;
        private ImageView checkImage;
        private AppCompatImageView cardLogo;
        private Button actionButton;

        public WithdrawalViewHolder(@NonNull View itemView) {
            super(itemView);
            // Associer les vues
            nameText = itemView.findViewById(R.id.name_contact);
            phoneText = itemView.findViewById(R.id.phone_contact);
            amountText = itemView.findViewById(R.id.amount);
            checkImage = itemView.findViewById(R.id.img_check);
            actionButton = itemView.findViewById(R.id.txtTransactionDescription);
            cardLogo = itemView.findViewById(R.id.imgCardLogo);


            // Gérer le clic sur l'itemView
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives an index into filteredItems, the list the listener
                    // reads below, so selectedPosition stores that same filtered index.
                    selectedPosition = getAdapterPosition();
                    notifyItemRangeChanged(0, items.size()); // Rafraîchir tous les items
                    listener.onItemClick(filteredItems.get(getAdapterPosition()));
                }
            });


        }
    }






}
