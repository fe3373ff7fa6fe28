package com.obrador.masolo;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each of the app's own layouts inflates in an activity with the app's theme, so no screen fails on a missing view class or attribute. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            try {
                ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
                host.get().setTheme(R.style.AppTheme);
                host.create().get().setContentView(R.layout.class.getField(name).getInt(null));
                host.destroy();
            } catch (RuntimeException e) {
                failed.add(name + ": " + e.getMessage());
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
