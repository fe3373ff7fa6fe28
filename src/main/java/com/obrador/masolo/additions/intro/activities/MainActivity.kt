/*
 * Has the same behaviour as IntroFirstActivity. It inflates the same intro layout and sends each
 * of its four example buttons to the matching onboarding activity.
 */
package com.obrador.masolo.additions.intro.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obrador.masolo.R

class MainActivity : AppCompatActivity() {
    /**
     * This public method takes a single View, which is the signature that android:onClick needs.
     * Any other view id falls through the when and is ignored.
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
        // Uses activity_intro_first, the layout IntroFirstActivity also uses.
        setContentView(R.layout.activity_intro_first)
    }
}
