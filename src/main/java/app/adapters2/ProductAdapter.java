/*
 * Shows shop items as cards with name, price, count and an image decoded from Base64 text, plus a
 * name filter. A card tap passes the item at the holder's current position in filteredItems to
 * OnProductClickListener. getFilter swaps filteredItems, which binding, clicks and getItemCount
 * all read. The image is decoded again on every bind, since the item carries it only as text.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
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

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import shop.Boutique;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements Filterable  {
    private Context context;
    private String tag = ProductAdapter.class.getName();
    private List<Boutique> items;
    private List<Boutique> filteredItems;
    private OnProductClickListener listener;


    public interface OnProductClickListener {
        void onProductClick( Boutique clickedProduct);
    }

    public ProductAdapter(Context context, List<Boutique> items, OnProductClickListener listener ) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Starts as the same list given to the constructor; filtering replaces the reference.
        this.filteredItems = items;
    }
    @Override public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.productv_card, parent, false);
        return new ProductAdapter.ProductViewHolder(itemView);
    }
    @Override public void onBindViewHolder(final ProductAdapter.ProductViewHolder holder, final int position) {
        Boutique mBoutique = filteredItems.get(position);
        holder.nameView.setText(mBoutique.getName());
        // The price is shown exactly as the item returns it, with no formatting added.
        holder.priceView.setText(mBoutique.getPrice());
        // The count is joined to the localized txt_items string with a space, so count 3 with a
        // string of "items" gives "3 items".
        holder.countView.setText(
                mBoutique.getCount()+" "+context.getResources().getString(R.string.txt_items)
        );

        new RoundedTransformationBuilder().cornerRadius(6f).oval(false).build();
        // the image comes as a Base64 string
        byte[] decodedString = Base64.decode(mBoutique.getImage(), Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a supported image, and
        // setImageBitmap(null) then leaves the view empty. Text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        holder.imageView.setImageBitmap(decodedByte);
    }
    public class ProductViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView,priceView,countView;
        public ImageView imageView;
        public ProductViewHolder(View view){
            super(view);
            nameView  = (TextView) view.findViewById(R.id.product_name);
            priceView = (TextView) view.findViewById(R.id.product_price);
            imageView = (ImageView) view.findViewById(R.id.category_image);
            countView = (TextView) view.findViewById(R.id.product_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time so the item matches the row currently shown, even after
                    // filtering or recycling.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onProductClick(filteredItems.get(position));
                }
            });
        }
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchString = charSequence.toString();
                List<Boutique> result;

                // An empty query shows the full list itself, not a copy.
                if (searchString.isEmpty()) {
                    result = items;
                } else {

                    List<Boutique> filteredList = new ArrayList<>();
                    for (Boutique row : items) {
                        // Case-insensitive substring match on the product name only, so query
                        // "SAC" keeps "Petit sac".
                        if (row.getName().toLowerCase().contains(searchString.toLowerCase())) {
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
                // Runs on the main thread after performFiltering, which Filter runs on a
                // background thread; notifyDataSetChanged then re-binds all rows.
                filteredItems = (ArrayList<Boutique>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override public int getItemCount() {
        return filteredItems.size();
    }
}
