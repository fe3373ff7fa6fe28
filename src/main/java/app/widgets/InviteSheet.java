/*
 * Bottom sheet for a group invite that opens in a fetching state, is filled in when the host calls
 * showGroupInfo, and can be switched back to a progress message by showLoading. The host activity
 * must implement InviteListener: it is cast in onAttach, receives join clicks, and is told
 * whenever the sheet is dismissed, cancel button included. Both show methods use views bound in
 * onCreateView, so they only work once the view exists.
 */
package app.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.utils.MyApp;

import app.adapters.GroupUserAdapter;
import app.store.ContactSync;
import com.bumptech.glide.Glide;

public class InviteSheet extends BottomSheetDialogFragment {

    /**
     * Set in onAttach; a context that does not implement InviteListener makes that cast throw
     * ClassCastException.
     */
    InviteListener listener;

    private Button joinButton, cancelButton;
    private TextView participantsCount, groupNameView, creatorView, fetchingText;
    private ImageView groupIcon;
    private RecyclerView participantsList;
    /**
     * Constraint groups toggle whole sets of views at once: the progress text versus the group
     * details.
     */
    private Group groupInfoGroup, fetchingGroup;

    private void bindViews(View view) {
        fetchingText = view.findViewById(R.id.tv_fetching_group);
        fetchingGroup = view.findViewById(R.id.cgroup_fetching);
        joinButton = view.findViewById(R.id.btn_join_group);
        cancelButton = view.findViewById(R.id.btn_cancel);
        participantsList = view.findViewById(R.id.rv);
        participantsCount = view.findViewById(R.id.tv_participants_count);
        groupIcon = view.findViewById(R.id.img_group_icon);
        groupNameView = view.findViewById(R.id.tv_group_name);
        creatorView = view.findViewById(R.id.tv_group_creator);
        groupInfoGroup = view.findViewById(R.id.cgroup_group_info);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (InviteListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.accept_invite_bottom_sheet, container, false);
        bindViews(view);
        // The initial state shows only the fetching text; group details stay hidden until
        // showGroupInfo.
        fetchingText.setText(MyApp.getContext().getResources().getString(R.string.fetching_group));
        fetchingGroup.setVisibility(View.VISIBLE);
        groupInfoGroup.setVisibility(View.GONE);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onJoinClicked();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing here also runs onDismiss below, so the listener hears about cancel as
                // a dismissal.
                InviteSheet.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void showGroupInfo(User user, int participants) {
        fetchingGroup.setVisibility(View.GONE);
        groupInfoGroup.setVisibility(View.VISIBLE);
        // The heading comes from the user's name; creator, participant list and icon are filled
        // only when a group is attached, otherwise those views keep their earlier content.
        String groupName = user.getUserName();


        groupNameView.setText(groupName);

        Group3 group = user.getGroup();
        if (group != null) {

            // Joins the created_by string with the display name ContactSync looks up for the
            // group's getGroupName value.
            String creator = MyApp.getContext().getResources().getString(R.string.created_by) + " " + ContactSync.lookupDisplayName(getActivity(), group.getGroupName());

            creatorView.setText(creator);
            // The count comes from the caller, not from the size of group.getUsers().
            participantsCount.setText(participants + " " + MyApp.getContext().getResources().getString(R.string.participants));
            GroupUserAdapter adapter = new GroupUserAdapter(group.getUsers(), getActivity());
            participantsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            participantsList.setAdapter(adapter);

            try {
                // Any exception from loading the icon is only logged, leaving the text already set
                // in place.
                Glide.with(getActivity())
                        .load(user.getPhoto())
                        .into(groupIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void showLoading() {
        // Reverses showGroupInfo and replaces the fetching text with the loading string, reusing
        // the same progress views.
        groupInfoGroup.setVisibility(View.GONE);
        fetchingGroup.setVisibility(View.VISIBLE);
        fetchingText.setText(MyApp.getContext().getResources().getString(R.string.loading));
    }

    public interface InviteListener {
        void onJoinClicked();

        void onDismiss();
    }
}
