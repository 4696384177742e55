/*
 * Robolectric tests of the launch path. The manifest's launcher must be SplashActivity, which
 * shows yesterday's rental count from the server and, after a delayed message, starts
 * TabHostActivity, whose four tabs are checked by tag against their activities. The second test
 * denies permissions first: the splash requests them, must survive the pause that the system
 * dialog causes, and goes on once they are granted. setUp fetches no key here, so the splash runs
 * without a stored one.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(CityBikeTestRunner.class)
public class StartJobTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void launcherShowsYesterdaysCountThenTheMainScreenWithItsTabs() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher is taken from the manifest's launch intent rather than named, so the test
        // follows what the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash instanceof SplashActivity);

        TextView count = splash.findViewById(R.id.txt_show_count);
        // The count must be a positive whole number without a leading zero.
        assertTrue("count shown", waitFor(() -> count.getText().toString().matches("昨天租用量:[1-9]\\d* 人次")));
        assertEquals("快速进入", ((TextView) splash.findViewById(R.id.txt_jump)).getText().toString());

        // Moves the looper's clock 5000 ms ahead so that the splash's delayed start runs.
        advance(5000);
        Intent main = nextStarted(splash);
        assertEquals(TabHostActivity.class.getName(), main.getComponent().getClassName());
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, main).setup().get();
        TabHost host = tabs.getTabHost();
        String[][] expected = {{"map", MapActivity.class.getName()}, {"info", InformationActivity.class.getName()},
                {"rank", RankActivity.class.getName()}, {"profile", MeActivity.class.getName()}};
        for (String[] tab : expected) {
            // Each tab is looked up by tag, and the class started by its content intent is
            // compared.
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tab[0]);
            assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void firstLaunchWaitsOutThePermissionDialogThenGoesOnForAStoredLoginWithAHashInItsPassword() {
        // A stored password containing '#'; the splash must still go on to the main screen.
        logIn("13800000001", "12#456", "31000001", "骑行达人", "雁塔区");
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        // Both permissions are denied before the build, so the splash asks for them during setup,
        // in this order.
        shadowOf(app()).denyPermissions(asked);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertArrayEquals(asked, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Pausing stands for the system permission dialog covering the splash.
        controller.pause();
        assertFalse("the system dialog only pauses the splash", splash.isFinishing());

        shadowOf(app()).grantPermissions(asked);
        // Robolectric does not deliver the result, so it is called directly with both results set
        // to 0, PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(100, asked, new int[]{0, 0});
        controller.resume();
        TextView count = splash.findViewById(R.id.txt_show_count);
        assertTrue("count shown", waitFor(() -> count.getText().toString().startsWith("昨天租用量:")));
        // As in the first test, 5000 ms of looper time runs the delayed start.
        advance(5000);
        assertEquals(TabHostActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
