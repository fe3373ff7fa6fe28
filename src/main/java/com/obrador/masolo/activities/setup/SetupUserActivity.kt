/*
 * Collects a username, a display name and an optional cropped profile photo, then hands them to
 * UserSetupViewModel to finish account setup. onCreate registers observers for the setup result
 * and the profile photo URL, wires the next button, the FAB, the image and the keyboard Done
 * action, and then asks the view model for the current photo. The next button, the FAB and the
 * Done action all lead to submitSetup. It checks both fields, saves them to UserSession, shows a
 * blocking progress dialog, may restore a local backup and then calls setupUser. The result comes
 * back through onSetupResult, which on success replaces the whole task with RegistrationActivity2.
 * Photo picking goes through the crop library, and onActivityResult stores the path that setupUser
 * later receives.
 */
package com.obrador.masolo.activities.setup

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.obrador.masolo.R
import com.obrador.masolo.additions.ui.RegistrationActivity2
import com.theartofdev.edmodo.cropper.CropImage
import de.hdodenhof.circleimageview.CircleImageView
import errors.BackupMismatchException
import errors.NetworkException
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.realm.exceptions.RealmMigrationNeededException
import java.io.IOException
import app.store.BackupRestorer
import app.store.CropOptions
import app.store.FileUtils
import app.store.KeyboardUtils
import app.store.MediaFiles
import app.store.UserSession
import viewmodel.UserSetupViewModel

class SetupUserActivity : AppCompatActivity() {
    /**
     * Null until the first submit and replaced on each submit; onSetupResult, onPause and onResume
     * each dismiss it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Stays null until a crop has been copied without error, so a setup with no picked photo
     * passes null to setupUser.
     */
    private var imagePath: String? = null
    /**
     * The view model comes from viewModels(), so it is scoped to this activity and kept across
     * configuration changes.
     */
    private val viewModel: UserSetupViewModel by viewModels()
    private val logTag = SetupUserActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_userq)

        viewModel.setupResult.observe(this) { event ->

            onSetupResult(event)
        }

        // Each URL the view model publishes is loaded straight into the round profile image.
        viewModel.userPhotoUrl.observe(this) { photoUrl ->
            onPhotoUrlChanged(photoUrl)
        }

        (findViewById(R.id.nextButton) as Button)!!.setOnClickListener(View.OnClickListener { v ->
            onNextClicked(
                    v
            )
        })
        (findViewById(R.id.fabSubmit) as FloatingActionButton).setOnClickListener(View.OnClickListener { v ->
            onFabClicked(
                    v
            )
        })




        (findViewById(R.id.profileImage) as CircleImageView)!!.setOnClickListener(View.OnClickListener { v ->
            onImageClicked(
                    v
            )
        })
        (findViewById(R.id.usernameInput) as EditText)!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            onEditorAction(
                    v,
                    actionId,
                    event
            )
        })

        // Called after both observers are registered, so the URL it produces is handled by
        // onPhotoUrlChanged.
        viewModel.fetchUserPhoto()
    }

    /**
     * Both fields must be non-empty. For example, username "ana" with an empty display name takes
     * the else branch, where only the username field shows an error. In that case nothing is
     * saved, no dialog is shown and the view model is not called.
     */
    private fun submitSetup() {
        if (!TextUtils.isEmpty(
                        (findViewById(R.id.usernameInput) as EditText).text.toString()
                ) && !TextUtils.isEmpty(
                        (findViewById(R.id.displayNameInput) as EditText).text.toString()
                )
        ) {
            // Both values are saved here as well as in the click handlers, because the keyboard
            // Done path reaches submitSetup without saving first.
            UserSession.saveUserName((findViewById(R.id.usernameInput) as EditText).text.toString())
            UserSession.saveDisplayName((findViewById(R.id.displayNameInput) as EditText).text.toString())

            // The dialog cannot be cancelled, so it blocks input until onSetupResult, onPause or
            // onResume dismisses it.
            progressDialog = ProgressDialog(this).apply { setMessage(getString(R.string.loading)) }
            progressDialog?.setCancelable(false)
            progressDialog?.show()

            //restore local backups, if available
            if ((findViewById(R.id.restoreBackupCheckbox) as CheckBox).visibility == View.VISIBLE) {
                // A restore needs the checkbox to be both visible and checked. A hidden checkbox
                // is ignored even if it is in the checked state.
                if ((findViewById(R.id.restoreBackupCheckbox) as CheckBox).isChecked) {
                    try {
                        val backupRestorer = BackupRestorer(this)
                        // The restore runs right here, before setupUser. A failure only shows a
                        // toast, and setup goes on without the backup.
                        backupRestorer.restore()
                    } catch (e: IOException) {
                        // IO and Realm migration failures share one message, while a backup
                        // mismatch gets its own message at 120.
                        e.printStackTrace()
                        Toast.makeText(this, R.string.error_restoring_backup, Toast.LENGTH_SHORT).show()
                    } catch (e: RealmMigrationNeededException) {
                        e.printStackTrace()
                        Toast.makeText(this, R.string.error_restoring_backup, Toast.LENGTH_SHORT).show()
                    } catch (e: BackupMismatchException) {
                        e.printStackTrace()
                        Toast.makeText(this, R.string.backup_file_mismatched, Toast.LENGTH_SHORT).show()
                    }

                }
            }


            Log.e(
                    logTag, "Glide Data user_img_setup -- :  " + (findViewById(
                            R.id.usernameInput
                    ) as EditText).text + " et " + (findViewById(R.id.displayNameInput) as EditText).text
            )

            Log.e(
                    logTag, "limit check oui === " + UserSession.getFirstName() + " dd " + UserSession.getLastName()
            )

            // Only the image path and the username are passed. The display name reaches later
            // screens through UserSession and the registration intent.
            viewModel.setupUser(
                    imagePath,
                    (findViewById(R.id.usernameInput) as EditText).text.toString()
            )
        } else {
            (findViewById(R.id.usernameInput) as EditText).error = getString(R.string.username_is_empty)
        }
    }

    /**
     * Both listener callbacks hide the progress bar, so the spinner goes away whether the load
     * succeeds or fails.
     */
    private fun loadProfileImage(url: String) {
        Glide.with(this)
                .load(url)
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onException(e: Exception, model: String?, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {

                        Log.e(
                                logTag, "Glide Data user_img_setup : " + e.localizedMessage + " " + e.message
                        )


                        (findViewById(R.id.progressBar) as ProgressBar).setVisibility(View.GONE)

                        // Returning false leaves Glide to run its usual failure handling for the
                        // target.
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {

                        Log.e(
                                logTag, "Glide Data user_img_setup : ResourceReady "
                        )

                        (findViewById(R.id.progressBar) as ProgressBar)!!.visibility = View.GONE
                        // Returning false lets Glide put the drawable into the CircleImageView
                        // itself.
                        return false
                    }
                })
                .into(findViewById(R.id.profileImage) as CircleImageView)
    }

    /**
     * navigateToRegistration runs only on success; a failure stays on this screen and shows the
     * snackbar so the user can retry.
     */
    private fun onSetupResult(event: Pair<Boolean, Throwable?>) {
        // The dialog is dismissed for every outcome. Pair(false, null) does nothing beyond this
        // line.
        progressDialog?.dismiss()
        val success = event.first
        val error = event.second
        // Only a successful result starts RegistrationActivity2.
        if (success) {
            navigateToRegistration()
        } else if (error != null) {
            val isInternetCog = error is NetworkException

            showNoInternetSnackbar()
        }
    }

    /**
     * Receives every URL the view model publishes after fetchUserPhoto and passes it to Glide.
     */
    private fun onPhotoUrlChanged(photoUrl: String) {

        Log.e(
                logTag, "Glide Data user_img_setup : photoUrl " + photoUrl
        )
        loadProfileImage(photoUrl)
    }

    /**
     * The fields are saved before submitSetup checks them, so UserSession receives the values even
     * when they are then rejected as empty.
     */
    private fun onNextClicked(view: View) {
        KeyboardUtils.hideKeyboard(this, (findViewById(R.id.usernameInput) as EditText))
        val original_username = (findViewById(R.id.usernameInput) as EditText)!!.text.toString()
        Log.e(
                logTag, "Glide Data user_img_setup :  " + original_username + " et " + (findViewById(R.id.displayNameInput) as EditText).text
        )
        UserSession.saveUserName((findViewById(R.id.usernameInput) as EditText).text.toString())
        UserSession.saveDisplayName((findViewById(R.id.displayNameInput) as EditText).text.toString())
        submitSetup()
    }

    /**
     * Does the same as onNextClicked, without the log line.
     */
    private fun onFabClicked(view: View) {

        KeyboardUtils.hideKeyboard(this, (findViewById(R.id.usernameInput) as EditText))
        UserSession.saveUserName((findViewById(R.id.usernameInput) as EditText).text.toString())
        UserSession.saveDisplayName((findViewById(R.id.displayNameInput) as EditText).text.toString())
        submitSetup()
    }

    private fun onImageClicked(view: View) {
        openImagePicker()
    }

    /**
     * Only the Done action is consumed by returning true. Any other action returns false, so the
     * system handles it.
     */
    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSetup()
            return true
        }
        return false
    }

    /**
     * Starts the crop activity, and its result returns to onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun openImagePicker() {
        CropOptions.defaultOptions().start(this)
    }


    /**
     * Anchored to android.R.id.content, the root of the activity's content, so no layout-specific
     * view is needed.
     */
    private fun showNoInternetSnackbar() {
        Snackbar.make(
                findViewById(android.R.id.content),
                R.string.no_internet_connection1,
                Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * The fields are saved again here because onResume can reach this method without any submit in
     * the current session.
     */
    private fun navigateToRegistration() {


        UserSession.saveUserName((findViewById(R.id.usernameInput) as EditText).text.toString())
        UserSession.saveDisplayName((findViewById(R.id.displayNameInput) as EditText).text.toString())

        Log.e(
                logTag, "limit check oui dddd === " + UserSession.getFirstName() + " dd " + UserSession.getLastName()
        )
        val intent = Intent(this, RegistrationActivity2::class.java)
        // The display name field is sent under the "et_username_setupLas" extra, and "inapp" is
        // set to "no".
        intent.putExtra("et_username_setupLas", (findViewById(R.id.displayNameInput) as EditText).text.toString())
        intent.putExtra("inapp", "no")
        // CLEAR_TASK together with NEW_TASK removes this activity and everything under it, so Back
        // from registration cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop request is handled. A RESULT_CANCELED result matches neither branch and is
        // ignored without a message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            when (resultCode) {
                RESULT_OK -> {
                    val selectedImageUri: Uri = result.getUri()
                    val userImageFile: java.io.File = MediaFiles.getUserImageFile()
                    try {
                        // The crop is copied into the app's user image file first, so imagePath
                        // points to that copy and not to the crop library's URI.
                        FileUtils.copyPathToFile(selectedImageUri.path, userImageFile)

                        //set profile image
                        Glide.with(this)
                                .load(userImageFile)
                                .into(findViewById(R.id.profileImage) as CircleImageView)
                        // This line is reached only if the copy did not throw, so a failed copy
                        // keeps the previous imagePath.
                        imagePath = userImageFile.path
                        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
                    } catch (e: IOException) {
                        e.printStackTrace()
                        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
                        Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show()
                    }
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ->
                    Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * The dialog is dismissed on every pause and is not shown again on resume, even if setup is
     * still running.
     */
    override fun onPause() {
        super.onPause()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Once setup is marked done, coming back to this screen goes straight to registration, and
        // navigateToRegistration also finishes this activity.
        if (UserSession.isSetupDone()) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            navigateToRegistration()
        }
    }
}
