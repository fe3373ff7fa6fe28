/*
 * Runs the "intent-action-sync-contacts" action on the IntentService worker thread and ignores
 * every other action. When ContactSync reports it is done, it posts ContactsSyncedEvent, sets the
 * contacts-synced flag and stops the service.
 */
package com.obrador.masolo.services;

import android.app.IntentService;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import app.store.ContactSync;
import app.store.UserSession;

import events.ContactsSyncedEvent;

public class SyncContactsService extends IntentService {

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent == null || intent.getAction() == null){
            return;
        }

        if(intent.getAction().equals("intent-action-sync-contacts")){

            ContactSync.syncContacts(this, new ContactSync.SyncCallback() {
                @Override
                public void onDone() {
                    EventBus.getDefault().post(new ContactsSyncedEvent());
                    UserSession.setContactsSynced(true);
                    // stopSelf() with no start id stops the service even if other intents are
                    // still queued.
                    stopSelf();
                }
            });
        }
    }

    public SyncContactsService() {
        super("SyncContactsService");
    }
}
