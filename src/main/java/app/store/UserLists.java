/*
 * Small lookups over lists of ids and users. The two find methods search the given list first and
 * ask DataManager when nothing there matches.
 */
package app.store;

import com.obrador.masolo.model.realms.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import store.DataManager;

public class UserLists {
    /**
     * Symmetric difference. Example: [a,b] and [b,c] first give [a,b,b,c] with common part [b];
     * removeAll drops every b, leaving [a,c].
     */
    public static List<String> difference(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<>(list1);
        diff.addAll(list2);
        List<String> common = new ArrayList<>(list1);
        common.retainAll(list2);
        diff.removeAll(common);
        return diff;
    }

    /**
     * Matches through indexOf with a probe user that holds only the uid, so a user is found only
     * if User equality treats that probe as equal. Returns -1 when absent.
     */
    public static int indexOfUser(String uid, List<User> users) {
        User user = new User();
        user.setUid(uid);
        return users.indexOf(user);
    }


    public static User findOrFetchUser(String uid, RealmList<User> users) {
        User user = new User();
        user.setUid(uid);
        int i = users.indexOf(user);
        if (i == -1) {
            return DataManager.getInstance().findUserByUid(uid);
        }
        return users.get(i);
    }

    public static User findUserByPhone(String phone, RealmList<User> users) {
        for (User user : users) {
            // A null phone skips every list entry and goes straight to DataManager with null.
            if (user != null && phone != null) {
                if (user.getPhone() != null && user.getPhone().equals(phone)) {
                    return user;
                }
            }
        }
        return DataManager.getInstance().findUserByPhone(phone);
    }
}
