/*
 * Binds a list of bill lines to service_product_row rows of three text views each, and passes a
 * tapped row's ServiceProduct to the listener given at construction. Each holder sets its click
 * handler once and looks the row up by its current adapter position when tapped.
 */
package serviceadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.List;

import servicemodels.ServiceProduct;

/**
 * The unpaid lines of a client's bill: service, reference and amount; a tap hands the line to the
 * listener.
 */
public class ServiceProductAdapter extends RecyclerView.Adapter<ServiceProductAdapter.ServiceProductViewHolder> {
    private Context context;
    private List<ServiceProduct> items;
    private OnServiceProductClickListener listener;

    public interface OnServiceProductClickListener {
        void onServiceProductClick(ServiceProduct product);
    }

    public ServiceProductAdapter(Context context, List<ServiceProduct> items, OnServiceProductClickListener listener) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show only after a
        // notify call on this adapter.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ServiceProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_product_row, parent, false);
        return new ServiceProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ServiceProductViewHolder holder, int position) {
        ServiceProduct product = items.get(position);
        holder.serviceView.setText(product.getServiceCode());
        holder.referenceView.setText(product.getReferenceCode());
        // Shows the amount, then the currency: amount 12.50 and currency USD show "12.50 USD". A
        // null field prints as "null".
        holder.amountView.setText(product.getAmount() + " " + product.getCurrency());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ServiceProductViewHolder extends RecyclerView.ViewHolder {
        public TextView serviceView, referenceView, amountView;

        public ServiceProductViewHolder(View view) {
            super(view);
            serviceView = view.findViewById(R.id.service_code);
            referenceView = view.findViewById(R.id.reference_code);
            amountView = view.findViewById(R.id.service_amount);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so a recycled holder
                    // reports the row it now shows.
                    listener.onServiceProductClick(items.get(getAdapterPosition()));
                }
            });
        }
    }
}
