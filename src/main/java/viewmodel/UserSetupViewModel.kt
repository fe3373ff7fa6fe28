/*
 * Writes the signed-in user's profile to users/<uid>. Once that write succeeds, it copies the same
 * values into UserSession and posts (true, null) to setupResult; every failure posts false with a
 * NetworkException. setupUser either saves at once, reusing the photo URL last published by
 * fetchUserPhoto, or first uploads the local image and saves with its download URL. saveUser alone
 * builds the map and updates the session.
 */
package viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.store.AppInfo
import app.store.FirebaseRefs
import app.store.FirebaseUsers
import app.store.ImageUtils
import app.store.UserSession
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.obrador.masolo.R
import errors.NetworkException
import java.io.File
import java.util.UUID

/**
 * Saves the signed-in user's profile (name, photo, phone, version) under users/<uid> and in the
 * session. setupResult gets (true, null) once saved, or (false, error).
 */
class UserSetupViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Backs setupResult: the first value is success, the second the error, which is null on
     * success.
     */
    private val result = MutableLiveData<Pair<Boolean, Throwable?>>()
    private val photoUrl = MutableLiveData<String>()

    val setupResult: LiveData<Pair<Boolean, Throwable?>> get() = result
    val userPhotoUrl: LiveData<String> get() = photoUrl

    /** Publishes the photo already stored for this user, if any. */
    fun fetchUserPhoto() {
        val uid = FirebaseUsers.currentUid() ?: return
        FirebaseRefs.usersRef.child(uid).child("photo").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Only a non-null string is published, so a user with no stored photo leaves
                // photoUrl unset.
                snapshot.getValue(String::class.java)?.let { photoUrl.value = it }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /** Uploads the photo at imagePath (when given) to images/<uuid>.jpg, then saves the profile. */
    fun setupUser(imagePath: String?, name: String) {
        if (imagePath == null) {
            // With no new image, the URL from fetchUserPhoto is reused; if that call has not
            // answered yet or found nothing, the profile is saved without a photo field.
            saveUser(name, photoUrl.value, null)
            return
        }
        val ref = FirebaseRefs.images.child(UUID.randomUUID().toString() + ".jpg")
        ref.putFile(Uri.fromFile(File(imagePath)))
            .continueWithTask { task ->
                if (!task.isSuccessful) throw task.exception!!
                // A failed upload is rethrown just above, so the chained task fails and the
                // download URL is asked for only after a successful upload.
                ref.downloadUrl
            }
            .addOnCompleteListener { task: Task<Uri> ->
                if (task.isSuccessful) saveUser(name, task.result.toString(), imagePath)
                else result.value = Pair(false, NetworkException(task.exception))
            }
    }

    private fun saveUser(name: String, photo: String?, imagePath: String?) {
        val uid = FirebaseUsers.currentUid()
        if (uid == null) {
            // A missing signed-in user is reported as a NetworkException with no cause.
            result.value = Pair(false, NetworkException(null))
            return
        }
        val app = getApplication<Application>()
        val phone = FirebaseUsers.getPhoneNumber()
        val status = app.getString(R.string.default_status)
        val user = HashMap<String, Any>()
        user["name"] = name
        user["phone"] = phone
        user["status"] = status
        // Optional fields are left out of the map, and updateChildren only touches the keys it is
        // given, so a photo or thumbnail already on the server stays.
        if (photo != null) user["photo"] = photo
        val version = AppInfo.getAppVersion(app)
        if (version.isNotEmpty()) user["ver"] = version
        // A thumbnail is made only from a new local image, then encoded to a string for the
        // thumbImg field.
        val thumb = imagePath?.let { ImageUtils.encodeToString(ImageUtils.makeThumbnail(ImageUtils.loadBitmap(it))) }
        if (thumb != null) user["thumbImg"] = thumb

        FirebaseRefs.usersRef.child(uid).updateChildren(user).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                UserSession.setUserName(name)
                UserSession.setPhoneNumber(phone)
                UserSession.setCountryCode(phone)
                UserSession.setStatus(status)
                if (imagePath != null) UserSession.setUserPhotoPath(imagePath)
                if (thumb != null) UserSession.setThumbImage(thumb)
                // Set last, only after the server write succeeded and every profile value is in
                // the session.
                UserSession.setUserInfoSaved(true)
                result.value = Pair(true, null)
            } else {
                result.value = Pair(false, NetworkException(task.exception))
            }
        }
    }
}
