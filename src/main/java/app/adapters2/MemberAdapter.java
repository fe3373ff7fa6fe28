/*
 * Lists the members of a group with their turn position, name and phone, amount, date and a status
 * label, filtered by phone or member code. Each bind decides which of two buttons to show.
 * Cash-out appears on the row whose beneficiary status is "1", and contribute appears on the
 * signed-in user's own row while that status is "0". Both buttons record the position, re-bind all
 * rows and pass the member to OnMemberActionListener. The status label is set in steps, each
 * overriding the last: paid or pending, then late, then beneficiary.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.store.UserSession;
import model.LikelembaMember;
import util.DateUtils;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements Filterable  {
    private Context context;
    private List<LikelembaMember> items;
    private List<LikelembaMember> filteredItems;
    private OnMemberActionListener listener;
    public String tag = MemberAdapter.class.getName();
    public int selectedPosition = RecyclerView.NO_POSITION;

    public interface OnMemberActionListener {
        /**
         * Receives only the member, not which of the two buttons was pressed.
         */
        void onMemberAction( LikelembaMember clickedMember);
    }
    public MemberAdapter(Context context, List<LikelembaMember> items, OnMemberActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems = items;
    }

    @Override
    public MemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_likelemba_membre, parent, false);
        return new MemberAdapter.MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberAdapter.MemberViewHolder holder, int position) {
        LikelembaMember member = filteredItems.get(position);
        holder.headerView.setText("Position n° "+member.getPosition());
        holder.nameView.setText(member.getName()+"\n"+member.getPhone());
        holder.amountView.setText(member.getAmount()+" "+member.getCurrency());
        // Both buttons are hidden first on every bind so a recycled holder does not keep one shown
        // for a previous member.
        holder.contributeButton.setVisibility(View.GONE);
        holder.cashButton.setVisibility(View.GONE);
        String madate = "";
        // Parsing and formatting with the same yyyy-MM-dd pattern normalizes the date into madate
        // for the late check; if parsing fails, madate stays empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(member.getDate());
            sdf.applyPattern("yyyy-MM-dd");
            madate = sdf.format(d);
            Log.e(tag,"daattt formated newDateString "+madate);
        } catch(ParseException pe) {
            pe.printStackTrace();
            Log.e(tag,"ParseException  "+pe.getMessage());
        }
        // Beneficiary status is compared as the string "1"; any other value, including "0", clears
        // this header.
        if (member.getBeneficiaryStatus().equals("1")){
            holder.cashButton.setVisibility(View.VISIBLE);
            holder.memberHeaderView.setText("est le(a) bénéficiare actuel(le)");
        } else {
            holder.memberHeaderView.setText("");
        }
        // Every plus sign is removed from the session phone before the exact comparison, so "+123"
        // matches a member phone "123".
        if (member.getPhone().equals(
                UserSession.getPhoneNumber().replaceAll("\\+",""))){
            if (member.getBeneficiaryStatus().equals("0")){
                holder.contributeButton.setVisibility(View.VISIBLE);
            }
        }
        // A separate formatter is used because sdf must keep the yyyy-MM-dd pattern for the late
        // check below.
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = displayFormat.parse(member.getDate());
            displayFormat.applyPattern("dd MMM, yyyy");
            String newDateString = displayFormat.format(d);
            Log.e(tag,"daattt newDateString "+newDateString);
            holder.timeView.setText(newDateString);
        } catch(ParseException pe) {
            pe.printStackTrace();
            Log.e(tag,"ParseException  "+pe.getMessage());
            holder.timeView.setText(member.getDate());
        }

        // Any amount above zero counts as paid; zero or less shows pending.
        if(member.getAmount() > 0.0){
            holder.dateView.setTextColor(Color.GREEN);
            holder.dateView.setText("Déjà cotisé");
        }else {
            holder.dateView.setTextColor(Color.BLACK);
            holder.dateView.setText("En attente");
        }
        // a member whose date is already past is marked as late, unless he is the beneficiary
        try {
            // Today's date is read with the yyyy-MM-dd pattern, which ignores any text after the
            // date. compareTo above zero means strictly after, so a row is not late on the
            // member's own date. A late mark also replaces the paid label: amount 50 with a past
            // date shows a red "En Retard".
            Date date_now = sdf.parse(DateUtils.getCurrentDate());
            // If madate is empty this throws, so neither the late nor the beneficiary label is
            // applied and the paid or pending label stays.
            Date mysaturday =  sdf.parse(madate);
            if(date_now.compareTo(mysaturday)>0){
                Log.e(tag,"date_now is after Madate");
                holder.dateView.setTextColor(Color.RED);
                holder.dateView.setText("En Retard");
            }
            if (member.getBeneficiaryStatus().equals("1")){
                holder.dateView.setTextColor(Color.GREEN);
                holder.dateView.setText("Bénéficiaire");
            }
        }catch (ParseException pe){
            pe.printStackTrace();
            Log.e(tag,"ParseException  "+pe.getMessage());
        }

    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, dateView,memberHeaderView,headerView,amountView,timeView;
        public Button cashButton,contributeButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView    = itemView.findViewById(R.id.tvUserName);
            dateView   = itemView.findViewById(R.id.tvDate);
            memberHeaderView   = itemView.findViewById(R.id.headermembre);
            headerView   = itemView.findViewById(R.id.header);
            amountView   = itemView.findViewById(R.id.tvAmount);
            timeView   = itemView.findViewById(R.id.tvTime);
            cashButton   = itemView.findViewById(R.id.cashmoney);
            contributeButton   = itemView.findViewById(R.id.cotisermoney);

            cashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(tag,"cashmoney-retier");
                    // Stops when the holder currently has no adapter position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    selectedPosition  = getAdapterPosition();
                    notifyItemRangeChanged(0, filteredItems.size());
                    listener.onMemberAction(filteredItems.get(getAdapterPosition()));
                }
            });
            // Same steps as the cash button, so the listener gets the same call from either one.
            contributeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(tag,"cotisermoney-cotisermoney");
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    selectedPosition  = getAdapterPosition();
                    notifyItemRangeChanged(0, filteredItems.size());
                    listener.onMemberAction(filteredItems.get(getAdapterPosition()));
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
                List<LikelembaMember> result;

                // An empty query returns the full list itself, not a copy.
                if (searchString.isEmpty()) {
                    result = items;
                } else {

                    List<LikelembaMember> filteredList = new ArrayList<>();
                    for (LikelembaMember row : items) {
                        // The phone matches case-insensitively, while the member code matches the
                        // raw query, so case counts there. For example, query "12" keeps a member
                        // whose phone or code contains 12.
                        if (row.getPhone().toLowerCase().contains(searchString.toLowerCase()) ||
                                row.getMemberCode().contains(charSequence)) {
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
                filteredItems = (ArrayList<LikelembaMember>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

}
