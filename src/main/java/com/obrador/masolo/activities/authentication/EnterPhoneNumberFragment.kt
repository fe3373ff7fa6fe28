/*
 * Handles the first step of phone sign-in. The user picks a country, types a number and confirms
 * it in a dialog, and then the fragment passes the number and the country name code to the
 * activity's listener. The activity drives verification from there and calls showLoading and
 * hideLoading here, which lock and unlock the field and button while a request runs. View lookups
 * go through findCachedView, whose cache is emptied in onDestroyView so that a recreated view
 * never receives references into the old hierarchy.
 */
package com.obrador.masolo.activities.authentication

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import authflow.AuthStepFragment
import com.hbb20.CountryCodePicker
import com.obrador.masolo.R
import com.obrador.masolo.utils.MyApp
import app.store.FileUtils
import app.store.NetworkUtils

class EnterPhoneNumberFragment : AuthStepFragment() {
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    private fun onSubmitClicked(view: View) {
        val phoneNumber = (findCachedView(R.id.phoneEditText) as EditText).text.toString().trim()
        val countryCode = (findCachedView(R.id.countryCodePicker) as CountryCodePicker).selectedCountryCodeWithPlus
        // The full number is built only for the confirmation text: "+1" and "5550100" give
        // "+15550100". The listener receives the trimmed bare number and the country name code
        // instead.
        val fullPhoneNumber = "$countryCode$phoneNumber"
        (findCachedView(R.id.phoneEditText) as EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)

        val builder = AlertDialog.Builder(requireActivity())
        val message = requireActivity().getString(R.string.enter_phone_confirmation_message, fullPhoneNumber)
        builder.setMessage(message)
        builder.setNegativeButton(R.string.edit, null)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            if (NetworkUtils.isOnline(MyApp.getAppContext())) {
                val phoneEditText = findCachedView(R.id.phoneEditText) as EditText
                // Validates the current field text: it must be non-empty and contain only digits,
                // so spaces, dashes or a leading + are rejected.
                if (!TextUtils.isEmpty(phoneEditText.text) && TextUtils.isDigitsOnly(phoneEditText.text)) {
                    getAuthListener()?.requestVerificationCode(
                        phoneNumber,
                        (findCachedView(R.id.countryCodePicker) as CountryCodePicker).selectedCountryNameCode
                    )
                } else {
                    FileUtils.showSnackbar(requireActivity(), requireActivity().getString(R.string.enter_correct_number))
                }
            } else {
                FileUtils.showSnackbar(requireActivity(), requireActivity().getString(R.string.no_internet_connection))
            }
        }

        builder.show()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCodePicker = (findCachedView(R.id.countryCodePicker) as CountryCodePicker)
        // US is the fallback; with auto-detection enabled, the picker may select another country.
        countryCodePicker.setDefaultCountryUsingNameCode("US")
        countryCodePicker.setAutoDetectedCountry(true)
        val continueButton = findCachedView(R.id.continueButton) as Button
        continueButton.setOnClickListener(View.OnClickListener { v -> onSubmitClicked(v) })
    }

    override fun showLoading() {
        super.showLoading()
        (findCachedView(R.id.phoneEditText) as EditText).isEnabled = false
        (findCachedView(R.id.continueButton) as Button).isEnabled = false
    }

    override fun hideLoading() {
        super.hideLoading()
        (findCachedView(R.id.phoneEditText) as EditText).isEnabled = true
        (findCachedView(R.id.continueButton) as Button).isEnabled = true
    }

    /**
     * Called from onDestroyView, because the cached views belong to the destroyed hierarchy.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enter_phone_numberx, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun findCachedView(id: Int): View? {
        // Returns null while the fragment has no view. Misses are not cached, so later calls retry
        // the lookup.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }
}
