package sync;

import com.obrador.masolo.model.realms.User;

import app.store.FirebaseUsers;
import store.DataManager;

/**
 * Work done each time the main screen starts: the stored contacts' profile thumbnails are brought
 * in line with the ones on the server.
 */
public class StartupSync {

    public static void start() {
        for (User user : DataManager.getInstance().getRegisteredContacts()) {
            FirebaseUsers.loadThumb(user, null);
        }
    }
}
