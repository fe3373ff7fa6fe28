/*
 * Handles an inline-reply broadcast. It takes the text the user typed into a notification's
 * RemoteInput and sends it, with the message uid and chat id, through ServiceLauncher. Then it
 * records the uid as handled in Settings2.
 */
package com.obrador.masolo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import app.store.ServiceLauncher;
import app.store.Settings2;

public class HandleReplyReceiver extends BroadcastReceiver {

    /**
     * Returns null when the intent carries no RemoteInput results, and that null is passed on to
     * sendReply.
     */
    private String getReplyText(Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results != null)
            return results.getCharSequence("KEY_TEXT_REPLY").toString();
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction().equals("intent-action-handle-reply")){
            String uid = intent.getStringExtra("uid");
            ServiceLauncher.sendReply(context,
                    uid,
                    intent.getStringExtra("extra-chat-id"),
                    getReplyText(intent)
            );
            new Settings2(context).markHandled(uid, true);
        }
    }
}
