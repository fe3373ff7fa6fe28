/*
 * Lists countries in a RecyclerView, showing each country's name, label, code and flag, and
 * narrows the list by a search string. Two lists share the work. countries holds the full set and
 * is only read here, while filteredCountries is the list that rows are bound from, counted and
 * clicked. Both start as the same list. The filter builds a new list from countries off the main
 * thread and publishes it back. Each click handler reports the country at the holder's current
 * position in the filtered list.
 */
package app.adapters2;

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

import app.flags.CountryFlags;
import model.Country;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> implements Filterable {

    private Context context;
    private List<Country> countries;
    private List<Country> filteredCountries;
    private CountrySelectListener listener;
    public int selectedPosition = -1;
    private String tag = CountryAdapter.class.getName();


    /**
     * Receives the country behind a tapped row, taken from the filtered list so it matches what is
     * on screen.
     */
    public interface CountrySelectListener {
        void onCountrySelected(Country country);
    }

    public CountryAdapter(Context context, List<Country> countryList, CountrySelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.countries = countryList;
        // Both fields point to the caller's list at first, so until a filter result is published
        // the displayed set is the full set.
        this.filteredCountries = countryList;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText, codeText;
        public MyTextView_Roboto_Light nameText;
        public ImageView flagView;
        public LinearLayout dateLayout, detailDateLayout;
        public MaterialCardView cardView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.bnusadd);
            codeText = itemView.findViewById(R.id.soustype);
            nameText =  itemView.findViewById(R.id.namelogo);
            cardView =  itemView.findViewById(R.id.cardm);
            dateLayout = itemView.findViewById(R.id.resdate);
            detailDateLayout = itemView.findViewById(R.id.resdated);
            flagView = itemView.findViewById(R.id.comptelogo);
            // The row, both date layouts and the card all report the same selection, so a tap
            // anywhere on the item selects the country.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) is returned while the holder is being removed or the
                    // adapter is mid-update. Returning here avoids reading index -1 from the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCountrySelected(filteredCountries.get(getAdapterPosition()));
                }
            });
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCountrySelected(filteredCountries.get(getAdapterPosition()));
                }
            });
            detailDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCountrySelected(filteredCountries.get(getAdapterPosition()));
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCountrySelected(filteredCountries.get(getAdapterPosition()));
                }
            });
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        Country country = filteredCountries.get(position);
        holder.nameText.setText(country.getName());
        holder.typeText.setText(country.getLabel());
        holder.codeText.setText(country.getCode());
        // The flag comes from the CountryFlags entry matched by the country's code, given as a
        // drawable resource id.
        CountryFlags countryFlags = CountryFlags.fromCode(country.getCode());
        int f = countryFlags.getFlagResId();
        Log.e("dapCountry", " f " + f);
        holder.flagView.setImageResource(f);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creditor, parent, false);
        return new CountryViewHolder(itemView);

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Country> result;
                // An empty query restores the original list itself rather than a copy, so
                // filteredCountries again shares the caller's list.
                if (charString.isEmpty()) {
                    result = countries;
                } else {
                    List<Country> filteredList = new ArrayList<>();
                    for (Country country : countries) {
                        // The name test lower-cases both sides. The code test is case-sensitive
                        // and uses the raw query. For the query "FR", a country named "France"
                        // matches by name, and one with code "FR" matches by code.
                        if (country.getName().toLowerCase().contains(charString.toLowerCase()) || country.getCode().contains(charSequence)) {
                            filteredList.add(country);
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
                filteredCountries = (ArrayList<Country>) filterResults.values;
                // A full refresh is used because the whole backing list is replaced, so no
                // per-item change is known.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after filtering the RecyclerView shows only the matches.
        return filteredCountries.size();
    }

}
