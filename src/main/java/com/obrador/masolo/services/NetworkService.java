/*
 * Routes start intents by their action string to group updates, group creation, a fetch of the
 * user's groups, saving a reply, message-state updates, or a transfer of a stored message. All
 * network work finishes in callbacks, not in onStartCommand. A null intent or one with no action
 * does nothing. The two public state methods update the local chat on success and record the
 * change in DataManager for a later retry on failure. onDestroy cancels downloads and starts the
 * service again, so it keeps running.
 */
package com.obrador.masolo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.Message;

import org.greenrobot.eventbus.EventBus;

import store.DataManager;
import app.store.DownloadManager;
import app.store.GroupManager;
import app.store.GroupSync;
import store.IdGenerator;
import app.store.UserSession;

import events.UserGroupsUpdatedEvent;

public class NetworkService extends Service {

    @Override
    public void onDestroy() {

        DownloadManager.cancelAll();
        super.onDestroy();
        Intent intent = new Intent(this, NetworkService.class);
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

       if(intent != null && intent.getAction() != null){
           // chatId is read for every action, but only the reply branch and the final else branch
           // use it.
           final String chatId = intent.getStringExtra("extra-chat-id");
           // This check starts the chain below, so an update-group action does not reach the
           // final else and its transfer lookup.
           if (intent.getAction().equals("intent-action-update-group")){
              GroupEvent event = intent.getParcelableExtra("extra-group-event");
              GroupSync.updateGroup(NetworkService.this, intent.getStringExtra("extra-group-id"),
                      event, null);
            }
           else if(intent.getAction().equals("intent-action-fetch-and-create-group")){
               GroupSync.fetchAndCreateGroup(NetworkService.this, intent.getStringExtra("extra-group-id"), false,null);
           }
           else if (intent.getAction().equals("intent-action-fetch-user-groups")){

               // If the fetch fails, nothing else happens. On success, the groups-fetched flag is
               // set and UserGroupsUpdatedEvent is posted whatever verifyMembership reports.
               GroupSync.fetchUserGroups(new GroupSync.GroupFetchCallback()
               {
                   @Override
                   public void onResult(boolean success) {
                       if(success){
                           GroupManager.verifyMembership(IdGenerator.currentUid(), new GroupManager.ResultCallback() {
                               @Override
                               public void onComplete(boolean success) {
                                   UserSession.setGroupsFetched(true);
                                   EventBus.getDefault().post(new UserGroupsUpdatedEvent());
                               }
                           });


                       }
                   }
               });

           }
           else if (intent.getAction().equals("intent-action-handle-reply")){
               // This extra uses the plain key "messageId", unlike the "extra-" keys above.
               final String messageId = intent.getStringExtra("messageId");

               final Message message = DataManager.getInstance().findMessage(messageId, chatId);

               // If the message is not stored locally, the intent is dropped without any further
               // action.
               if(message != null){

                   DownloadManager.saveRemote(message, new DownloadManager.ResultCallback() {
                       @Override
                       public void onResult(boolean success) {

                           // Group members are notified only when saveRemote succeeded and the
                           // message is not marked as a group message.
                           if(success && !message.isGroupMessage()){

                               IdGenerator
                                       .notifyGroupMembers(NetworkService.this, message.getChatId());
                           }
                       }
                   });


               }

           }
           else {


               // This branch covers the state-update actions and every unrecognised action string.
               final String messageId = intent.getStringExtra("messageId");

               if(intent.getAction().equals("intent-action-update-message-state")){

                   // "stat" defaults to 0 when the intent does not carry it.
                   updateMessageState(messageId,
                           intent.getStringExtra("my_uid"),
                           chatId,
                           intent.getIntExtra("stat", 0));

                  }
               else if(intent.getAction().equals("intent-action-update-voice-message-state")){

                   updateVoiceMessageState(
                           messageId,
                           chatId,
                           intent.getStringExtra("my_uid") );
               }
               else {
                   // Any other action transfers the stored message, with no callback, if it exists
                   // locally.
                   final Message message = DataManager.getInstance()
                           .findMessage(messageId, chatId);

                   if(message != null){
                       DownloadManager.transfer(message,null);

                   }

                 }

           }
       }




        return START_STICKY;
    }

    public void updateMessageState(final String messageId, final String myUid,
                   final String chatId, final int stat ) {

        // On success the local chat gets the new state and the queued event for this messageId is
        // deleted. On failure the triple is stored instead: for example, a failed stat of 3 queues
        // (myUid, messageId, 3) for InternetConnectedListener to replay later.
        IdGenerator.setUserInt(myUid, messageId, stat, new IdGenerator
                .SuccessCallback() {
            @Override
            public void onSuccess(boolean success) {

                if(success) {
                    DataManager.getInstance()
                            .updateMessageStateInChat(messageId, chatId, stat);
                    DataManager.getInstance()
                            .deleteEvent(messageId);
                }
                else {
                    DataManager.getInstance().addEvent(
                            myUid, messageId, stat);
                }

            }
        });
    }

    public void updateVoiceMessageState(final String messageId, final String chatId, final String myUid) {

        // Same pattern as updateMessageState: success marks the voice message seen and clears the queued
        // request, failure records one for a later retry.
        IdGenerator.markUserFlag(myUid, messageId, new IdGenerator.SuccessCallback() {
                @Override
                public void onSuccess(boolean success) {
                     if (success){
                         DataManager.getInstance()
                                 .markVoiceMessageSeenInChat(messageId,chatId );
                         DataManager.getInstance()
                                 .deleteRequest(messageId);
                     }
                     else {
                         // The queued record always carries true as its value.
                         DataManager.getInstance().addRecord(
                                 myUid, messageId, true);
                     }
                }
            });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
