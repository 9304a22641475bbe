/*
 * Checks the app's navigation under Robolectric: the splash screen's timed hand-off to
 * MainActivity, and the bottom navigation swapping one fragment in R.id.container per tab. Both
 * tests drive the paused main looper by hand, so nothing scheduled runs until idle or idleFor is
 * called.
 */
package com.valtetro.musicophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void splashOpensMainActivityAfter2500msAndFinishes() {
        SplashScreen_AC splash = Robolectric.buildActivity(SplashScreen_AC.class).setup().get();
        // 2400 ms of main-looper time is just short of the 2500 ms in the test's name, so no
        // activity may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 100 ms reaches 2500 ms, so the delayed start must fire now and the splash must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bottomNavigationSwitchesTheFragmentsInOneContainer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_nav);
        assertTrue(shown(main) instanceof NewSongsFragment);

        // Reads the private shifting flag on the menu view, which is the nav's first child. The
        // test fails with NoSuchFieldException if the support library uses another field name.
        Field shifting = BottomNavigationMenuView.class.getDeclaredField("mShiftingMode");
        shifting.setAccessible(true);
        assertFalse(shifting.getBoolean(nav.getChildAt(0)));

        nav.setSelectedItemId(R.id.artits);
        // Runs the queued fragment transaction before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ArtistsFragment);
        assertTrue(nav.getMenu().findItem(R.id.artits).isChecked());

        nav.setSelectedItemId(R.id.videos);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof VideosFragment);

        nav.setSelectedItemId(R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NewSongsFragment);
        // A single fragment after three switches shows that each tab replaces the one before it
        // instead of adding to it.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
