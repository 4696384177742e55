package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as Android does, from the manifest's launcher
 * activity to the main screen and its four tabs, printing each screen's visible text and writing
 * a PNG of each to target/screens/ (where Robolectric can draw). Not a test of its own: StartJobTest checks the start job.
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /** Robolectric draws real pictures only with its native graphics, which it has for x86-64 Linux (not Arm Linux). */
    static final boolean DRAWS = !System.getProperty("os.name").startsWith("Linux")
            || System.getProperty("os.arch").matches("amd64|x86_64");

    public static class Runner extends CityBikeTestRunner {
        static {
            if (DRAWS) {
                System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private static final String[] TABS = {"map", "info", "rank", "profile"};

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TextView count = splash.findViewById(R.id.txt_show_count);
        waitFor(() -> count.getText().length() > 0);
        show(splash, "1-splash");
        advance(5000);
        Intent next = nextStarted(splash);
        TabHostActivity main = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
        TabHost host = main.getTabHost();
        StringBuilder labels = new StringBuilder();
        for (String tag : TABS) {
            labels.append(visibleText(shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView()).trim()).append("  ");
        }
        System.out.println("== 2-main (" + main.getClass().getSimpleName() + ") tabs: " + labels.toString().trim());
        int n = 3;
        for (String tag : TABS) {
            Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
            Class<? extends Activity> cls = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> tab = Robolectric.buildActivity(cls, content);
            shadowOf(tab.get()).setParent(main);
            tab.setup();
            long until = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > until);
            show(tab.get(), (n++) + "-" + tag);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        File png = new File("target/screens/" + name + ".png");
        if (DRAWS) {
            screenshot(activity, png);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + (DRAWS ? " -> " + png : ""));
        System.out.println(visibleText(activity.getWindow().getDecorView()));
    }
}
