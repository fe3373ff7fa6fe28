/*
 * Shows campaigns as cards with a title, a remotely loaded image, and a progress bar comparing the
 * amount raised with the goal, plus a name filter. A card tap goes to OnCampaignClickListener, and
 * a thumbnail tap opens the campaign details through TransferLauncher. The three-dot icon opens a
 * popup whose two actions also go through TransferLauncher. The popup is not given a campaign; it
 * reads the selected* fields. onBindViewHolder writes those fields for each bound row, and the
 * overflow click rewrites them just before the menu is shown, so that click must keep filling them
 * first.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrador.masolo.R;

import java.util.ArrayList;
import java.util.List;

import app.action.TransferLauncher;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import model.Campaign;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> implements Filterable  {
    private Context context;
    private String tag = CampaignAdapter.class.getName();
    private List<Campaign> items;
    private List<Campaign> filteredItems;
    private OnCampaignClickListener listener;
    public ImageView thumbnailView;
    /**
     * Snapshot of one campaign, read by the popup menu; selectedCode holds the campaign name, just
     * like selectedName.
     */
    private String selectedId,selectedName,
            selectedOwner,selectedDate,selectedCode;
    private int selectedKind;


    public interface OnCampaignClickListener {
        void onCampaignClick( Campaign clickedCampaign);
    }

    private Handler handler = new Handler();
    public CampaignAdapter(Context context, List<Campaign> items, OnCampaignClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems = items;
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showOverflowMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_cgnt, popup.getMenu());
        // The listener reads the selected* fields only when an item is tapped, so it acts on
        // whichever campaign wrote them last.
        popup.setOnMenuItemClickListener(new OverflowMenuListener());
        popup.show();
    }

    @Override
    public CampaignAdapter.CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cgnt_card, parent, false);
        return new CampaignAdapter.CampaignViewHolder(itemView);
    }

    /**
     * Click listener for popup menu items
     *
     */
    class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {

        public OverflowMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true only for the two known items, marking the tap as handled; any other id
            // returns false.
            switch (item.getItemId()) {
                case R.id.action_add_favourite:
                    // Opens the send-money flow with the campaign id, name and owner.
                    new TransferLauncher().openSendMoney(selectedId, selectedName, selectedOwner,context);
                    return true;
                case R.id.action_play_next:
                    // Shares the campaign using its id, kind, name (passed as the code) and date.
                    new TransferLauncher().shareDonation( selectedId, selectedKind,selectedCode, selectedDate,context);
                    return true;
                default:
            }
            return false;
        }
    }
    @Override
    public void onBindViewHolder(final CampaignAdapter.CampaignViewHolder holder, final int position) {
            Campaign campaign = filteredItems.get(position);
            holder.titleView.setText(campaign.getName());
            // These writes happen for every bound row; the overflow click below writes them again
            // for its own campaign before the menu opens.
            selectedId = campaign.getId();
            selectedKind = campaign.getKind();
            selectedName = campaign.getName();
            selectedOwner = campaign.getOwner();
            selectedDate = campaign.getDate();
            selectedCode = campaign.getName();
            new RoundedTransformationBuilder().cornerRadius(6f).oval(false).build();
            // Loads the image by campaign id into this row's thumbnail. A half-size thumbnail
            // comes first, the image is center-cropped, and both the source and the resized result
            // are kept in Glide's disk cache.
            Glide
                    .with(context)
                    .load("https://media.example/callback/dlfile?id="+selectedId)
                    .thumbnail(0.5f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnailView);
        // The raised amount is parsed as a float and rounded half up, so 12.5 becomes 13; text
        // that is not a number throws NumberFormatException.
        float f = Math.round( Float.valueOf(campaign.getAmountRaised()));
            Log.e(tag,""+f);
            int mRaised =  (int)f;
            // Example: raised 13 and goal "100" show "13$ sur 100$ ".
            holder.countView.setText(
                    mRaised+
                            "$ sur "+
                            campaign.getGoal()+
                            "$ ");
            // The goal must be a whole number: "100" works, while "100.5" throws
            // NumberFormatException. With goal 100 and 13 raised the bar is 13 percent full, and a
            // raised amount above the goal fills it.
            int mGoal = Integer.parseInt(campaign.getGoal());
            Log.e(tag,"ee "+mRaised);
            holder.progressView.setMax(mGoal);
            holder.progressView.setProgress(mRaised);
            // overflow menu click listener
            holder.overflowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes the shared fields from this row's campaign, since binding other
                    // rows may have overwritten them after this row was bound.
                    selectedId = campaign.getId();
                    selectedKind = campaign.getKind();
                    selectedName = campaign.getName();
                    selectedOwner = campaign.getOwner();
                    selectedDate = campaign.getDate();
                    selectedCode = campaign.getName();
                    CampaignAdapter.this.showOverflowMenu(holder.overflowView);
                }
            });
            // thumbnail click opens the campaign details
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's campaign fields, with the raised amount and goal as the
                    // campaign returns them, not rounded.
                    new TransferLauncher().openDonationDetails(
                            campaign.getId(),
                            campaign.getKind(),
                            campaign.getName(),
                            campaign.getOwner(),
                            campaign.getDate(),
                            campaign.getAmountRaised(),
                            campaign.getGoal(),
                            context
                    );
                }
            });
    }
    /**
     * View holder class
     */

    public class CampaignViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView countView;
        public ImageView overflowView;
        public ProgressBar progressView;
        public ImageView thumbnailView;

        public CampaignViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title);
            countView = view.findViewById(R.id.count);
            // the adapter keeps the thumbnail of the last created holder
            CampaignAdapter.this.thumbnailView = thumbnailView = view.findViewById(R.id.thumbnail);
            overflowView = view.findViewById(R.id.overflow);
            progressView = view.findViewById(R.id.progressBar);
            // Tints the bar with colorPrimary; SRC_IN keeps the drawable's shape and replaces only
            // its color.
            progressView.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up at click time because the holder can be rebound to another row
                    // after this listener is set.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onCampaignClick(filteredItems.get(position));
                    }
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
                List<Campaign> result;

                if (searchString.isEmpty()) {
                    // An empty query shows the full list itself, not a copy.
                    result = items;
                } else {
                    List<Campaign> filteredList = new ArrayList<>();
                    for (Campaign row : items) {
                        // Case-insensitive substring match on the campaign name only.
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
                // No selection is reset here; the popup fields are refreshed on the next bind or
                // overflow click.
                filteredItems = (List<Campaign>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override public int getItemCount() {
        return filteredItems.size();
    }
}
