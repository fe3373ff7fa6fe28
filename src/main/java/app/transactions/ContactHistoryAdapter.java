/*
 * Lists history transactions in a RecyclerView, one row per transaction, each showing a title, a
 * counterparty name, a plus-signed amount and a logo. onCreateViewHolder inflates item_history,
 * and the holder looks up the row's views once; onBindViewHolder reads the caller's list by
 * position and fills those views. The logo comes from the service name or transaction type first,
 * and otherwise from the account number's leading digits, loaded through Glide.
 */
package app.transactions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.List;

import app.action.AppUtils;
import app.model.Transaction;
import com.bumptech.glide.Glide;

public class ContactHistoryAdapter extends RecyclerView.Adapter<ContactHistoryAdapter.ContactViewHolder> {


    Context context;
    /**
     * Reassigned with a fresh Dialog in every onCreateViewHolder call, so it holds only the one
     * built for the most recent holder.
     */
    Dialog dialog;
    /**
     * The constructor stores the caller's list itself, so changes made to it show only after the
     * owner notifies the adapter.
     */
    List<Transaction> members;


    //initialize constructor
    public ContactHistoryAdapter(Context context, List<Transaction> members) {

        this.context = context;
        this.members = members;
    }



    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {

        String transact_type = members.get(position).getTransactionType();
        String name = "";


        try {
            // The destination text before the first dash goes through AppUtils.removeLastChar. A
            // null destination, or one such as "-" whose split yields no parts, throws here and is
            // caught, which leaves name empty.
            name = AppUtils.removeLastChar(members.get(position).getDestination().split("\\-")[0]);


        } catch(Exception e){
            e.printStackTrace();
        }


        // Each label comes from a string resource with the row value appended. The amount always
        // gets a plus sign, whatever the transaction type.
        holder.nameText.setText(context.getResources().getString(R.string.tlea) + members.get(position).getTitle());
        holder.phoneText.setText(context.getResources().getString(R.string.tdea)+ name +"   ");
        holder.amountText.setText("+" + members.get(position).getAmount()+" "+members.get(position).getCurrency());
        // Used only in the else branch, where startsWith is called on it outside any try, so it
        // must be non-null there.
        String phone = members.get(position).getAccountNumber();


        // QuickShare and eWalletQ rows use the app logo. Other rows use account-number prefixes
        // where the last match wins and no match leaves the logo empty.
        if(members.get(position).getServiceName().contains("QuickShare")){

            try {
                Glide.with(context).load(R.drawable.ic_launcher_pay).into(holder.cardLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        else if(members.get(position).getTransactionType().contains("eWalletQ")){

            try {
                Glide.with(context).load(R.drawable.ic_launcher_pay).into(holder.cardLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else {
            try {
                // Rows are recycled, so this clear is what stops a row with no matching prefix
                // from keeping the logo of the row it replaced.
                Glide.clear(holder.cardLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every prefix checked below has five digits and all differ, so at most one check can
            // match. For example, a number starting 24382 fails here and matches only the next
            // check.
            if (phone.startsWith("24384") || phone.startsWith("24385") || phone.startsWith("24380") || phone.startsWith("24389")) {
                try {
                    Glide.with(context).load(R.drawable.orangemoney3).into(holder.cardLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (phone.startsWith("24381") || phone.startsWith("24382")) {
                try {
                    Glide.with(context).load(R.drawable.mpesalogo).into(holder.cardLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            if (phone.startsWith("24397") || phone.startsWith("24399") || phone.startsWith("24398")){

                try {
                    Glide.with(context).load(R.drawable.airtelmon).into(holder.cardLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (phone.startsWith("24390")) {

                try {
                    Glide.with(context).load(R.drawable.africell).into(holder.cardLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


            if (phone.startsWith("45034")) {

                try {
                    Glide.with(context).load(R.drawable.visa_mastercard).into(holder.cardLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }


    }


    //this method is used to inflate layout
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_history, viewGroup, false);
        ContactViewHolder holder = new ContactViewHolder(v);
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return holder;
    }

    //this method is used to get size of list
    @Override
    public int getItemCount() {
        return members.size();
    }


    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView phoneText;
        private TextView amountText;
        private ImageView checkImage;
        private AppCompatImageView cardLogo;


        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_contact);
            phoneText = (TextView) itemView.findViewById(R.id.phone_contact);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            checkImage = (ImageView) itemView.findViewById(R.id.img_check);
            // No cast is needed because findViewById's generic return type is inferred as
            // AppCompatImageView.
            cardLogo = itemView.findViewById(R.id.imgCardLogo);


        }
    }
}
