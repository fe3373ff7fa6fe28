/*
 * Shows the signed-in user's transaction history, one row per transaction. Row text depends on
 * whether the user is the sender or the receiver, and the row icon depends on the status code.
 * Binding compares the row's sender and receiver phones with UserSession's phone number with its
 * plus signs removed, fills the title, the counterparty and a signed amount, and then sets the
 * status icon. Tapping a row passes its transaction to TransferLauncher to open a payment summary.
 */
package app.transactions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.List;

import app.action.AppUtils;
import app.action.TransferLauncher;
import app.model.Transaction;
import app.store.UserSession;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder> {


    private String tag = TransactionHistoryAdapter.class.getName();


    Context context;
    Dialog dialog;
    /**
     * The caller's list, read by position on every bind. Status codes and sender and receiver
     * phones must be non-null, because equals is called on them directly.
     */
    List<Transaction> transactions;


    //initialize constructor
    public TransactionHistoryAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }


    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        //set data on text view
        if (transactions.get(position).getStatusCode().equals("009")) {
            // A 009 row hides its container, but the status icon code below still runs for it.
            holder.layoutContainer.setVisibility(View.GONE);
        } else {
            holder.layoutContainer.setVisibility(View.VISIBLE);
            // Clearing first stops a recycled row from showing old text when the user is neither
            // the sender nor the receiver.
            holder.nameText.setText("");
            holder.phoneText.setText("");
            holder.amountText.setText("");

            // replaceAll removes every plus sign, so "+123" becomes "123"; a stored phone must
            // have no plus sign to match.
            if (transactions.get(position).getSenderPhone().equals(UserSession.getPhoneNumber().replaceAll("\\+", ""))) {


                String transact_type = transactions.get(position).getTransactionType(); //type of transaction
                String tranferrer_phone = "";
                String phonenumber = "";


                try {

                    // Takes the part after the first dash. A destination with no dash throws here,
                    // the exception is caught below, and the phone stays empty.
                    tranferrer_phone = transactions.get(position).getDestination().split("\\-")[1];

                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (tranferrer_phone.contains(",")) {

                    // Example: the destination "A-111,222" gives "111,222" above and "111" after
                    // this comma split.
                    phonenumber = tranferrer_phone.split("\\,")[0];

                } else {

                    phonenumber = tranferrer_phone;
                }


                String fullTextReciever = context.getResources().getString(R.string.tooa) + phonenumber;
                holder.nameText.setText(context.getResources().getString(R.string.tlea) + transactions.get(position).getTitle());
                holder.phoneText.setText(fullTextReciever + "   ");

                String signe = "";

                // Any type containing "depot" counts as incoming; every other type is shown with a
                // minus sign.
                if(transactions.get(position).getTransactionType().contains("depot") ){
                    signe = "+";
                }
                else{
                    signe = "-";
                }

                holder.amountText.setText(signe + transactions.get(position).getAmount() + " " + transactions.get(position).getCurrency());

            }
            // This is not an else, so when the user is both sender and receiver these texts
            // overwrite the ones set above.
            if (transactions.get(position).getReceiverPhone().equals(UserSession.getPhoneNumber().replaceAll("\\+", ""))) {

                String transact_type = transactions.get(position).getTransactionType();
                String tranferrer_phone = "";
                String name = "";
                try {
                    // The part before the first dash goes through AppUtils.removeLastChar; any
                    // exception leaves name empty.
                    tranferrer_phone = transactions.get(position).getDestination().split("\\-")[0];

                    name = AppUtils.removeLastChar(tranferrer_phone);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                holder.nameText.setText(context.getResources().getString(R.string.tlea) + transactions.get(position).getTitle());
                holder.phoneText.setText(context.getResources().getString(R.string.tdea) + name + "   ");


                holder.amountText.setText("+" + transactions.get(position).getAmount() + " " + transactions.get(position).getCurrency());


            }

        }

        //setting logo for transaction status
        String codestatus = transactions.get(position).getAccountNumber();
        // Setting the resource to 0 removes the background left from the recycled row before the
        // status checks run.
        holder.cardLogo.setBackgroundResource(0);


        if (transactions.get(position).getStatusCode().equals("001")) {
            holder.cardLogo.setBackgroundResource(R.drawable.ic_baseline_cancel_24_b);


            // For status 001, this exact transaction type replaces the cancel icon with a
            // pending-actions icon.
            if (transactions.get(position).getTransactionType().equals("WalletQ-InteractTrans")) {
                holder.cardLogo.setBackgroundResource(R.drawable.ic_baseline_pending_actions_24);
            }


        }

        // Other status codes set no icon, so the logo cleared above stays empty.
        if (transactions.get(position).getStatusCode().equals("004")) {
            //item paid
            holder.cardLogo.setBackgroundResource(R.drawable.ic_baseline_check_24_b);
        }

        // The status checks compare against different exact codes, so at most one of them sets an
        // icon.
        if (transactions.get(position).getStatusCode().equals("005")) {
            //Payment pending
            holder.cardLogo.setBackgroundResource(R.drawable.ic_baseline_pending_24);
        }


        //on layout click
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the value captured at bind time, not the holder's current position,
                // so the tap opens whatever transaction sits at that index in the list.
                new TransferLauncher().openPaymentSummary(transactions.get(position),context);
                Log.e(tag,"transId  "+transactions.get(position).getTransactionId());

            }
        });


    }


    //this method is used to inflate layout
    @Override
    public TransactionHistoryAdapter.TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_history, viewGroup, false);
        TransactionViewHolder holder = new TransactionViewHolder(v);
        // A new dialog replaces the shared field each time a holder is created.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return holder;
    }


    //this method is used to get size of list
    @Override
    public int getItemCount() {
        return transactions.size();
    }


    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView phoneText;
        private TextView amountText;
        private ImageView checkImage;
        private ConstraintLayout layoutContainer;
        private AppCompatImageView cardLogo;
        private AppCompatImageView cardLogoBack;
        private CardView cardLayout;


        public TransactionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_contact);
            phoneText = (TextView) itemView.findViewById(R.id.phone_contact);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            checkImage = (ImageView) itemView.findViewById(R.id.img_check);
            cardLogo = itemView.findViewById(R.id.imgCardLogo);
            cardLogoBack = itemView.findViewById(R.id.imgCardLogox);
            // layoutContainer is the view that binding hides for 009 rows and that receives the
            // tap listener.
            layoutContainer = itemView.findViewById(R.id.lytc);
            cardLayout = itemView.findViewById(R.id.lytcard);


        }


    }
}
