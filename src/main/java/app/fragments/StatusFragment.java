/*
 * Shows the status screen: a row for the current user's own statuses above a list of users'
 * statuses from DataManager, with sticky headers that split unseen entries from seen ones.
 * onCreateView binds the views, loads the user's own record and builds the adapter and header
 * decoration. onResume recomputes the header positions and redraws the own-status row. Picker
 * results passed in by the host become image or video uploads through MediaTransfer, and a
 * successful upload redraws the own-status row while the fragment is attached. The host context
 * must implement StatusHostListener, because onAttach casts to it.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StatusAdapter;
import com.bumptech.glide.Glide;
import listeners.StatusHostListener;
import app.picker.PickerUtils;
import store.DataManager;
import app.store.DateFormatter;
import app.store.FileUtils;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MediaFiles;
import app.store.MediaTransfer;
import app.store.MediaUtils;
import app.store.NetworkUtils;
import app.store.UserSession;
import app.widgets.StickyHeaderDecoration;
import constants.MessageTypes;

import com.devlomi.circularstatusview.CircularStatusView;
import com.google.android.gms.ads.AdView;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.MyStatusActivity;
import com.obrador.masolo.activities.ViewStatusActivity;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.UserStatuses;
import com.obrador.masolo.utils.MyApp;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatusFragment extends BaseAdFragment implements StatusAdapter.OnStatusClickListener {
    private CircleImageView profileImage;
    private TextView lastStatusTimeText;
    private ImageButton viewStatusesButton;
    private CircularStatusView circularStatusView;
    StatusAdapter adapter;
    RecyclerView recyclerView;
    ConstraintLayout rowContainer;
    RealmResults<UserStatuses> statuses;
    StatusHostListener hostListener;

    private StickyHeaderDecoration itemDecoration;
    /**
     * Position of the first entry not fully seen, or -1 when computeListTitles finds none before
     * the first seen entry.
     */
    private int firstUnseenIndex;
    /**
     * Position of the first fully seen entry, or -1 when the scan finds none.
     */
    private int firstSeenIndex = 0;
    private String title;
    private String subtitle = "";
    /**
     * The current user's own record; it stays null until DataManager finds one for the signed-in
     * uid, so every reader checks it first.
     */
    private UserStatuses myStatuses;
    AdView adBanner;

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_status);
        profileImage = view.findViewById(R.id.profile_image);
        rowContainer = view.findViewById(R.id.row_status_container);
        lastStatusTimeText = view.findViewById(R.id.tv_last_status_time);
        viewStatusesButton = view.findViewById(R.id.btn_view_my_statuses);
        circularStatusView = view.findViewById(R.id.circular_status_view);
        adBanner = view.findViewById(R.id.ad_view);
    }

    /**
     * Retries the lookup when no record is loaded yet. The branch is chosen by
     * getFilteredStatuses(), while the time text and thumbnail come from the last entry of
     * getStatuses(). With nothing to show, the user's profile photo and the tap-to-add prompt
     * appear, and the ring and view button are hidden.
     */
    private void updateMyStatusView() {
        if (myStatuses == null) loadMyStatuses();
        if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
            circularStatusView.setVisibility(View.GONE);
            Glide.with(getActivity()).load(ImageUtils.toImageUri(UserSession.getCurrentUserPhoto())).centerCrop().into(profileImage);
            viewStatusesButton.setVisibility(View.GONE);
            lastStatusTimeText.setText(getString(R.string.tap_to_add_status));
        } else {
            Status lastStatus = myStatuses.getStatuses().last();
            String timeText = DateFormatter.formatShortRelative(lastStatus.getTimestamp());
            lastStatusTimeText.setText(timeText);
            viewStatusesButton.setVisibility(View.VISIBLE);
            circularStatusView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(ImageUtils.toImageUri(lastStatus.getThumbImg()))
                    .centerCrop()
                    .into(profileImage);
        }
    }

    /**
     * Walks the results in order and stops at the first seen entry. For seen flags [false, false,
     * true] this gives firstUnseenIndex 0 and firstSeenIndex 2. For [true, ...] the loop stops at
     * 0 with firstUnseenIndex still -1. An empty list leaves both at -1.
     */
    private void computeListTitles() {
        firstUnseenIndex = -1;
        firstSeenIndex = -1;
        for (UserStatuses s : statuses) {
            if (!s.isAreAllSeen()) {
                if (firstUnseenIndex == -1) firstUnseenIndex = statuses.indexOf(s);
            } else {
                if (firstSeenIndex == -1) {
                    firstSeenIndex = statuses.indexOf(s);
                    break;
                }
            }
        }
        // When no unseen entry comes before the first seen one, both headers read as viewed
        // statuses; otherwise the top header reads as recent updates.
        if (firstUnseenIndex == -1) {
            title = MyApp.getContext().getResources().getString(R.string.viewed_statuses);
            subtitle = MyApp.getContext().getResources().getString(R.string.viewed_statuses);
        } else {
            title = MyApp.getContext().getResources().getString(R.string.recent_updates);
            subtitle = MyApp.getContext().getResources().getString(R.string.viewed_statuses);
        }
    }

    private void refreshList() {
        // itemDecoration is null until setupRecyclerView runs from onCreateView, so a call before
        // the view exists does nothing.
        if (itemDecoration != null) {
            computeListTitles();
            itemDecoration.setHeaders(firstUnseenIndex, firstSeenIndex, title, subtitle);
            adapter.notifyDataSetChanged();
        }
    }

    // Upload Status
    private void uploadImageStatus(String path) {
        if (!NetworkUtils.isOnline(MyApp.getContext())) {
            Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.uploading_status), Toast.LENGTH_SHORT).show();
        // The image is first re-saved into a new file and that copy's path is uploaded; the false
        // flag marks it as not a video.
        MediaTransfer.uploadStatus(copyToTempFile(path), false, new MediaTransfer.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The row is redrawn only on success, and only while the fragment is attached;
                    // on failure the current view is kept.
                    if (isAdded()) updateMyStatusView();
                    Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.status_uploaded), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.error_uploading_status), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void uploadVideoStatus(String path) {
        if (!NetworkUtils.isOnline(MyApp.getContext())) {
            Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(MyApp.getContext(), R.string.uploading_status, Toast.LENGTH_SHORT).show();
        // Videos are uploaded from the picked path itself, with the flag set to true.
        MediaTransfer.uploadStatus(path, true, new MediaTransfer.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (isAdded()) updateMyStatusView();
                    Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.status_uploaded), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.error_uploading_status), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the image at path into a fresh file taken from MediaFiles for the sent-image type and
     * returns that file's path.
     */
    private String copyToTempFile(String path) {
        File m = MediaFiles.getMediaFileForType(MessageTypes.SENT_IMAGE);
        ImageUtils.saveTo(path, m);
        return m.getPath();
    }

    private void setupRecyclerView() {
        adapter = new StatusAdapter(statuses, true, getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        itemDecoration = new StickyHeaderDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Code 101 uploads one image and 102 one video, each from the "path_result" extra. Code 104 is
     * a multi-selection read through PickerUtils. Any other code is ignored. data is read without
     * a null check.
     */
    public void handlePickerResult(int requestCode, android.content.Intent data) {
        if (requestCode == 101) {
            String path = data.getStringExtra("path_result");
            uploadImageStatus(path);
        } else if (requestCode == 102) {
            String path = data.getStringExtra("path_result");
            uploadVideoStatus(path);
        } else if (requestCode == 104){
            List<String> mediaList = PickerUtils.getSelectedPaths(data);
            for (String mediaPath : mediaList){
                // One missing file stops the whole batch before any upload begins.
                if (!FileUtils.fileExists(mediaPath)){
                    Toast.makeText(getActivity(), MyApp.getContext().getResources().getString(R.string.image_video_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Each picked file is sent as its own type, and each video's length is checked against
            // the limit.
            for (String path : mediaList){
                if (FileUtils.isVideoFile(path)){
                    long duration = MediaUtils.extractDurationMillis(getContext(), path);
                    // toSeconds truncates, so a 30,999 ms clip counts as 30 s and is uploaded,
                    // while 31,000 ms is refused with a toast; the other files in the batch still
                    // go ahead.
                    if (TimeUnit.MILLISECONDS.toSeconds(duration) <= 30) {
                        uploadVideoStatus(path);
                    } else {
                        Toast.makeText(getActivity(), MyApp.getContext().getResources().getString(R.string.video_length_is_too_long), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    uploadImageStatus(path);
                }
            }

        }

    }

    /**
     * Public entry for callers outside the fragment; any exception from the refresh is printed and
     * not passed on.
     */
    public void refreshStatuses() {
        try {
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusClick(View v, UserStatuses userStatuses) {
        Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
        intent.putExtra("uid", userStatuses.getUserId());
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host context does not implement StatusHostListener.
        hostListener = (StatusHostListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);
        bindViews(v);
        setAdView(adBanner);
        viewStatusesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the user's own record has been found.
                if (myStatuses == null) return;
                startActivity(new Intent(getActivity(), MyStatusActivity.class));
            }
        });
        statuses = DataManager.getInstance().getUserStatuses();
        loadMyStatuses();
        // The ring starts hidden; updateMyStatusView, called from onResume, decides whether to
        // show it.
        circularStatusView.setVisibility(View.GONE);
        setupRecyclerView();
        rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no filtered own statuses, a tap asks the host to open the camera; otherwise
                // it opens the viewer on the user's own statuses.
                if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
                    if (hostListener != null) hostListener.onCameraRequested();
                } else {
                    Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
                    intent.putExtra("uid", myStatuses.getUserId());
                    startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        updateMyStatusView();
    }

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // adapter is null until onCreateView has run, so an early query is dropped.
        if (adapter != null) adapter.filter(query);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Builds a new adapter over the same live results and swaps it in; the header decoration
        // added earlier stays on the list.
        adapter = new StatusAdapter(statuses, true, getActivity(), this);
        if (recyclerView != null) recyclerView.setAdapter(adapter);
    }

    private void loadMyStatuses() {
        // Looks up the record for the signed-in uid; a null result leaves the own-status row in
        // its empty state.
        myStatuses = DataManager.getInstance().findUserStatuses(FirebaseUsers.currentUid());
    }

    @Override
    public boolean isAdEnabled() {
        // Whether ads show on this screen comes from a boolean resource.
        return getResources().getBoolean(R.bool.is_status_ad_enabled);
    }
}
