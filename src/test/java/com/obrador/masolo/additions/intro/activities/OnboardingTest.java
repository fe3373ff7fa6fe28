/*
 * Checks the intro screens under Robolectric. Each step builds an activity, presses a button with
 * Screens.click and compares the class name Screens.next reports as started. Both tests end where
 * onboarding is complete: UserSession reports it done and the splash activity comes next.
 */
package com.obrador.masolo.additions.intro.activities;

import static org.junit.Assert.*;
import static testsupport.Screens.*;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.UserSession;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Compared with the started component's class name, which next returns as a string.
     */
    private static final String SPLASH = "com.obrador.masolo.activities.SplashActivity";

    @Test
    public void createAccountEndsTheIntro() {
        OnboardingExample2Activity intro = Robolectric.buildActivity(OnboardingExample2Activity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Three pages. The first page's title is read through getChildAt(0), which relies on the
        // pager having laid out page 0 during setup.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(intro.getString(R.string.onboarding_title_chat),
                ((TextView) pager.getChildAt(0).findViewById(R.id.onboarding_title)).getText().toString());
        click(intro, R.id.btn_create_account);
        assertTrue(UserSession.isOnboardingDone());
        assertEquals(SPLASH, next(intro));
    }

    @Test
    public void introExamplesLeadToTheFinishScreen() {
        IntroFirstActivity menu = Robolectric.buildActivity(IntroFirstActivity.class).setup().get();
        click(menu, R.id.btn_example4);
        assertEquals(OnboardingExample4Activity.class.getName(), next(menu));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_example3);
        assertEquals(OnboardingExample3Activity.class.getName(), next(main));
        OnboardingExample3Activity images = Robolectric.buildActivity(OnboardingExample3Activity.class).setup().get();
        // Clicks next once per page. With three pages, two clicks reach the last page and the
        // third leaves for the finish screen.
        for (int i = ((ViewPager) images.findViewById(R.id.viewPager)).getAdapter().getCount(); i > 0; i--) click(images, R.id.btn_next_step);
        assertEquals(OnboardingFinishActivity.class.getName(), next(images));
        OnboardingExample1Activity example = Robolectric.buildActivity(OnboardingExample1Activity.class).setup().get();
        click(example, R.id.btn_next_step);
        // One next click moves the pager from page 0 to page 1.
        assertEquals(1, ((ViewPager) example.findViewById(R.id.viewPager)).getCurrentItem());
        // Skip goes to the finish screen from the second page without visiting the rest.
        click(example, R.id.text_skip);
        assertEquals(OnboardingFinishActivity.class.getName(), next(example));
        OnboardingFinishActivity finish = Robolectric.buildActivity(OnboardingFinishActivity.class).setup().get();
        click(finish, R.id.btn_start);
        assertTrue(UserSession.isOnboardingDone());
        assertEquals(SPLASH, next(finish));
    }
}
