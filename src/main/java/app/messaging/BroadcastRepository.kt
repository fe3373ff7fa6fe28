/*
 * Reads broadcast lists from the Firebase database and turns each broadcast into a local User
 * record that carries a Group2 holding its members. getUserBroadcasts reads the ids flagged true
 * under the user's node and loads each one through getBroadcast. getBroadcast reads the broadcast
 * node, resolves its members other than the current user through UserRepository, then saves the
 * record and its chat through createBroadcast. Each load therefore writes to the local store as a
 * side effect.
 */
package app.messaging

import store.DataManager as ChatStore
import app.store.FirebaseRefs
import app.store.UserSession
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.google.firebase.database.DataSnapshot
import com.obrador.masolo.model.realms.Group2
import com.obrador.masolo.model.realms.User
import io.realm.RealmList
import java.util.Date
import io.reactivex.Observable

class BroadcastRepository {
    // Returns the broadcasts a user belongs to
    fun getUserBroadcasts(uid: String): Observable<List<User>> {
        // Only ids whose value is true pass the query. If the node is missing, the read completes
        // empty and toSingle supplies an empty list, so no broadcast load starts.
        return RxFirebaseDatabase.observeSingleValueEvent(FirebaseRefs.broadcastsByUser
            .child(uid).orderByValue().equalTo(true))
            .map { dataSnapshot ->
                if (!dataSnapshot.hasChildren())
                    return@map emptyList<String>()
                dataSnapshot.children
                    .map { child -> child.key!! }
            }
            .toSingle(emptyList())
            .flatMapObservable { broadcastsIds ->
                broadcastsIds
                    .map { id -> getBroadcast(id) }
                    .let { sources -> Observable.merge(sources) }
                    .toList()
                    .toObservable()
            }
    }

    // Loads a single broadcast by id
    fun getBroadcast(broadcastId: String): Observable<User> {
        // A missing broadcast node completes empty, so this emits nothing and that broadcast is
        // simply left out of the getUserBroadcasts list.
        return RxFirebaseDatabase.observeSingleValueEvent(FirebaseRefs.broadcastsRef.child(broadcastId))
            .flatMapObservable { dataSnapshot ->
                val info = dataSnapshot.child("info")
                val users = dataSnapshot.child("users")
                val ids: List<String> = filterOtherUserIds(users).filterNotNull()
                UserRepository.getUsers(ids)
                    .map { Pair(it, info) }
            }
            .map { pair: Pair<List<User>, DataSnapshot> ->
                val users: List<User> = pair.first
                val info: DataSnapshot = pair.second
                val name: String = info.child("name").getValue(String::class.java) ?: ""
                // Without a stored timestamp, the broadcast is dated at the moment it is loaded.
                val createdAt: Long = info.child("timestamp").getValue(Long::class.java) ?: Date().time
                createBroadcast(name, users, broadcastId, createdAt)
            }
    }

    // Creates and saves a broadcast locally and creates its chat
    private fun createBroadcast(
        broadcastName: String,
        selectedUsers: List<User>,
        broadcastId: String,
        timestamp: Long
    ): User {
        val broadCastUser = User()
        broadCastUser.setUserName(broadcastName)
        broadCastUser.setStatus("")
        broadCastUser.setPhone("")
        val broadCastList: RealmList<User> = RealmList<User>()
        broadCastList.addAll(selectedUsers)

        val newBroadcast = Group2()
        // The broadcast id goes into the title, the display name into the user name, and the
        // current user's id into the thread id.
        newBroadcast.changeTitle(broadcastId)
        newBroadcast.changeUsers(broadCastList)
        newBroadcast.setTimestamp(timestamp)
        newBroadcast.changeThreadId(UserSession.getCurrentUserId())

        broadCastUser.setBroadcast(newBroadcast)
        broadCastUser.setBroadcastBool(true)
        broadCastUser.setUid(broadcastId)

        ChatStore.getInstance().saveRecord(broadCastUser)
        ChatStore.getInstance().createChatForUser(broadCastUser)
        return broadCastUser
    }

    // Collects the member ids except the current user's
    private fun filterOtherUserIds(usersSnapshot: DataSnapshot): MutableList<String?> {
        val receivers: MutableList<String?> = ArrayList<String?>()
        for (u in usersSnapshot.children) {
            val channelId: String? = u.key
            // For members {me: true, a: true, b: true} with current uid me, the result is [a, b].
            if (channelId != Session.getUid()) receivers.add(channelId)
        }
        return receivers
    }
}
