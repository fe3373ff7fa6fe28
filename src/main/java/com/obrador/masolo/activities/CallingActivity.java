package com.obrador.masolo.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.FireCall;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.services.CallingService;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.Date;

import store.DataManager;

/**
 * The call screen. Extras: "uid" of the callee, "is_video", and "phone-call-type" (1 for a call
 * this side places), which is also the type the call log entry starts with. While the call is
 * live the audio mode is "in communication", which is what MyApp.isCallActive reads.
 */
public class CallingActivity extends AppCompatActivity {

    private TextView stateView;
    private Call call;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        TextView nameView = findViewById(R.id.tv_call_username);
        stateView = findViewById(R.id.tv_call_state);
        ImageButton hangupButton = findViewById(R.id.btn_hangup);

        String uid = getIntent().getStringExtra("uid");
        boolean isVideo = getIntent().getBooleanExtra("is_video", false);
        int callType = getIntent().getIntExtra("phone-call-type", 1);
        User user = DataManager.getInstance().findUserByUid(uid);
        nameView.setText(user != null ? user.getUserName() : uid);
        stateView.setText(isVideo ? R.string.video_calling : R.string.calling);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        call = isVideo ? CallingService.getSinchClient(this).getCallClient().callUserVideo(uid)
                : CallingService.getSinchClient(this).getCallClient().callUser(uid);
        DataManager.getInstance().saveRecord(new FireCall(call.getCallId(), user, callType,
                new Date().getTime(), user != null ? user.getPhone() : null, isVideo));
        call.addCallListener(new CallListener() {
            @Override
            public void onCallProgressing(Call call) {
                stateView.setText(R.string.ringing);
            }

            @Override
            public void onCallEstablished(Call call) {
                stateView.setText(R.string.connected);
            }

            @Override
            public void onCallEnded(Call endedCall) {
                CallEndCause cause = endedCall.getDetails().getEndCause();
                // A refused call is logged as declined and an unanswered one as missed; a call
                // that was hung up keeps the type it was logged with.
                if (cause == CallEndCause.DENIED) {
                    DataManager.getInstance().markCallDeclined(endedCall.getCallId());
                } else if (cause == CallEndCause.NO_ANSWER || cause == CallEndCause.TIMEOUT) {
                    DataManager.getInstance().markCallMissed(endedCall.getCallId());
                }
                stateView.setText(R.string.call_ended);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                finish();
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.hangup();
            }
        });
    }
}
