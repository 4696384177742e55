package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(CityBikeTestRunner.class)
public class StartJobTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void launcherShowsYesterdaysCountThenTheMainScreenWithItsTabs() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash instanceof SplashActivity);

        TextView count = splash.findViewById(R.id.txt_show_count);
        assertTrue("count shown", waitFor(() -> count.getText().toString().matches("昨天租用量:[1-9]\\d* 人次")));
        assertEquals("快速进入", ((TextView) splash.findViewById(R.id.txt_jump)).getText().toString());

        advance(5000);
        Intent main = nextStarted(splash);
        assertEquals(TabHostActivity.class.getName(), main.getComponent().getClassName());
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, main).setup().get();
        TabHost host = tabs.getTabHost();
        String[][] expected = {{"map", MapActivity.class.getName()}, {"info", InformationActivity.class.getName()},
                {"rank", RankActivity.class.getName()}, {"profile", MeActivity.class.getName()}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tab[0]);
            assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }
}
