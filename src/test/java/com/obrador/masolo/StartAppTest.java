/*
 * Launches the app's launcher activity from the package manager's launch intent, then starts the
 * activity that the first one started. It checks that this second screen is the onboarding
 * activity. Each activity is set up through Robolectric. A recursive walk of its view tree gathers
 * the visible non-empty texts, which are printed with the activity's class and title.
 */
package com.obrador.masolo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrador.masolo.additions.intro.activities.OnboardingExample2Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;

/**
 * Starts the app as the launcher does (MyApp, then the launcher activity) on a fresh install, with the
 * backend stand-in running, and prints each screen that opens: its class, title and texts.
 * Run alone with: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @ClassRule
    public static Backend backend = new Backend();

    @Test
    public void theLauncherOpensTheSplashThenTheOnboarding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        // The splash screen's next intent is read after it is set up; if it started nothing, start
        // fails on getComponent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = start(next);
        assertEquals(OnboardingExample2Activity.class, screen.getClass());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The intent's component names the activity class; the cast is unchecked because the class
        // is loaded from a string.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Opened: " + type.getName() + "\n  title: " + activity.getTitle() + "\n  texts:" + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible cuts off its whole subtree, so texts inside hidden groups are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
