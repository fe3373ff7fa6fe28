/*
 * Plays one local video file with a play button, a seek bar, and elapsed and total time labels
 * that hide while the video plays. The file path and a duration label come from the arguments set
 * by newInstance. The first tap on the play button loads the file; later taps pause and resume it.
 * Two Handlers drive the timing: one reposts a task every 100 ms to move the seek bar, and the
 * other hides the controls two seconds after playback starts or after a tap. Each show or hide is
 * reported to the host's PlaybackListener, and the position is saved on pause or hide and sought
 * back to on resume.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

import listeners.PlaybackListener;

import app.store.DensityUtils;
import app.store.ImageUtils;
import app.store.MediaUtils;

public class VideoPlayerFragment extends Fragment {

    VideoView videoView;
    ImageButton playButton;
    ImageView thumbnail;
    SeekBar seekBar;
    TextView currentTimeText, totalTimeText;
    LinearLayout seekbarContainer;

    /**
     * Set in onAttach from the host context. hideControls and showControls both call it, so both
     * need the fragment to be attached.
     */
    PlaybackListener listener;
    /**
     * uiHandler runs the hide task and progressHandler runs the position updates; each no-argument
     * Handler is bound to the looper of the thread that creates the fragment.
     */
    Handler uiHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Path of the file loaded into videoView, or empty when none is loaded; the play button
     * compares it with this fragment's path to choose between play, pause and resume.
     */
    String currentPath = "";
    /**
     * X coordinate of the last ACTION_DOWN, used to tell a tap from a swipe.
     */
    float touchStartX = 0.0f;
    /**
     * Records whether hideControls or showControls ran last, so taps and the hide task know which
     * way to toggle.
     */
    private boolean controlsHidden = false;
    /**
     * The saved playback position of this fragment's own video.
     */
    private int lastPosition = -1;

    private static final String ARG_LOCAL_PATH = "local_path";
    private static final String ARG_MEDIA_DURATION = "media_duration";

    public VideoPlayerFragment() {

    }

    /**
     * The host activity must implement PlaybackListener, or the cast in attachListener, made
     * from onAttach, throws ClassCastException. The listener is called whenever the controls are
     * shown or hidden.
     */
    public static VideoPlayerFragment newInstance(Context context, Message item) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOCAL_PATH, item.getLocalPath());
        args.putString(ARG_MEDIA_DURATION, item.getMediaDuration());
        videoPlayerFragment.setArguments(args);
        return videoPlayerFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_view, container, false);

        //Initialize Views
        videoView = (VideoView) view.findViewById(R.id.video_view);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar_video);
        playButton = (ImageButton) view.findViewById(R.id.btn_play_video);
        thumbnail = (ImageView) view.findViewById(R.id.image_thumb);
        currentTimeText = (TextView) view.findViewById(R.id.tv_seekbar_current);
        totalTimeText = (TextView) view.findViewById(R.id.tv_seekbar_total);
        seekbarContainer = (LinearLayout) view.findViewById(R.id.seekbar_container);

        //Set margin for navigation bar
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) seekbarContainer.getLayoutParams();
        // Lifts the seek bar row by the navigation bar's height.
        layoutParams.bottomMargin = getNavigationBarHeight();
        seekbarContainer.setLayoutParams(layoutParams);

        final String localPath = getArguments().getString(ARG_LOCAL_PATH);

        //Set On Click Listeners
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap: currentPath is empty, so playVideo loads the file and records it. A
                // tap while it plays pauses, and the tap after that resumes. Once stopPlayback
                // clears currentPath, the next tap loads the file again.
                if (videoView.isPlaying() && localPath.equals(currentPath))
                    pausePlayback();
                else if (localPath.equals(currentPath))
                    resumePlayback();
                else
                    playVideo(localPath);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch counts as a tap only when ACTION_UP has exactly the same x as
                // ACTION_DOWN, so any horizontal movement is ignored. Returning true consumes
                // every touch event on the video.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    touchStartX = motionEvent.getX();
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (touchStartX == motionEvent.getX()) {
                        // While playing, hidden controls are shown and scheduled to hide again,
                        // and visible controls are hidden with every pending hide task removed,
                        // including the one just posted. When not playing, only the post happens,
                        // and the task then does nothing because it checks isPlaying.
                        scheduleHideControls();
                        if (videoView.isPlaying()) {
                            if (controlsHidden) {
                                showControls();
                                scheduleHideControls();
                            } else {
                                hideControls();
                                uiHandler.removeCallbacks(hideControlsTask);
                            }
                        }
                    }
                }
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater while the thumb is dragged, so it does not pull the thumb back
                // to the playing position.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // Progress is in milliseconds, because onPrepared sets the max to the duration and
                // the updater writes getCurrentPosition.
                videoView.seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // currentPath stays set after completion, so the next tap goes to resumePlayback
                // rather than playVideo.
                showControls();
                playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        });


        //Set thumbnail
        Bitmap bitmap = ImageUtils.loadThumbnail(localPath);
        thumbnail.setImageBitmap(bitmap);
        // Until the video is prepared, this label shows the duration string from the arguments;
        // onPrepared replaces it with the formatted real duration.
        totalTimeText.setText(getArguments().getString(ARG_MEDIA_DURATION));

        return view;
    }

    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        // getIdentifier returns 0 when the platform has no such dimen; an 8 dp margin converted to
        // pixels is then used instead.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) DensityUtils.dpToPx(8.0f, getActivity());
    }

    private void hideControls() {
        // The play button only fades to alpha 0 over 300 ms, while the seek bar and both labels
        // are set GONE.
        playButton.animate().alpha(0.0f).setDuration(300).start();
        seekBar.setVisibility(View.GONE);
        currentTimeText.setVisibility(View.GONE);
        totalTimeText.setVisibility(View.GONE);
        listener.onControlsHidden();
        controlsHidden = true;
    }

    private void pausePlayback() {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    private void playVideo(String path) {
        videoView.requestFocus();
        // The thumbnail is hidden and the video shown right away, but the seek bar max and total
        // label wait for onPrepared.
        videoView.setVideoURI(Uri.parse(path));
        thumbnail.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int duration = videoView.getDuration();
                seekBar.setMax(duration);
                totalTimeText.setText("" + MediaUtils.formatDuration(duration));
            }
        });
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        startProgressUpdates();
        scheduleHideControls();
        // Recorded last, so the next tap on this path is treated as a pause or a resume.
        currentPath = path;
    }

    private void resumePlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        thumbnail.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Removing the updater first keeps a single update loop if one is still posted when
        // playback resumes.
        progressHandler.removeCallbacks(progressUpdater);
        startProgressUpdates();
        scheduleHideControls();
    }

    private void showControls() {
        playButton.animate().alpha(1.0f).setDuration(300).start();
        seekBar.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        totalTimeText.setVisibility(View.VISIBLE);
        listener.onControlsShown();
        controlsHidden = false;
    }

    private void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow);
        currentPath = "";
        if (videoView != null) {
            // suspend releases the player. With currentPath cleared, the next play tap calls
            // playVideo, which sets the URI again.
            videoView.suspend();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs when this page leaves view: it saves the position, releases the player and shows
        // the controls. videoView is null before onCreateView, so nothing is saved in that case.
        if (!isVisibleToUser) {
            if (videoView != null) {
                // last position
                lastPosition = videoView.getCurrentPosition();

                stopPlayback();
                showControls();
            }

        }

        // Progress updates stop on every call, whether the page is becoming visible or not.
        if (!(progressHandler == null || progressUpdater == null))
            progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        showControls();

                // last position
                if (videoView != null && videoView.getCurrentPosition() != 0) {
                    lastPosition = videoView.getCurrentPosition();
                }

        progressHandler.removeCallbacks(progressUpdater);
        System.out.println("ONPause ");

    }

    @Override
    public void onResume() {
        super.onResume();

        // bring back last position
        if (videoView != null) {
            int pos = lastPosition;
            // -1 means no position has been saved, so no seek is made.
            if (pos != -1) {
                videoView.seekTo(pos);
            }
        }

    }
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // scheduleHideControls may post this task several times. The first run hides the
            // controls only if the video is playing and they are showing, then removeCallbacks
            // drops every other queued copy.
            if (videoView.isPlaying() && !controlsHidden)
                hideControls();
            uiHandler.removeCallbacks(this);
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            currentTimeText.setText("" + MediaUtils.formatDuration(videoView.getCurrentPosition()));
            // Reposts itself every 100 ms until onStartTrackingTouch, setUserVisibleHint, onPause
            // or resumePlayback removes it.
            progressHandler.postDelayed(this, 100);
        }
    };

    private void scheduleHideControls() {
        // Controls hide 2000 ms after each post, but only if the video is still playing then.
        uiHandler.postDelayed(hideControlsTask, 2000);
    }

    private void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void attachListener(Context mContext) {
        listener = (PlaybackListener) mContext;
    }
}
