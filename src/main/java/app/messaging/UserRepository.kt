/*
 * Resolves member uids into User objects for the group and broadcast loaders, emitting a single
 * list once every lookup has finished.
 */
package app.messaging

import store.DataManager as ChatStore
import com.obrador.masolo.model.realms.User
import io.reactivex.Observable

object UserRepository {
    // Uses locally stored users where possible and fetches the others; the current user is skipped
    fun getUsers(uids: List<String>): Observable<List<User>> {
        val userTokenSources: MutableList<Observable<User>> = ArrayList<Observable<User>>()
        for (uid in uids) {
            if (uid != Session.getUid()) {
                val existingUser: User? =
                    ChatStore.getInstance().findUserByUid(uid)
                if (existingUser != null) {
                    userTokenSources.add(Observable.just<User>(existingUser))
                    continue
                }
                userTokenSources.add(Session.fetchUser(uid).toObservable())
            }
        }

        // Sources are merged, so the list follows completion order rather than the order of uids.
        // Duplicate uids give duplicate users, an empty input gives an empty list, and one failed
        // fetch fails the whole list.
        return Observable.merge<User>(userTokenSources)
            .toList()
            .toObservable()
            .map<List<User>> {
                it.filterNotNull().toMutableList()
            }
    }
}
