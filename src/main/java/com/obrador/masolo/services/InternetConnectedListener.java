/*
 * Watches the Realtime Database's ".info/connected" flag and, whenever it reads true, replays work
 * that DataManager queued while offline: unsent messages, message-state events, voice-message
 * requests and group changes, each handed to ServiceLauncher or GroupSync. onCreate builds both
 * references before onStartCommand attaches the single listener. onDestroy detaches that listener
 * and starts the service again. Each start command also registers a server-side write of the
 * server timestamp at this user's presence node for when the connection drops.
 */
package com.obrador.masolo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.model.realms.GroupChange;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Setting;
import com.obrador.masolo.model.realms.Toggle;
import com.obrador.masolo.utils.MyApp;

import store.DataManager;
import app.store.FirebaseRefs;
import app.store.GroupSync;
import store.IdGenerator;
import app.store.ServiceLauncher;

public class InternetConnectedListener extends Service  {

    DatabaseReference connectedRef ;
    DatabaseReference presenceRef;
    ValueEventListener connectedListener;

    private void resendPendingMessages() {

        if(DataManager.getInstance().getUnsentMessages().isEmpty()){
            return;
        }

        // Only the message and chat ids are handed on, not the Message object itself.
        for (Message message : DataManager.getInstance().getUnsentMessages()){
            ServiceLauncher.sendNetworkRequest(
                    this, message.getMessageId(), message.getChatId());
        }


    }


    private void resendPendingMessageStates(){
        // Key, value and priority come straight from the stored Setting; the third argument is
        // always null here.
        for (Setting event: DataManager.getInstance().getAllEvents()){
            ServiceLauncher.updateMessageState(this,
                    event.getKey(), event.getValue(),null, event.getPriority());
        }

    }

    private void resendPendingVoiceMessageStates(){
        for (Toggle request: DataManager.getInstance().getAllRequests()){
            ServiceLauncher.updateVoiceMessageState(this,
                    request.getKey(), request.getValue(),null );
        }
    }

    private void syncPendingGroups() {

        // getUserId() is used as the group key. Type 2 replays the stored group event as an
        // update; any other type refetches and creates the group from that key.
        for (GroupChange group: DataManager.getInstance().getAllGroups()){

            String key = group.getUserId();
            if(group.getType() ==2) {
                GroupSync.updateGroup(this,
                           key,
                        group.getEvent(), null);
            }
            else {
                GroupSync.fetchAndCreateGroup(this,
                        key, false, null);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

       // ".info/connected" is a special Firebase path whose Boolean value tracks this client's
       // connection to the database server.
       connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
       presenceRef = FirebaseRefs.presence
            .child(IdGenerator.currentUid());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after removal keeps this instance's listener from firing once the
        // service is destroyed.
        if (connectedListener != null) {
            connectedRef.removeEventListener(connectedListener);
            connectedListener = null;
        }
        // restart so the connection listener keeps running
        Intent intent = new Intent(this, InternetConnectedListener.class);
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The listener is attached on the first start command only, so repeated starts reuse it.
        if (connectedListener == null) {
            connectedListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Firebase calls this at once with the current state and again on every
                    // change, so the queues are replayed after each reconnect, not only the first
                    // one.
                    boolean connected = dataSnapshot.getValue(Boolean.class);
                    if(connected){
                        resendPendingMessages();
                        resendPendingMessageStates();
                        resendPendingVoiceMessageStates();
                        syncPendingGroups();



                        // In the background the queues are still replayed, but the user is not
                        // marked online.
                        if(MyApp.isInForeground()) {
                            IdGenerator.setOnlineStatus();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            connectedRef.addValueEventListener(connectedListener);
        }

        // The server runs this write itself when the client disconnects; it is registered again on
        // every start command, not only the first.
        presenceRef.onDisconnect()
            .setValue(ServerValue.TIMESTAMP);

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
