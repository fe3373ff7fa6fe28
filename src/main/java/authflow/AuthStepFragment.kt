package authflow

import androidx.fragment.app.Fragment

/**
 * A step of the phone sign-in flow: the host activity toggles its loading state and the step reaches
 * the host through AuthFlowListener.
 */
abstract class AuthStepFragment : Fragment() {

    open fun showLoading() {}

    open fun hideLoading() {}

    abstract fun clearViewCache()

    /**
     * The host activity when it implements AuthFlowListener, else null.
     */
    fun getAuthListener(): AuthFlowListener? = activity as? AuthFlowListener
}
