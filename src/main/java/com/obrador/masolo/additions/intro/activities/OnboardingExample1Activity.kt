/*
 * Pages through the Lottie onboarding pages in a ViewPager. Next moves one page forward, and past
 * the last page it closes this screen and opens OnboardingFinishActivity with the IntroNavigator
 * transition. Skip goes to the finish screen directly from any page.
 */
package com.obrador.masolo.additions.intro.activities

import app.onboarding.LottieOnboardingPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.obrador.masolo.R
import navigation.IntroNavigator

class OnboardingExample1Activity : AppCompatActivity() {
    private lateinit var mViewPager: ViewPager
    private lateinit var textSkip: TextView
    /**
     * Finishes first, so Back from the finish screen does not return to the pager.
     */
    private fun onSkipClicked(view: View) {
        finish()
        startActivity(Intent(applicationContext, OnboardingFinishActivity::class.java))
        IntroNavigator.applyTransition(this)
    }

    private fun onNextClicked(view: View) {
        // The target is compared with childCount - 1. For example, on item 2 with 3 children the
        // target is 3, which is greater than 2, so the intro ends.
        if (getTargetPosition(1) > mViewPager.childCount - 1) {
            finish()
            startActivity(Intent(applicationContext, OnboardingFinishActivity::class.java))
            IntroNavigator.applyTransition(this)
        } else {
            // Passing true animates the scroll to the next page.
            mViewPager.setCurrentItem(getTargetPosition(1), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_example1)
        mViewPager = findViewById(R.id.viewPager)
        (mViewPager).adapter = LottieOnboardingPagerAdapter(supportFragmentManager, this)
        textSkip = (findViewById(R.id.text_skip))
        (textSkip).setOnClickListener { view: View -> onSkipClicked(view) }
        (findViewById<Button>(R.id.btn_next_step)).setOnClickListener { view: View -> onNextClicked(view) }
    }

    /**
     * Adds the offset to the current item, so 1 means the next page.
     */
    private fun getTargetPosition(next: Int): Int {
        return mViewPager.currentItem + next
    }
}
