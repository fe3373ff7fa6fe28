/*
 * Loads group chats from the Firebase database into the local store. userGroups reads the current
 * user's group ids and runs getGroup for each one. getGroup reads the group node, resolves its
 * members through UserRepository, builds and saves the local record with createGroup, subscribes
 * to the group's messaging topic, then reads its latest events and stores them against that
 * record. These steps run in that order for each group, and an error at any step ends that group's
 * chain.
 */
package app.messaging

import durdinapps.rxfirebase2.RxFirebaseDatabase
import store.DataManager as ChatStore
import app.store.FirebaseRefs
import app.store.UserSession
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.messaging.FirebaseMessaging
import com.obrador.masolo.model.realms.Group3
import com.obrador.masolo.model.realms.GroupEvent
import com.obrador.masolo.model.realms.User
import io.realm.RealmList
import io.reactivex.Observable

class GroupRepository {
    // Loads the groups the current user belongs to
    val userGroups: Observable<List<User>>
        get() {
            return RxFirebaseDatabase.observeSingleValueEvent(FirebaseRefs.groupsByUser
                .child(Session.getUid()))
                .flatMapObservable { snapshot ->
                    val groupIds = snapshot.children
                        .map { child -> child.key }
                    val groups = groupIds
                        .map { groupId -> getGroup(groupId!!) }
                    // Groups arrive in completion order. A group whose node is missing emits
                    // nothing and is left out of the list, while any failed group fails the whole
                    // list.
                    Observable.merge(groups).toList().toObservable()
                }
                // A user in no groups has no node: the read completes empty and an empty list is passed on.
                .defaultIfEmpty(emptyList())
        }

    // Loads a single group by id, subscribes to its topic and stores its last events
    fun getGroup(groupId: String): Observable<User> {
        return RxFirebaseDatabase.observeSingleValueEvent(FirebaseRefs.groupsRef
            .child(groupId)
        ).toObservable()
            .flatMap { snapshot ->
                val users: DataSnapshot = snapshot.child("users")
                // Every member key is loaded, admin or not. UserRepository drops the current user,
                // and createGroup adds that user back at the end of the member list.
                val members: List<String> = users.children
                    .map { it }
                    .map { user -> user.key!! }
                UserRepository.getUsers(members).map { Pair(it, snapshot) }
            }
            .map {
                val users: List<User> = it.first
                val groupSnapshot: DataSnapshot = it.second

                val info: DataSnapshot = groupSnapshot.child("info")
                val usersSnapshot = groupSnapshot.child("users")

                val groupName: String = info.child("name").value as? String ?: ""

                val groupPhoto: String = info.child("photo").value as? String ?: ""
                val thumbImg: String = info.child("thumbImg").value as? String ?: ""
                val createdBy: String = info.child("createdBy").value as? String ?: ""
                // A value whose stored type does not match the cast falls back to its default, so
                // a timestamp not stored as a whole number becomes 0.
                val timestamp: Long = info.child("timestamp").value as? Long ?: 0L
                val onlyAdminsCanPost: Boolean = info.child("onlyAdminsCanPost").value as? Boolean ?: false
                // For users {a: true, b: false}, both a and b are loaded as members but only a
                // lands in adminIds.
                val adminIds: MutableList<String> = ArrayList<String>()
                for (admin in usersSnapshot.children) {
                    // A member is counted as an admin only when its value is true.
                    if (admin.value as? Boolean == true) {
                        val uid: String = admin.key!!
                        adminIds.add(uid)
                    }
                }
                createGroup(
                    groupId,
                    groupName,
                    thumbImg,
                    groupPhoto,
                    users,
                    adminIds,
                    timestamp,
                    createdBy,
                    onlyAdminsCanPost,
                    false
                )
            }
            .flatMap { groupUser ->
                Topics.subscribe(FirebaseMessaging.getInstance(), groupId)
                    .andThen(Observable.just(groupUser))
            }
            .flatMap { groupUser ->
                RxFirebaseDatabase.observeSingleValueEvent(FirebaseRefs.groupsEventsRef
                    .child(groupId)
                    .limitToLast(10)
                ).toObservable()
                    .map { Pair<DataSnapshot?, User>(it, groupUser) }
                    // A new group has no events yet: it is passed on without them.
                    .defaultIfEmpty(Pair<DataSnapshot?, User>(null, groupUser))
            }
            .map {
                val events: DataSnapshot? = it.first
                val groupUser: User = it.second
                // Each event is stored against the group under its own eventId, and an event with
                // no value is skipped.
                if (events != null && events.exists()) {
                    for (e in events.children) {
                        var event = e.getValue(object : GenericTypeIndicator<GroupEvent?>() {})
                        if (event != null) {
                            // Events whose start and end context match are stored as type 6, the
                            // same type createGroup gives its creation event, with contextEnd set
                            // to the text "null".
                            if (event.contextStart == event.contextEnd) {
                                event.eventType=6
                                event.contextEnd = "null"
                            }
                            event.createGroupEvent(groupUser, event.eventId)
                        }
                    }
                }
                groupUser
            }
    }

    // Creates and saves a group locally and, if this user created it, adds its creation and member events
    private fun createGroup(
        groupId: String,
        groupTitle: String,
        thumbImg: String,
        photoUrl: String,
        users: List<User>,
        adminUids: List<String>,
        timestamp: Long,
        createdBy: String,
        onlyAdminsCanPost: Boolean,
        isCreatedByThisUser: Boolean
    ): User {
        // The group is stored as a User whose uid is the group id and whose name, photo and
        // thumbnail are the group's. The Group3 it carries holds the member list and settings.
        val groupUser = User()
        groupUser.setUserName(groupTitle)
        groupUser.setPhoto(photoUrl)
        groupUser.setThumbImg(thumbImg)

        val groupList: RealmList<User> = RealmList<User>()
        for (user in users) {
            groupList.add(user)
        }
        groupList.add(UserSession.getCurrentUser())
        val newGroup = Group3()
        val tags: RealmList<String> = RealmList<String>()
        tags.addAll(adminUids)

        // Admin uids are kept in tags, the creator id in groupName, and the only-admins-can-post
        // flag in isPinned.
        newGroup.tags = tags
        newGroup.groupId = groupId
        newGroup.isActive = true
        newGroup.setUsers(groupList)
        newGroup.timestamp = timestamp
        newGroup.groupName = createdBy
        newGroup.isPinned = onlyAdminsCanPost

        groupUser.setGroup(newGroup)
        groupUser.setGroupBool(true)
        groupUser.setUid(groupId)
        ChatStore.getInstance().saveRecord(groupUser)
        ChatStore.getInstance().createChatForUser(groupUser)
        // When the flag is set, this records a type 6 creation event plus one type 2 event for
        // each member other than the current user, each with the current user's phone number as
        // contextStart. getGroup passes false here.
        if (isCreatedByThisUser) {
            val createdEvent = GroupEvent()
            createdEvent.setContextStart(Session.getPhoneNumber()!!)
            createdEvent.eventType=6
            createdEvent.createGroupEvent(groupUser, null)

            for (u in groupList) {
                if (u.uid != Session.getUid()) {
                    val addUserEvent = GroupEvent()
                    addUserEvent.setContextStart(Session.getPhoneNumber()!!)
                    addUserEvent.eventType = 2
                    addUserEvent.contextEnd = u.phone
                    addUserEvent.createGroupEvent(groupUser, null)
                }
            }
        }
        return groupUser
    }
}
