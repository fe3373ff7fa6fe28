package com.obrador.masolo.additions.intro.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.store.UserSession
import com.obrador.masolo.R
import com.obrador.masolo.activities.SplashActivity

/**
 * Last screen of the onboarding examples: Start marks the intro as done and goes on from the splash
 * screen.
 */
class OnboardingFinishActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_finish)
        findViewById<Button>(R.id.btn_start).setOnClickListener {
            UserSession.setIntroStarted(true)
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }
}
