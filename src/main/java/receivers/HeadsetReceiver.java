package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import events.HeadsetStateEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Registered by the chat screen for ACTION_HEADSET_PLUG; passes the plug state (0 out, 1 in) on
 * as a HeadsetStateEvent.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            EventBus.getDefault().post(new HeadsetStateEvent(intent.getIntExtra("state", -1)));
        }
    }
}
