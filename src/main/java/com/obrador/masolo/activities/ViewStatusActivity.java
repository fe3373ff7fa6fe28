/*
 * Plays one user's statuses as a story sequence. The statuses for the "uid" extra feed a
 * StoriesProgressView whose onNext, onPrev and onComplete callbacks move currentIndex and call
 * showStatus. Each status shows its thumbnail first. An image is then loaded with Glide, while a
 * video plays from a local file, which is downloaded through MediaTransfer when absent. Showing a
 * status also marks it seen locally and reports the view for other users' statuses. Holding on the
 * reverse or skip areas pauses progress and video, and releasing resumes them.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

import io.realm.RealmResults;

import java.io.File;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import app.store.DateFormatter;
import app.store.FileUtils;
import store.DataManager;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MediaFiles;
import app.store.MediaTransfer;
import app.store.UserSession;

import ooo.oxo.library.widget.PullBackLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import constants.StatusType;
import tracking.StatusViewTracker;
import dialogs.ProgressDialog2;

public class ViewStatusActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener, PullBackLayout.Callback {


    String userId;
    StoriesProgressView progressView;

    private ImageView imageView;
    private VideoView videoView;
    private CircleImageView profileImage;
    private TextView usernameView;

    private TextView timeView;
    private ImageButton backButton;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    private ProgressBar progressBar;

    /**
     * Index into statuses of the status on screen; onNext and onPrev keep it between 0 and size −
     * 1.
     */
    private int currentIndex = 0;

    RealmResults<Status> statuses;

    /**
     * The download callback for the current status. Status changes set it to null, so a download
     * that finishes later fails the identity check inside the callback and is not played.
     */
    private MediaTransfer.FileCallback mediaCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);


        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");

        // showStatus(statuses.get(0)) below needs this list to hold at least one status.
        statuses = DataManager.getInstance().findUserStatuses(userId).getFilteredStatuses();

        // The signed-in user's own statuses use the session user; anyone else's are looked up by
        // uid.
        User user = userId.equals(FirebaseUsers.currentUid()) ? UserSession.getCurrentUser() : DataManager.getInstance().findUserByUid(userId);

        new ProgressDialog2(ViewStatusActivity.this,3,2).show();

        bindViews();

        // Replaces the plain count set in bindViews with one duration per status, taken from
        // getStoryDurations.
        progressView.setStoriesCountWithDurations(getStoryDurations());
        progressView.setStoriesListener(this);

        // Runs once the video is ready. It hides the thumbnail and spinner, then starts progress
        // at the current index together with playback.
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressView.startStories(currentIndex);
                videoView.start();
            }
        };

        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ViewStatusActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                // Returning true tells VideoView the error is handled, so only the toast is shown.
                return true;
            }
        };

        ensureMediaCallback();

        showStatus(statuses.get(0));


        // Starts progress for the first status at once; image and video loaders start it again at
        // currentIndex once their media is ready.
        progressView.startStories(currentIndex);

        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.reverse(currentIndex);
            }
        });
        // The same touch listener on both tap areas decides whether a press is a tap, which skips
        // or reverses, or a hold, which only pauses.
        reverse.setOnTouchListener(touchListener);
        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.skip(currentIndex);
            }
        });
        skip.setOnTouchListener(touchListener);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        PullBackLayout pullBackLayout = (PullBackLayout) findViewById(R.id.pull);
        pullBackLayout.setCallback(this);


        showUser(user);
    }

    @Override
    public void onPull(float progress) {

    }

    @Override
    public void onPullStart() {

    }

    /**
     * Dragging the content back far enough closes the viewer, just as finishing the last story
     * does in onComplete.
     */
    @Override
    public void onPullComplete() {
        finish();
    }

    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onPullCancel() {

    }


    private void bindViews() {
        progressView = (StoriesProgressView) findViewById(R.id.stories);
        imageView = (ImageView) findViewById(R.id.image);
        videoView = (VideoView) findViewById(R.id.video_view);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        usernameView = (TextView) findViewById(R.id.tv_username);
        timeView = (TextView) findViewById(R.id.tv_status_time);
        backButton = (ImageButton) findViewById(R.id.back_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Must run after statuses is loaded.
        progressView.setStoriesCount(statuses.size());
    }

    /**
     * Sets up the status at currentIndex. It resets the views to thumbnail plus spinner, starts
     * the image or video loader, then updates the seen state.
     */
    private void showStatus(Status status) {
        showTimestamp(status.getTimestamp());

        progressView.setCurrent(currentIndex);

        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Show the thumbnail until the full media is ready
        imageView.setImageBitmap(ImageUtils.toBitmap(this, ImageUtils.decodeThumbImage(status.getThumbImg())));

        if (status.getType() == StatusType.IMAGE) {
            showImage(status);
        } else {
            showStatusMedia(status);
        }

        if (!status.isSeen()) {
            DataManager.getInstance().markStatusSeen(status.getStatusId());
            // Reaching the last status in the list also marks the user's statuses as seen as a
            // whole.
            if (status.getStatusId().equals(statuses.last().getStatusId())) {
                DataManager.getInstance().markStatusesSeen(userId);
            }
        }

        // View counts are reported only for other users' statuses, and only while the status is
        // not flagged as having sent its count.
        if (!status.getUserId().equals(FirebaseUsers.currentUid()) && !status.isSeenCountSent()) {
            StatusViewTracker.updateSeenCount(userId, status.getStatusId());
        }
    }

    private void showImage(final Status status) {
        // Prefers the downloaded copy; with no local path it loads the remote content.
        String uri = status.getLocalPath() == null ? status.getContent() : status.getLocalPath();

        Glide.with(this).load(uri).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                // Progress for an image starts only when Glide delivers the full picture, so the
                // 7-second segment does not run while loading.
                progressBar.setVisibility(View.GONE);
                progressView.startStories(currentIndex);
                imageView.setImageDrawable(resource);
            }
        });
    }

    private void showStatusMedia(Status status) {
        // A video is downloaded when it has no local path or when the recorded file no longer
        // exists; otherwise it plays directly.
        if (status.getLocalPath() == null) {
            loadMedia(status);
        } else if (FileUtils.fileExists(status.getLocalPath())) {
            playVideo(status.getLocalPath());
        } else {
            loadMedia(status);
        }
    }

    private void showUser(User user) {
        Glide.with(this)
                .load(ImageUtils.thumbUrl(user.getThumbImg()))
                .centerCrop()
                .into(profileImage);

        // The signed-in user's own name is replaced by the localized word for "you".
        if (user.getUid().equals(FirebaseUsers.currentUid())) {
            usernameView.setText(getResources().getString(R.string.you));
        } else {
            usernameView.setText(user.getUserName());
        }
    }

    private void showTimestamp(long timestamp) {
        timeView.setText(DateFormatter.formatShortRelative(timestamp));
    }

    // Moves to the next status
    @Override
    public void onNext() {

        // Stops the old video and drops its callbacks before any move. Clearing mediaCallback
        // makes a pending download for the old status play nothing.
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        mediaCallback = null;

        // For example, with 3 statuses at index 2, 3 > 2 returns without change; finishing the
        // last story is handled by onComplete.
        if (currentIndex + 1 > statuses.size() - 1) return;

        showStatus(statuses.get(++currentIndex));
    }

    // Moves to the previous status
    @Override
    public void onPrev() {

        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        mediaCallback = null;

        // At index 0 there is no earlier status, so nothing changes.
        if ((currentIndex - 1) < 0) return;

        showStatus(statuses.get(--currentIndex));
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        // Releases the progress view before the activity is torn down.
        progressView.destroy();
        super.onDestroy();
    }


    private void loadMedia(Status status) {
        // Makes a new callback if a status change cleared the old one, so only this download's
        // result can play.
        ensureMediaCallback();

        File file = MediaFiles.getStatusFile(status.getStatusId(), status.getType());
        MediaTransfer.downloadMedia(status.getStatusId(), status.getContent(), file, mediaCallback);
    }


    /**
     * Only loads the video and shows its view; playback and progress start later in
     * preparedListener.
     */
    private void playVideo(String uri) {
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(uri));
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }


    private void ensureMediaCallback() {
        if (mediaCallback == null) {
            mediaCallback = new MediaTransfer.FileCallback() {
                @Override
                public void onResult(String localPath) {
                    // A null path leaves the spinner showing and plays nothing.
                    // A callback replaced by a status change no longer plays its result.
                    if (localPath != null && mediaCallback == this) {
                        playVideo(localPath);
                    }
                }
            };
        }
    }

    long lastTouchTime = 0L;
    /**
     * Press length in milliseconds above which releasing counts as a hold, not a tap.
     */
    long minHoldMillis = 500L;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //pause stories
                    //pause video
                    onStoryPaused();
                    // Returning false lets the press carry on, so a short tap can still reach the
                    // click listener.
                    return false;

                case MotionEvent.ACTION_UP:
                    //resume stories
                    //resume video
                    return onStoryResumed();
            }
            return false;
        }
    };

    /**
     * Records the press time, then pauses progress and, for a video, playback.
     */
    private void onStoryPaused() {
        lastTouchTime = System.currentTimeMillis();

        progressView.pause();

        if (statuses.get(currentIndex).getType() == StatusType.VIDEO) {
            if (videoView.isPlaying()) videoView.pause();
        }
    }

    // Returns true when the touch was held long enough to consume the click
    private boolean onStoryResumed() {
        long t = System.currentTimeMillis();

        // Only a video status has playback to resume.
        if (statuses.get(currentIndex).getType() == StatusType.VIDEO) {

            if (!videoView.isPlaying()) videoView.start();
        }

        progressView.resume();

        // For example, a press at 1000 ms released at 1600 ms gives 600 > 500, so the release is
        // consumed and nothing skips. Released at 1300 ms it gives 300, the click runs, and a gap
        // of exactly 500 also counts as a tap.
        long diff = t - lastTouchTime;
        if (minHoldMillis < diff) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One entry per status in list order. Images get a fixed 7000, and other types use the
     * status's own duration.
     */
    private long[] getStoryDurations() {
        long[] durations = new long[statuses.size()];
        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);
            if (status.getType() == StatusType.IMAGE) {

                durations[i] = 7000L;

            } else {
                durations[i] = status.getDuration();
            }
        }

        return durations;
    }


}
