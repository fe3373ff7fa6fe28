/*
 * Shows the image onboarding pager and a create-account button. Tapping the button, or reopening
 * the screen after the intro-started flag is set, marks the intro as started. It then restarts the
 * app at SplashActivity in a new, cleared task.
 */
package com.obrador.masolo.additions.intro.activities

import app.onboarding.ImageOnboardingPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager
import com.obrador.masolo.R
import com.obrador.masolo.activities.SplashActivity
import app.store.UserSession

class OnboardingExample2Activity : AppCompatActivity() {
    private lateinit var mViewPager: ViewPager
    private lateinit var btnCreateAccount: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding_example2)

        try {
            // The NullPointerException is caught so that a theme without an action bar does not
            // crash here.
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {

        }
        // Once the flag is set the pager is skipped. finish() does not end onCreate, so the views
        // below are still set up.
        if (UserSession.hasIntroStarted()) {
            completeIntro()
        }

        btnCreateAccount = findViewById<AppCompatButton>(R.id.btn_create_account)
        btnCreateAccount.setOnClickListener({ view -> onCreateAccountClicked(view) })

        mViewPager = findViewById(R.id.viewPager)
        mViewPager.adapter = ImageOnboardingPagerAdapter(supportFragmentManager, this)
        // Keeps one page on each side of the current page alive.
        mViewPager.offscreenPageLimit = 1
    }

    private fun onCreateAccountClicked(view: View) {
        completeIntro()
    }

    private fun completeIntro() {
        // The flag is set before leaving, so later launches of this screen skip it at 435.
        UserSession.setIntroStarted(true)

        val intent = Intent(this, SplashActivity::class.java)
        // CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both are added
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)
        finish()
    }
}
