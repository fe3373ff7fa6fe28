/*
 * Runs phone-number sign-in with Firebase. The step fragments call back through AuthFlowListener.
 * requestVerificationCode normalises the number and starts verification, and the Firebase
 * callbacks then either navigate to the code-entry step or sign in directly. The verification id
 * from onCodeSent is kept here, so verifyCode depends on a code having been sent first. A
 * successful sign-in restarts the activity, and onStart then forwards any signed-in user to
 * SplashActivity, while setLoading shows requests in progress in both the shared progress bar and
 * the visible step fragment.
 */
package com.obrador.masolo.activities.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import authflow.AuthFlowListener
import authflow.AuthStepFragment
import authflow.FirebaseErrorMapper
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.obrador.masolo.R
import com.obrador.masolo.activities.SplashActivity
import app.messaging.PhoneVerifier
import app.store.FileUtils
import viewmodel.AuthenticationViewModel

class AuthenticationActivity : AppCompatActivity(), AuthFlowListener {

    private lateinit var navController: NavController
    lateinit var navHostFragment: NavHostFragment
    private lateinit var auth: FirebaseAuth
    /**
     * Built once in onCreate and handed to PhoneVerifier on every requestVerificationCode call.
     */
    private lateinit var verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private val viewModel: AuthenticationViewModel by viewModels()
    /**
     * Set by cancelVerification when the user backs out of the code step, and reset by the next
     * requestVerificationCode. While it is true, both automatic and typed-code credentials are
     * dropped instead of signing in.
     */
    private var verificationCancelled = false
    /**
     * Stays empty until onCodeSent fires; verifyCode pairs it with the typed code to build the
     * credential.
     */
    private var storedVerificationId: String = ""
    val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Normalised form of the last accepted number, which is forwarded to the code step as the
     * "phone" argument.
     */
    private var phoneNumber: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        navController = findNavController(R.id.nav_host_fragment)
        navController.setGraph(R.navigation.nav_signup)
        // Looked up after the graph is set; setLoading reads this host's child fragments to find
        // the visible step.
        navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        auth = FirebaseAuth.getInstance()

        verificationCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                resendToken = token
                storedVerificationId = verificationId

                // phoneNumber was stored by requestVerificationCode before verification started,
                // so the code screen shows the normalised number rather than the raw input.
                val bundle = bundleOf("phone" to phoneNumber)
                navController.navigate(R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment, bundle)
                setLoading(false)
            }

            // Firebase may resolve the credential without any typed input, so the user can skip
            // the code step entirely. The cancel check stops a sign-in the user has already
            // abandoned.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                if (verificationCancelled) return
                signInWithCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                setLoading(false)
                handleVerificationFailure(e)
            }
        }
    }

    /**
     * Runs on every start, including the restart after a successful sign-in, so an existing
     * session skips the whole flow.
     */
    override fun onStart() {
        super.onStart()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            // User is already signed in, navigate to SplashActivity
            navigateToSplash()
        }
    }

    private fun setLoading(loading: Boolean) {
        (getCachedView(R.id.progressBar) as ProgressBar).visibility = if (loading) View.VISIBLE else View.GONE

        // Treats the first child of the nav host as the visible step. If that child is not an
        // AuthStepFragment, only the progress bar changes.
        val currentStepFragment = navHostFragment.childFragmentManager.fragments.getOrNull(0)
        if (currentStepFragment is AuthStepFragment) {
            if (loading) {
                currentStepFragment.showLoading()
            } else {
                currentStepFragment.hideLoading()
            }
        }
    }


    private fun signInWithCredential(credential: PhoneAuthCredential) {
        setLoading(true)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                handleSignInResult(task)
            }
    }

    private fun handleSignInResult(task: Task<*>) {
        setLoading(false)
        if (task.isSuccessful) {
            // Restart this activity; onStart forwards a signed-in user to the splash screen
            startActivity(Intent(this, AuthenticationActivity::class.java))
            finish()

        } else {
            val exception = task.exception
            if (exception != null) {
                // An invalid credential gets a dialog about the verification code. Any other
                // failure is shown as a long snackbar with its message, and a failed task with no
                // exception shows nothing.
                if (exception is FirebaseAuthInvalidCredentialsException) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.invalid_verification_code)
                    builder.setPositiveButton(R.string.ok, null)
                    builder.show()
                } else {
                    FileUtils.showSnackbarWithDuration(this, exception.localizedMessage, Snackbar.LENGTH_LONG)
                }
            }
        }
    }

    private fun handleVerificationFailure(exception: FirebaseException) {
        if (exception is FirebaseAuthException) {
            // Only FirebaseAuthException failures are turned into a message through
            // FirebaseErrorMapper and shown in a dialog.
            val error = FirebaseErrorMapper.fromException(exception)
            val errorMessage = error.message
            val builder = AlertDialog.Builder(this)
            builder.setMessage(errorMessage)
            builder.setPositiveButton(R.string.ok, null)
            builder.show()
        }
    }

    private fun navigateToSplash() {
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun requestVerificationCode(phoneNumber: String, countryCode: String) {
        // Cleared first so that a user who cancelled an earlier attempt can request a new code.
        verificationCancelled = false
        setLoading(true)
        val phoneVerifier = PhoneVerifier()
        val e164 = phoneVerifier.toE164(phoneNumber, countryCode)
        // A null result means the number could not be normalised for the given country, so loading
        // is undone and no verification starts.
        if (e164 != null) {
            this.phoneNumber = e164
            phoneVerifier.startPhoneVerification(e164, this, verificationCallbacks)
        } else {
            setLoading(false)
            FileUtils.showSnackbar(this, getString(R.string.enter_correct_number))
        }
    }

    override fun verifyCode(code: String) {
        // Any exception raised while building the credential is shown as a long snackbar instead
        // of ending the flow.
        try {
            val credential  = PhoneAuthProvider.getCredential(storedVerificationId, code)
            if (verificationCancelled) return
            signInWithCredential(credential)
        } catch (e: Exception) {
            FileUtils.showSnackbarWithDuration(this, e.localizedMessage, Snackbar.LENGTH_LONG)
        }
    }

    override fun cancelVerification() {
        // Only sets the flag; returning to the phone step is done by the fragment that calls this.
        verificationCancelled = true
    }

    fun getCachedView(id: Int): View? {
        // Caches each found view by id, so repeated setLoading calls look up the progress bar only
        // once. Ids that are not found are not cached and are searched again on the next call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }
}
