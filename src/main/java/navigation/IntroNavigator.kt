package navigation

import android.app.Activity

/**
 * Screen changes of the intro examples.
 */
object IntroNavigator {
    /** Fades the next screen in, to be called right after startActivity. */
    fun applyTransition(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
