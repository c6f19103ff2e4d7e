/*
 * Checks two things. A first start with no registration passes on to LoginForStudent, and once
 * registered, each home entry except the in-place class list starts a screen that stays open.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensStartTest extends AppTestBase {
    /** A new user lands on registration; once registered, every home entry opens its screen. */
    @Test
    public void everyScreenOpensFromTheHomeScreen() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginForStudent.class, next(first).getClass());

        MainActivity main = launchRegistered();
        ListView list = main.findViewById(R.id.main_list);
        assertEquals(11, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            if (i == 4)
                continue; // the class list shows in place
            main.openEntry(i);
            Activity screen = next(main);
            // The class name is the assertion message, so a failure names the screen that finished
            // itself.
            assertFalse(screen.getClass().getName(), screen.isFinishing());
        }
    }
}
