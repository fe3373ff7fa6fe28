/*
 * Shows members in a RecyclerView, one row per member, with the member's name and an active label.
 * The adapter keeps the caller's list and reads it by position for binding and counting.
 * onCreateViewHolder inflates item_membre for each row and also builds a dialog, and the holder
 * looks up the row's views once for reuse.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.util.List;

import app.model.Member;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {


    Context context;
    Dialog dialog;
    List<Member> members;


    //initialize constructor
    public MemberAdapter(Context context, List<Member> members) {

        this.context = context;
        this.members = members;
    }


    @Override
    public void onBindViewHolder(final MemberAdapter.MemberViewHolder holder, final int position) {

        // getStatus() must return non-null, since the check below calls equals on it directly.
        // Only the exact string "1" shows the label; " 1" or "01" do not.
        holder.nameText.setText(members.get(position).getName());

        // Other statuses clear the text left from a recycled row.
        if (members.get(position).getStatus().equals("1")) {
            holder.statusText.setText("ACTIF");

        } else {
            holder.statusText.setText("");
        }


    }


    //this method is used to inflate layout
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_membre, viewGroup, false);
        MemberViewHolder holder = new MemberViewHolder(v);
        // A new dialog replaces the shared field for every holder created.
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


    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private TextView phoneText;
        private TextView statusText;
        private ImageView checkImage;


        public MemberViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_contact);
            phoneText = (TextView) itemView.findViewById(R.id.phone_contact);
            // statusText is the view with the amount id, so onBindViewHolder writes the status
            // label into that view.
            statusText = (TextView) itemView.findViewById(R.id.amount);
            checkImage = (ImageView) itemView.findViewById(R.id.img_check);


        }


    }
}
