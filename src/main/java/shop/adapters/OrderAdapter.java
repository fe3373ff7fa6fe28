/*
 * Shows orders from parallel string arrays as cards, formatting each order's date and time and
 * colouring its status. A tapped card opens OrderDetailsActivity. The holder keeps the status
 * view's original colours, so a recycled row that had a coloured status can be reset.
 */
package shop.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.shopping.activities.OrderDetailsActivity;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {



    /**
     * Index i of each array describes the same order; every array must be at least as long as
     * orderIds, whose length is the item count.
     */
    private String[] currencies, totalSavings, payableAmounts, statuses, dateTimes, orderIds;

    private String logTag = OrderAdapter.class.getName();

    Context context;

    public OrderAdapter(String[] orderIds, String[] totalSavings, String[] payableAmounts, String[] statuses, String[] dateTimes, String[] currencies, Context context) {
        this.orderIds = orderIds;
        this.totalSavings = totalSavings;
        this.payableAmounts = payableAmounts;
        this.statuses = statuses;
        this.dateTimes = dateTimes;
        this.currencies = currencies;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.OrderViewHolder holder, int position) {
        String orderId = orderIds[position];
        String savings = totalSavings[position];
        String payableAmount = payableAmounts[position];
        String status = statuses[position];
        String dateTime = dateTimes[position];
        String currency = currencies[position];

        // Set once per holder; it reads the id from the view, so it follows rebinding.
        holder.orderIdText.setText(orderId);
        // Savings are shown as given, without the currency prefix that the payable amount gets;
        // currency "USD" and amount "40" show "USD 40".
        holder.totalSavingsText.setText(savings);
        holder.payableAmountText.setText(currency + " " + payableAmount);
        holder.statusText.setText(status);
        // Logs the raw value and the reordered date before they are shown.
        Log.e(logTag, dateTime);
        // dateTime is "yyyy-MM-dd HH:mm..." and is shown as dd/MM/yyyy plus the time part
        Log.e(logTag, dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + "/" + dateTime.substring(0, 4));
        // Takes the day from indices 8-9, the month from 5-6 and the year from 0-3; a string
        // shorter than 10 characters throws StringIndexOutOfBoundsException.
        holder.orderDateText.setText(dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + "/" + dateTime.substring(0, 4));
        // Everything from index 11 on, the part after the date and its separator.
        holder.orderTimeText.setText(dateTime.substring(11));
        // Colours are set for these two statuses. Any other status gets the layout's own colour.
        if (status.trim().equals("EN ATTENTE")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        } else if (status.trim().equals("LIVRE")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.holo_green_light));
        } else {
            // Needed because a recycled holder may still carry the red or green set for an earlier
            // row.
            holder.statusText.setTextColor(holder.defaultStatusColors);
        }
    }

    @NonNull
    @Override
    public OrderAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.list_orders, parent, false);
        return new OrderViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return orderIds.length;
    }


    public class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderIdText, totalSavingsText, payableAmountText, statusText, orderDateText, orderTimeText;

        CardView cardHistory;

        private ColorStateList defaultStatusColors;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderIdText = itemView.findViewById(R.id.orderId);
            totalSavingsText = itemView.findViewById(R.id.total_savings);
            payableAmountText = itemView.findViewById(R.id.payableAmount);
            statusText = itemView.findViewById(R.id.status);
            // Read before any bind changes the colour, so it holds the layout's value.
            defaultStatusColors = statusText.getTextColors();
            orderDateText = itemView.findViewById(R.id.order_date);
            orderTimeText = itemView.findViewById(R.id.order_time);
            cardHistory = itemView.findViewById(R.id.order_history_cart);

            cardHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    // The order id is passed as the "order_id" extra, read from the card's text at
                    // tap time.
                    intent.putExtra("order_id", orderIdText.getText().toString());
                    context.startActivity(intent);
                }
            });
        }
    }
}
