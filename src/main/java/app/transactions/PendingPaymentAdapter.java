/*
 * Lists pending payment transactions and lets the user open a details dialog and send a payment
 * request for a row. Binding fills the title, the destination name and the amount, and picks a
 * logo from the service name, the transaction type or the account-number prefix.
 * onCreateViewHolder puts a DetailsClickListener on each row's action button. A click fills the
 * adapter's shared dialog from the holder's current position and wires the dialog's button to a
 * PayClickListener, which starts PaymentRequestTask. The task makes the HTTP call in the
 * background and reports the outcome on the main thread as a log entry or a toast.
 */
package app.transactions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.AppUtils;
import app.model.Transaction;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class PendingPaymentAdapter extends RecyclerView.Adapter<PendingPaymentAdapter.PendingViewHolder> {
   private String tag = PendingPaymentAdapter.class.getName();

    Context context;
    /**
     * Shared by every DetailsClickListener and read when a click happens, so the dialog they fill
     * and show is the one built by the latest onCreateViewHolder call.
     */
    Dialog dialog;
    /**
     * The caller's list itself; positions from getAdapterPosition index straight into it.
     */
    List<Transaction> transactions;


    public PendingPaymentAdapter(Context context, List<Transaction> transactions) {

        this.context = context;
        this.transactions = transactions;
    }


    @Override
    public void onBindViewHolder(final PendingViewHolder holder, final int position) {

        String transact_type = transactions.get(position).getTransactionType();
        String name = "";

        try {
            // A null destination, or one that splits into no parts, throws here and is caught, so
            // name stays empty and the text below still binds.
            name = AppUtils.removeLastChar(transactions.get(position).getDestination().split("\\-")[0]);
        } catch(Exception e){
            e.printStackTrace();
        }


        holder.nameText.setText(context.getResources().getString(R.string.tlea) + transactions.get(position).getTitle());
        holder.phoneText.setText(context.getResources().getString(R.string.tdea)+ name +"   ");
        // The plus sign is fixed and does not depend on the transaction type.
        holder.amountText.setText("+" + transactions.get(position).getAmount()+" "+transactions.get(position).getCurrency());
        // Must be non-null in the else branch, where startsWith is called on it outside any try.
        String phone = transactions.get(position).getAccountNumber();


        //specially for quickshare
        if(transactions.get(position).getServiceName().contains("QuickShare")){

            try {
                Glide.with(context).load(R.drawable.ic_launcher_pay).into(holder.cardLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        else if(transactions.get(position).getTransactionType().contains("eWalletQ")){

            try {
                Glide.with(context).load(R.drawable.ic_launcher_pay).into(holder.cardLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else {
            // The prefix checks are independent ifs. If more than one matches, the later one wins.
            // If none match, the recycled logo is cleared.
            Glide.clear(holder.cardLogo);
            // All prefixes have five digits and all differ, so at most one of these checks can
            // match a given number.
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
    public PendingPaymentAdapter.PendingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_history_pending, viewGroup, false);
        PendingViewHolder holder = new PendingViewHolder(v);

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_retirer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The listener is attached once per holder, not on every bind. It finds its row through
        // holder.getAdapterPosition() at click time, so it follows the holder after the holder is
        // recycled.
        holder.actionButton.setOnClickListener(new DetailsClickListener(this,holder));



        return holder;
    }


    //this method is used to get size of list
    @Override
    public int getItemCount() {
        return transactions.size();
    }


    public static class PendingViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView phoneText;
        private TextView amountText;
        private ImageView checkImage;


        private AppCompatImageView cardLogo;
        private Button actionButton;


        public PendingViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_contact);
            phoneText = (TextView) itemView.findViewById(R.id.phone_contact);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            checkImage = (ImageView) itemView.findViewById(R.id.img_check);
            // actionButton is the view with the txtTransactionDescription id, and it must be a
            // Button in item_history_pending or the cast throws.
            actionButton = (Button) itemView.findViewById(R.id.txtTransactionDescription);
            cardLogo = itemView.findViewById(R.id.imgCardLogo);


        }
    }


    /**
     * A non-static inner class, so onPostExecute can reach the adapter's context and tag. execute
     * takes two strings: params[0], which is logged and echoed in the result, and params[1], the
     * transaction id placed in the URL path.
     */
    class PaymentRequestTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // Returned unchanged when the call or the JSON parsing throws, so the caller then sees
            // UNDEFINED with no bar separator.
            String responseString = "UNDEFINED";

            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set here; reads and writes use the client's defaults.
            client.setConnectTimeout(15, TimeUnit.SECONDS);



            String transactionId = params[1];


            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(tag, "Payement Request TID and Message : " + params[1]+" - "+params[0]);

            Request request = new Request.Builder()
                    .url("https://api.wallet.example:8543/api/wallet/" + transactionId + "/v4/paiement")
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();


            try {

                // execute blocks until the response arrives, which is acceptable because
                // doInBackground runs off the main thread.
                Response response = client.newCall(request)
                        .execute();

                String resbd = response.body().string();
                int res = response.networkResponse().code();


                Log.d(tag, "GET Payement httpres avant : " + res);

                JSONObject jObj;
                String responseCode = "";

                // Only a body that comes with status 200 is parsed. getString throws JSONException
                // when responsecode is absent, which skips the assignment below and keeps
                // UNDEFINED.
                if (res == 200) {
                    jObj = new JSONObject(resbd);

                    responseCode = jObj.getString("responsecode");
                }

                Log.d(tag, "GET Payement Response: " + resbd);
                Log.d(tag, "GET Payement responseCode: " + responseCode);
                Log.d(tag, "GET Payement httpres: " + res);


                // Example: a 200 response whose responsecode is "004", with params[0] "Json",
                // yields "004|Json"; a 500 status yields "500|Json".
                if (res == 200) {


                    responseString = responseCode + "|" + params[0];


                } else {
                    responseString = res + "|" + params[0];

                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseString;

        }

        /**
         * Runs on the main thread with the string from doInBackground, so a Toast can be shown
         * here. code and descrip are used only for logging.
         */
        @Override
        protected void onPostExecute(final String result) {

            Log.d(tag, "CHECK Payement GETTING OnPost Code : " + result);
            // The argument is a regex, so the bar is escaped to split at the literal '|' only.
            // For example, "004|x" gives ["004","x"].
            String[] valoa = result.split("\\|", 2);
            String code = valoa[0].toString();
            String descrip = valoa.length > 1 ? valoa[1].toString() : "";

            Log.d(tag, "CHECK Payement GETTING OnPost ON CODE ONLY  : " + code);


            // Spaces are removed before the prefixes are checked. 002 and 004 count as accepted,
            // 005 and 003 as still pending, and anything else, including UNDEFINED or an HTTP
            // status such as 500, as failed.
            if (result.replaceAll(" ", "").startsWith("002") || result.replaceAll(" ", "").startsWith("004")) {
                Log.d(tag, "CHECK Payement Response ACCEPTED OnPost Code SUCESS: " + result);

            } else if (result.replaceAll(" ", "").startsWith("005") || result.replaceAll(" ", "").startsWith("003")) {
                Toast.makeText(context, "Votre paiement reste en attente !", Toast.LENGTH_LONG).show();
            } else {
                Log.d(tag, "CHECK Payement Response FAILED OnPost Code FAILED: " + result);

            }
        }
    }

    /**
     * Holds the adapter and the holder it was created for. It reads the row position only at click
     * time, so it stays correct when the holder is rebound.
     */
    class DetailsClickListener implements View.OnClickListener{

        final PendingPaymentAdapter adapter ;
        final PendingViewHolder holder;

        DetailsClickListener(PendingPaymentAdapter adapterclass ,PendingViewHolder holderclass){
            adapter = adapterclass;
            holder = holderclass;
        }

        @Override
        public void onClick(View v) {


            // These lookups work only because onCreateViewHolder calls setContentView on the
            // dialog before any listener exists.
            TextView titreDialog = adapter.dialog.findViewById(R.id.dialog_name_titre);
            TextView nomDialog = adapter.dialog.findViewById(R.id.dialog_name_id);
            TextView phoneDialog = adapter.dialog.findViewById(R.id.dialog_phone_id);
            TextView refDialog =adapter. dialog.findViewById(R.id.dialog_phone_s);
            Button yesBtn =adapter.dialog.findViewById(R.id.dialog_btn_call);

            // These two texts are overwritten by the setText calls just below, so the dialog ends
            // up showing the destination and the amount.
            nomDialog.setText(adapter.transactions.get(holder.getAdapterPosition()).getSenderPhone());
            phoneDialog.setText(adapter.transactions.get(holder.getAdapterPosition()).getTitle());

            titreDialog.setText("Details de la Transaction");
            nomDialog.setText("A : "+adapter.transactions.get(holder.getAdapterPosition()).getDestination());
            phoneDialog.setText("Montant : "+adapter.transactions.get(holder.getAdapterPosition()).getAmount()+" "+adapter. transactions.get(holder.getAdapterPosition()).getCurrency());
            // substring(15) shows the id from its sixteenth character on: a 20-character id shows
            // its last 5 characters, a 15-character id shows nothing, and a shorter id throws.
            refDialog.setText("Réf : "+adapter.transactions.get(holder.getAdapterPosition()).getTransactionId().substring(15));



            adapter.dialog.show();
            // Each time the dialog opens, a new listener replaces the previous one, so the yes
            // button always acts on the row whose details were opened last.
            yesBtn.setOnClickListener(new PayClickListener(this));



        }

        /**
         * Reaches the adapter and the holder through the enclosing DetailsClickListener instead of
         * storing a position of its own.
         */
        class PayClickListener implements  View.OnClickListener{

            final DetailsClickListener listener ;

            PayClickListener(DetailsClickListener adapterlistenerClass ){

                listener = adapterlistenerClass;}

            @Override
            public void onClick(View v) {

                Toast.makeText(listener.adapter.context, "teste click ok", Toast.LENGTH_SHORT).show();

                // A new task is created on each click because an AsyncTask instance can run only
                // once. The transaction id is read again from the holder's current position.
                new PaymentRequestTask().execute("Json" ,listener.adapter.transactions.get(listener.holder.getAdapterPosition()).getTransactionId());
            }
        }
    }


}
