/*
 * Lists linked accounts, each row showing account info text and a QR image decoded from a Base64
 * string held by the account. getFilter narrows filteredItems by account info or number, and
 * binding reads that list. A tap passes the row's account straight to the LinkAccountListener
 * without keeping any selection state.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.ArrayList;
import java.util.List;

import model.LinkedAccount;

public class LinkAccountAdapter  extends RecyclerView.Adapter<LinkAccountAdapter.LinkAccountHolder> implements Filterable{
    public int selectedPosition = -1;
    /**
     * Log tag taken from the class's fully qualified name.
     */
    private  String tag=LinkAccountAdapter.class.getName();
    private Context context;
    private List<LinkedAccount> items;
    private List<LinkedAccount> filteredItems;
    private LinkAccountListener listener;
    public LinkAccountAdapter(Context context, List<LinkedAccount> items, LinkAccountListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // The shown list starts as the same reference as the full list.
        this.filteredItems=items;
    }

    @Override
    public LinkAccountAdapter.LinkAccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_link_account_new, parent, false);
        return new LinkAccountAdapter.LinkAccountHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkAccountAdapter.LinkAccountHolder holder, final int position) {
        // Rows are drawn from filteredItems, so positions follow the current filter.
        final LinkedAccount item = filteredItems.get(position);
       // Concatenating with "" turns the value into a String, so a null shows as the text "null".
       holder.accountInfoView.setText(""+item.getAccountInfo());
        Log.e(tag,item.getAccountInfo());

        // the QR code comes as a Base64-encoded image
        byte[] decode = Base64.decode(item.getQrCode(), Base64.DEFAULT);
        // BitmapFactory.decodeByteArray returns null when the bytes are not an image, and
        // setImageBitmap(null) then leaves the QR view empty; Base64.decode throws
        // IllegalArgumentException on malformed Base64.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        holder.qrView.setImageBitmap(decodedByte);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query returns the full list.
                List<LinkedAccount> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    // A fresh list is built, so the full items list is never changed by filtering.
                    List<LinkedAccount> filteredList = new ArrayList<>();
                    for (LinkedAccount row : items) {

                        // Account info and query are both lowercased before comparing.
                        if (row.getAccountInfo().toLowerCase().contains(charString.toLowerCase()) || row.getNumber().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    // Only rows whose account info or number contains the query are kept.
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Runs on the UI thread after performFiltering finishes.
                filteredItems = (ArrayList<LinkedAccount>) results.values;
                // No selection index is reset here, since clicks report the account directly.
                notifyDataSetChanged();
            }
        };


    }
    @Override
    public int getItemCount() {
        return filteredItems.size();
    }




    public   class LinkAccountHolder extends RecyclerView.ViewHolder {


        public TextView labelView,balanceView,accountInfoView;
        public ImageView qrView;

        public LinkAccountHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.linkaccountLebel);
            accountInfoView = (TextView) itemView.findViewById(R.id.textViewAccountInfoLinkAccount);
            balanceView = (TextView) itemView.findViewById(R.id.textViewBalanceLinkAccount);
            qrView = (ImageView) itemView.findViewById(R.id.imgQR);

            View.OnClickListener listen =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) appears while a layout change is pending; such taps are
                    // ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The account is looked up in the filtered list the user sees.
                    listener.onLinkAccountSelected(filteredItems.get(getAdapterPosition()));
                }
            };
            itemView.setOnClickListener(listen);
        }

    }


    /**
     * Receives the linked account on the tapped row.
     */
    public  interface LinkAccountListener {
        void onLinkAccountSelected(LinkedAccount linkedAccount);
    }
}
