/*
 * Runs an image onboarding in a ViewPager whose pages come from ImageOnboardingPagerAdapter. Next
 * moves one page forward with animation, and on the last page it calls openFinish instead. Skip
 * calls openFinish from any page. openFinish closes this activity, starts OnboardingFinishActivity
 * and then calls IntroNavigator.applyTransition.
 */
package com.obrador.masolo.additions.intro.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.onboarding.ImageOnboardingPagerAdapter
import com.obrador.masolo.R
import navigation.IntroNavigator

/**
 * Image onboarding example: Next pages through the images, then the finish screen opens; Skip
 * opens it at once.
 */
class OnboardingExample3Activity : AppCompatActivity() {
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_example1)
        mViewPager = findViewById(R.id.viewPager)
        val adapter = ImageOnboardingPagerAdapter(supportFragmentManager, this)
        mViewPager.adapter = adapter
        findViewById<android.view.View>(R.id.text_skip).setOnClickListener { openFinish() }
        findViewById<Button>(R.id.btn_next_step).setOnClickListener {
            // With 3 pages, Next on index 2 gives 2 + 1 >= 3 and opens the finish screen. On index
            // 1 it moves to index 2.
            if (mViewPager.currentItem + 1 >= adapter.count) openFinish()
            else mViewPager.setCurrentItem(mViewPager.currentItem + 1, true)
        }
    }

    private fun openFinish() {
        finish()
        startActivity(Intent(applicationContext, OnboardingFinishActivity::class.java))
        IntroNavigator.applyTransition(this)
    }
}
