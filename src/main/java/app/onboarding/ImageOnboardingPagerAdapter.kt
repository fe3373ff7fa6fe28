/*
 * Supplies the onboarding pages to a ViewPager from a fixed list, with only the visible page
 * resumed. Each page becomes an OnboardingPageFragment built from that entry's three resource ids.
 */
package app.onboarding

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obrador.masolo.R

/**
 * The onboarding pages, each an image with its title and text.
 */
open class ImageOnboardingPagerAdapter(fm: FragmentManager, private val context: Context) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each entry holds a drawable, a title string and a text string at indexes 0, 1 and 2, which
     * getItem and getPageTitle read. List order is page order.
     */
    private val pages = listOf(
        intArrayOf(R.drawable.ic_chat, R.string.onboarding_title_chat, R.string.onboarding_text_chat),
        intArrayOf(R.drawable.icons8_demande_argent_60, R.string.onboarding_title_send, R.string.onboarding_text_send),
        intArrayOf(R.drawable.ic_baseline_account_balance_wallet_24, R.string.onboarding_title_wallet, R.string.onboarding_text_wallet)
    )

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment =
        pages[position].let { OnboardingPageFragment.newInstance(it[0], it[1], it[2]) }

    /**
     * The page's title string doubles as its tab title.
     */
    override fun getPageTitle(position: Int): CharSequence = context.getString(pages[position][1])
}
