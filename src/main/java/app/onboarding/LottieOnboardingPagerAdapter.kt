package app.onboarding

import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * The onboarding pages of the animated example. No animation files ship with the app, so its pages
 * show the same images, titles and texts as ImageOnboardingPagerAdapter.
 */
class LottieOnboardingPagerAdapter(fm: FragmentManager, context: Context) : ImageOnboardingPagerAdapter(fm, context)
