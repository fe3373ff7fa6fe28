/*
 * Shows the intro layout and opens one of four onboarding example activities, depending on which
 * button was tapped.
 */
package com.obrador.masolo.additions.intro.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obrador.masolo.R

class IntroFirstActivity : AppCompatActivity() {
    /**
     * This public method takes a single View, which is the signature that android:onClick in a
     * layout needs. Ids other than the four buttons do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_example1 -> startActivity(Intent(applicationContext, OnboardingExample1Activity::class.java))
            R.id.btn_example2 -> startActivity(Intent(applicationContext, OnboardingExample2Activity::class.java))
            R.id.btn_example3 -> startActivity(Intent(applicationContext, OnboardingExample3Activity::class.java))
            R.id.btn_example4 -> startActivity(Intent(applicationContext, OnboardingExample4Activity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_first)
    }
}
