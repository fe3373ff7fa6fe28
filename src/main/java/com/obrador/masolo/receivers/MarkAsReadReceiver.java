/*
 * Handles the mark-as-read broadcast for one chat. It reads the chat id and group flag from the
 * intent, clears that chat's unread state through DataManager, then either marks the chat read or
 * notifies members through FirebaseUsers. Finally it records the chat id as handled in Settings2.
 */
package com.obrador.masolo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import store.DataManager;
import app.store.FirebaseUsers;
import app.store.Settings2;

public class MarkAsReadReceiver extends BroadcastReceiver {

    /**
     * The chat's unread count is reset; a group chat is marked read locally; otherwise group
     * members are notified through FirebaseUsers.
     */
    private void markAsRead(Context context, boolean isGroup, String chatId){
        DataManager.getInstance().clearUnreadMessages(chatId);
        if(isGroup){
            DataManager.getInstance().markChatRead(chatId);
        } else {
            FirebaseUsers.notifyGroupMembers(context, chatId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction().equals("intent-action-mark-as-read")){
            String chatId = intent.getStringExtra("extra-chat-id");
            // isGroup defaults to false, so an intent without that extra takes the FirebaseUsers
            // branch.
            markAsRead(context, intent.getBooleanExtra("isGroup", false), chatId);
            new Settings2(context).markHandled(chatId, true);
        }
    }
}
