/*
 * Fills one list row per creditor agent for a plain ArrayAdapter. getView inflates a new row on
 * every call and does not reuse convertView. It writes the agent's name into the text view and
 * asks Glide to load a picture into the image view. The picture address is built from the agent's
 * country code, creditor type and account prefix. Glide keeps both the downloaded and the resized
 * images in its disk cache and shows a half-size thumbnail first.
 */
package app.adapters2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrador.masolo.R;

import java.util.List;

import model.CreditorAgent;

public class AssignmentListAdapter extends ArrayAdapter<CreditorAgent> {

    Context context;
    List<CreditorAgent> items;

    public AssignmentListAdapter(Context context, int resourceId, List<CreditorAgent> items) {
        super(context, resourceId, items);
        // getView reads positions from this same list reference, the one also handed to the base
        // adapter.
        this.items = items;
        this.context=context;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it to the parent, which the list does itself.
        View listItem = inflater.inflate(R.layout.item_assignment_dialog_list_layout, parent, false);
        ImageView imageView = listItem.findViewById(R.id.iv_user_profile_image);
        TextView textView = listItem.findViewById(R.id.tv_user_name);
        CreditorAgent creditorAgent = items.get(position);
        textView.setText(creditorAgent.getName());
        String image = creditorAgent.getAccountPrefix();
        String imageUrl = "https://files.example/callback/dlfile?CreditorAgent&countryCode=" + creditorAgent.getCountryCode() + "&creditorType=" + creditorAgent.getCreditorType() + "&accountPrefix=" + creditorAgent.getAccountPrefix() + "&bmsisdn=" + image;
        // Glide loads asynchronously, so the row is returned before the image arrives and the
        // image view fills in later.
        Glide.with(getContext()).
                load(imageUrl).
                thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                into(imageView);
        return listItem;
    }
}
