/*
 * Lists creditor agents in a RecyclerView, showing each agent's name, creditor type and country
 * code, with a logo loaded by Glide. It narrows the list by a search string. creditors keeps the
 * full set and is only read here. filteredCreditors is what rows are bound from, counted and
 * clicked, and it starts as the same list. The filter builds a new list off the main thread and
 * publishes it back. Every click handler on an item reports the agent at the holder's current
 * position in the filtered list to the listener.
 */
package app.adapters2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Light;

import java.util.ArrayList;
import java.util.List;

import model.CreditorAgent;

public class CreditorAgentAdapter extends RecyclerView.Adapter<CreditorAgentAdapter.CreditorViewHolder> implements Filterable {

    private Context context;
    private List<CreditorAgent> creditors;
    private List<CreditorAgent> filteredCreditors;
    private OnAgentClickListener listener;
    public int selectedPosition = -1;
    private String tag = CreditorAgentAdapter.class.getName();


    /**
     * Receives the agent behind a tapped row, taken from the filtered list so it matches what is
     * on screen.
     */
    public interface OnAgentClickListener {
        void onCreditorSelected(CreditorAgent creditor);
    }

    public CreditorAgentAdapter(Context context, List<CreditorAgent> creditorList, OnAgentClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.creditors = creditorList;
        // Until a filter result is published, the displayed list is the caller's full list.
        this.filteredCreditors = creditorList;
    }

    public class CreditorViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText, codeText;
        public MyTextView_Roboto_Light nameText;
        public ImageView logoView;
        public LinearLayout dateLayout, detailDateLayout;
        public MaterialCardView cardView;

        public CreditorViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.bnusadd);
            codeText = itemView.findViewById(R.id.soustype);
            nameText =  itemView.findViewById(R.id.namelogo);
            cardView =  itemView.findViewById(R.id.cardm);
            dateLayout = itemView.findViewById(R.id.resdate);
            detailDateLayout = itemView.findViewById(R.id.resdated);
            logoView = itemView.findViewById(R.id.comptelogo);
            // The row, both date layouts and the card all report the same selection, so a tap
            // anywhere on the item selects the agent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) is returned while the holder is being removed or the
                    // adapter is mid-update. Returning here avoids reading index -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCreditorSelected(filteredCreditors.get(getAdapterPosition()));
                }
            });
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCreditorSelected(filteredCreditors.get(getAdapterPosition()));
                }
            });
            detailDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCreditorSelected(filteredCreditors.get(getAdapterPosition()));
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCreditorSelected(filteredCreditors.get(getAdapterPosition()));
                }
            });
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(CreditorViewHolder holder, int position) {
        // Reads from the filtered list, the same list getItemCount counts, so position is always
        // within range.
        CreditorAgent creditor = filteredCreditors.get(position);

        String code = creditor.getCountryCode();
        String creditorType = creditor.getCreditorType();
        String accountPrefix = creditor.getAccountPrefix();
        String bmsidn = creditor.getId();
        Log.e(tag, "Url " + "https://files.example/callback/dlfile?CreditorAgentid&countryCode=" + code + "&creditorType=" + creditorType + "&accountPrefix=" + accountPrefix + "&bmsisdn=+15555550100&idacc=" + bmsidn);

        code = creditor.getCountryCode();
        creditorType = creditor.getCreditorType();
        accountPrefix = creditor.getAccountPrefix();
        bmsidn = creditor.getId();

        // The text fields show the name, creditor type and country code. The logo address is built
        // from the country code, creditor type and account prefix of the same agent.
        holder.nameText.setText(creditor.getName());
        holder.typeText.setText(creditor.getCreditorType());
        holder.codeText.setText(creditor.getCountryCode());
        // Because holders are reused, into() on the same image view replaces any earlier Glide
        // request for it, so a recycled row does not keep the previous agent's logo. The disk
        // cache keeps both the original and resized images, and a half-resolution thumbnail is
        // shown first.
        Glide.with(context).load("https://files.example/callback/dlfile?CreditorAgent&countryCode=" + code + "&creditorType=" + creditorType + "&accountPrefix=" + accountPrefix + "&bmsisdn=+15555550100").thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.logoView);;
        holder.nameText.setText(creditor.getName());
    }

    @Override
    public CreditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creditor, parent, false);
        return new CreditorViewHolder(itemView);

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<CreditorAgent> result;
                if (charString.isEmpty()) {
                    // An empty query restores the original list itself, not a copy.
                    result = creditors;
                } else {
                    List<CreditorAgent> filteredList = new ArrayList<>();
                    for (CreditorAgent creditor : creditors) {
                        // The name test lower-cases both sides. The getCode test is case-sensitive
                        // against the raw query. The query "nor" keeps an agent named "Bank North"
                        // by name, but matches the code "NOR" only when typed in capitals.
                        if (creditor.getName().toLowerCase().contains(charString.toLowerCase()) || creditor.getCode().contains(charSequence)) {
                            filteredList.add(creditor);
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
                // The cast holds for the filtered branch. For an empty query the value is the
                // original list, so that list must also be an ArrayList.
                filteredCreditors = (ArrayList<CreditorAgent>) filterResults.values;
                // The whole backing list is replaced, so a full refresh is used.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so only matches are shown after filtering.
        return filteredCreditors.size();
    }

}
