/*
 * Adds no behavior of its own. The constructor passes every argument unchanged to
 * ForwardContactsAdapter, so all listing and selection logic lives there.
 */
package app.adapters;

import android.content.Context;

import com.obrador.masolo.model.realms.User;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class SelectableUserAdapter extends ForwardContactsAdapter {

    public SelectableUserAdapter(
            OrderedRealmCollection<User> users,
            List<User> selectedUsers,
            List<User> existingUsers,
            boolean quietlyRemovedExisting,
            boolean autoUpdate,
            Context context,
            ForwardContactsAdapter.ForwardSelectionListener listener) {
        super(
                users,
                selectedUsers,
                existingUsers,
                quietlyRemovedExisting,
                autoUpdate,
                context,
                listener);
    }
}
