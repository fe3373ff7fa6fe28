/*
 * Handles the second step of phone sign-in. It shows which number the code was sent to and submits
 * the entry to the activity's listener as soon as six characters are typed. It also intercepts
 * Back to ask whether to abandon verification. Confirming calls cancelVerification before popping
 * this destination, so a late automatic verification is ignored by the activity.
 */
package com.obrador.masolo.activities.authentication

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import authflow.AuthStepFragment
import com.obrador.masolo.R
import com.obrador.masolo.views.OTPEditText

class VerifyPhoneFragment : AuthStepFragment() {
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments
        // The "phone" argument is set by the activity's onCodeSent; without it, the message keeps
        // its layout text.
        args?.let {
            val phoneNumber = it.getString("phone")
            phoneNumber?.let {
                (findCachedView(R.id.otpMessage) as TextView).text =
                    requireActivity().getString(R.string.enter_the_otp_sent_to, it)
            }
        }
        val otpEditText = findCachedView(R.id.otpEditText) as OTPEditText
        otpEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, and exactly six characters triggers a submit. Reaching six
                // again, for example by deleting from seven, submits again.
                if (s != null && s.length == 6) {
                    (findCachedView(R.id.otpEditText) as OTPEditText)
                        .onEditorAction(EditorInfo.IME_ACTION_DONE)
                    submitOtp()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Registered against viewLifecycleOwner, so it stops intercepting Back once this view is
        // destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(R.string.cancel_verification_confirmation_message)
                builder.setNegativeButton(R.string.no, null)
                builder.setPositiveButton(R.string.yes) { _, _ ->
                    getAuthListener()?.cancelVerification()
                    Navigation.findNavController(findCachedView(R.id.otpEditText) as OTPEditText).popBackStack()
                }
                builder.show()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }


    override fun showLoading() {
        super.showLoading()
        (findCachedView(R.id.otpEditText) as OTPEditText).isEnabled = false

    }

    override fun hideLoading() {
        super.hideLoading()
        (findCachedView(R.id.otpEditText) as OTPEditText).isEnabled = true
    }

    /**
     * Does no length check of its own; it relies on onTextChanged having seen six characters.
     */
    private fun submitOtp() {
        getAuthListener()?.verifyCode(
            (findCachedView(R.id.otpEditText) as OTPEditText).text.toString()
        )
    }
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun findCachedView(id: Int): View? {
        // Uses the same per-id lazy cache as the phone step, emptied through clearViewCache in
        // onDestroyView.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

}
