/*
 * Runs the pre-call checks for a voice or video call, asks the user to confirm, then shows a
 * loading dialog while FirebaseUsers.checkUserJoined checks the callee's uid. The checks run in a
 * fixed order, and the first one that fails shows a toast and stops: connectivity, an already
 * active call in MyApp, then camera plus microphone for video or the microphone alone for voice.
 * The asynchronous callback dismisses the loading dialog, then either shows an error snackbar or
 * launches CallingActivity with the call type, video flag and uid as extras.
 */
package app.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.CallingActivity;
import com.obrador.masolo.utils.MyApp;

/** Starts a voice or video call after a confirmation dialog. */
public class CallStarter {

    /**
     * Held for the object's lifetime and used as the context for every toast, dialog and launched
     * intent.
     */
    Activity activity;
    public CallStarter(Activity activity) {
        this.activity = activity;
    }

    /** Confirms, then opens the CallingActivity unless the check reports a failure. */
    public void startCall(final boolean isVideo, final String uid) {
        if (!NetworkUtils.isOnline(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (MyApp.isCallActive()) {
            Toast.makeText(activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isVideo && !PermissionUtils.hasCallPermissions(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isVideo && !PermissionUtils.hasAudioPermission(activity)) {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setMessage(isVideo ? R.string.video_call_confirmation : R.string.voice_call_confirmation);

        builderSingle.setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(activity.getResources().getString(R.string.loading));
                        progressDialog.show();

                        // The callback's argument is true when the check failed. The progress
                        // dialog stays on screen until this callback runs.
                        FirebaseUsers.checkUserJoined(uid, new FirebaseUsers.BooleanCallback() {
                            @Override
                            public void onResult(boolean failed) {
                                progressDialog.dismiss();
                                if (failed) {
                                    MediaUtils.showSnackbar(activity, activity.getResources().getString(R.string.error_calling));
                                } else {
                                    Intent i = new Intent(activity, CallingActivity.class);
                                    // These extra keys must match the ones CallingActivity reads.
                                    // The value 1 is sent as the phone-call type for every call
                                    // started here.
                                    i.putExtra("phone-call-type", 1);
                                    i.putExtra("is_video", isVideo);
                                    i.putExtra("uid", uid);
                                    activity.startActivity(i);
                                }
                            }
                        });
                    }
                });

        builderSingle.show();
    }
}
