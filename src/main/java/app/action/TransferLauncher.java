/*
 * Opens the payment summary, donation details and send-money screens by packing the given values
 * into Intent extras, and shares a donation link. Each method logs its inputs and reads the
 * signed-in number from UserSession where it needs it. It then starts the activity from the passed
 * Context. Receivers look up extras by these exact key strings, so a renamed key would reach them
 * as missing. The only instance state is a log tag and one CryptoHelper that shareDonation reuses.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.DonDetailsActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.additions.ui.TransactionSummaryActivity;

import app.store.ShareIntents;
import app.store.UserSession;

import app.model.Transaction;

import app.crypto.CryptoHelper;

public class TransferLauncher {

    private String logTag	= TransferLauncher.class.getName();
    private CryptoHelper crypto	= new CryptoHelper();




    public void openPaymentSummary(Transaction _transaction, Context v){
        Log.e(logTag, "Parameters --> "+_transaction.getGroupCollectId()+ "- "+_transaction.getBeneficiaryName() +"- "+_transaction.getBeneficiaryMsisdn());
        UserSession.getMsisdn();
        Intent intent = new Intent(v, TransactionSummaryActivity.class);
        // The whole Transaction goes in as one extra, which the putExtra overloads allow only
        // because it is Serializable or Parcelable.
        intent.putExtra("payment", _transaction);
        v.startActivity(intent);
    }

    public void openDonationDetails(String groupid, int donid, String bankname, String bankmsisdn, String description,
                                    String balcollect, String target, Context v){
        Log.e(logTag, "Parameters --> "+groupid +"- "+bankname +"- "+bankmsisdn);
        String appMsisdn = UserSession.getMsisdn();
        Intent intent  = new Intent(v, DonDetailsActivity.class);
        intent.putExtra("description",description);
        intent.putExtra("target",target);
        intent.putExtra("balancecollect",balcollect);
        intent.putExtra("bname",bankname);
        intent.putExtra("bmsisdn",bankmsisdn);
        intent.putExtra("amsisdn",appMsisdn);
        intent.putExtra("groupcollectid",groupid);
        // The donation id travels as a string, so the receiver must read it with getStringExtra.
        intent.putExtra("idcollect",""+donid);
        intent.putExtra("fromChat","no");
        intent.putExtra("chatChild", "Normal");
        // The key joins the bank number and "Transfert"; a number "X" gives "XTransfert".
        intent.putExtra("userOrGroupId", bankmsisdn+"Transfert");
        intent.putExtra("Quickaction", "eCollect-participe");
        v.startActivity(intent);
    }

    public void openSendMoney(String groupid, String bankname, String bankmsisdn, Context v){
        Log.e(logTag, "Parameters --> "+groupid +"- "+bankname +"- "+bankmsisdn);
        String appMsisdn = UserSession.getMsisdn();
        Intent intent = new Intent(v, SendMoneyActivity.class);
        intent.putExtra("bname",bankname);
        intent.putExtra("bmsisdn",bankmsisdn);
        intent.putExtra("amsisdn",appMsisdn);
        intent.putExtra("groupcollectid",groupid);
        // Unlike the donation screen, this intent adds "comptebox" and leaves out the description,
        // target, balance and donation id.
        intent.putExtra("comptebox", "no");
        intent.putExtra("chatChild", "Normal");
        intent.putExtra("fromChat","no");
        intent.putExtra("userOrGroupId", bankmsisdn+"Transfert");
        intent.putExtra("Quickaction", "eCollect-participe");
        v.startActivity(intent);
    }

    /**
     * Builds a donation link from the encrypted group id and the numeric id, puts it in a
     * localized message with the description and target, and offers it through a share chooser.
     * Any failure, including encryption, is only printed, and nothing is shown to the user.
     */
    public void shareDonation(String groupId, int id, String description, String target, Context v){
        Log.e(logTag, "groupcollectid: "+groupId);
        try {
            String encryptedGroupCollect	= crypto.encrypt(groupId, "YOUR_CRYPTO_KEY");
            // With id 7 and encrypted text "Ab12", this gives "sid=7&id=Ab12".
            String donationId 				=	"sid="+id+"&id="+encryptedGroupCollect;
            // Only the appended query has its spaces stripped; the base link from the session is
            // used as stored.
            String donationLink				= UserSession.getValue("linkDonToShare")+donationId.replaceAll(" ", "");
            String txShare 					= v.getString(R.string.donparshare, description, target, donationLink);
            Intent shareIntent 				= ShareIntents.createShareIntent(txShare);
            if (shareIntent != null) {
                try {
                    // startActivity throws when no app can handle the share intent; that case
                    // shows the error toast instead.
                    v.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(v.getApplicationContext(),
                            R.string.error,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { e.printStackTrace();}
    }
}
