/*
 * Robolectric tests of the screens reached from SettingActivity (about with its update check,
 * share and push) and of the InfoCommitActivity contact form, run against BikeServer. open builds
 * SettingActivity, clicks one entry, checks that the recorded intent names the expected class and
 * builds that screen from it. The update test runs three rounds against the same about screen. A
 * newer version is downloaded and handed to the installer. The finished download is offered again
 * without a new one. Once the installed version matches the server's, the old download is deleted.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatra.citybike.base.MenuAboutActivity;
import com.daltatra.citybike.base.MenuPushActivity;
import com.daltatra.citybike.base.MenuShareActivity;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;
import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class SettingsJobsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        fetchKey();
    }

    /** Opens the settings screen as the profile menu does, clicks an entry and starts the screen it asks for. */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        // Built with a plain intent and no extras, as the profile menu starts it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup().get();
        settings.findViewById(entry).performClick();
        Intent next = nextStarted(settings);
        // Failing here means the entry leads to another screen, before the cast-free build below
        // would run the wrong class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkForUpdateDownloadsTheNewVersionAndHandsItToTheInstallerThenSaysLatest() throws Exception {
        MenuAboutActivity about = open(R.id.txt_about, MenuAboutActivity.class);
        TextView state = about.findViewById(R.id.txt_show_update);
        about.findViewById(R.id.relative_update).performClick();
        // The check runs off the main thread, so the status text is waited for before the dialog
        // is read.
        assertTrue(waitFor(() -> "发现新版本".equals(state.getText().toString())));
        AlertDialog offer = latestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("站点地图加载更快"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download happens before the installer is started, so awaitStarted waits for both.
        Intent install = awaitStarted(about);
        assertNotNull("installer started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Opening the file as a zip and finding the server's entry shows that a complete archive
        // was saved, not a partial download.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull("the server's package", zip.getEntry("version.txt"));
        }

        // a finished download is offered for installing
        about.findViewById(R.id.relative_update).performClick();
        // Without the identity check the previous offer would still satisfy the wait, because it
        // stays the latest dialog until a new one is shown.
        assertTrue(waitFor(() -> latestDialog() != offer && latestDialog().isShowing()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        install = awaitStarted(about);
        // The installer gets the same file, so the finished download is reused.
        assertEquals(apk.getPath(), install.getData().getPath());

        // the same version installed: nothing newer, the old download is removed
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.1.0";
        about.findViewById(R.id.relative_update).performClick();
        assertTrue(waitFor(() -> "已是最新版本".equals(state.getText().toString())));
        // With nothing newer, the downloaded package is deleted.
        assertFalse(apk.exists());
    }

    @Test
    public void shareSheetCarriesTheAppsLink() {
        MenuShareActivity share = open(R.id.txt_share, MenuShareActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        Intent send = shared(share);
        // The shared text must contain the app's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.mi.com/detail/119033"));
    }

    @Test
    public void pushIsSwitchedOffAndOnAndTheChoiceIsKept() {
        MenuPushActivity push = open(R.id.txt_push, MenuPushActivity.class);
        ImageView toggle = push.findViewById(R.id.img_set_push);
        toggle.performClick();
        // The toggle stops push through JPushInterface at once.
        assertTrue(JPushInterface.isPushStopped(app()));
        // A new instance built without any intent must show the kept choice, the closed icon.
        MenuPushActivity again = Robolectric.buildActivity(MenuPushActivity.class).setup().get();
        ImageView shown = again.findViewById(R.id.img_set_push);
        // getCreatedFromResId tells which drawable resource the image was set from.
        assertEquals(R.drawable.close_icon, shadowOf(shown.getDrawable()).getCreatedFromResId());
        shown.performClick();
        assertFalse(JPushInterface.isPushStopped(app()));
        assertEquals(R.drawable.open_icon, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactFormIsSentAndABadPhoneNumberRefused() {
        InfoCommitActivity form = Robolectric.buildActivity(InfoCommitActivity.class).setup().get();
        EditText name = form.findViewById(R.id.name_edit), phone = form.findViewById(R.id.phone_edit),
                message = form.findViewById(R.id.message_edit);
        name.setText("王芳");
        // Ten digits: refused with a toast before anything is sent.
        phone.setText("1380000000");
        message.setText("钟楼站的锁柱坏了");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("请您输入正确的电话号码", toast());
        // Nothing reached the server for the refused number.
        assertTrue(BikeServer.messages().isEmpty());

        phone.setText("13800000002");
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(waitFor(() -> "您提交信息成功".equals(toast())));
        // After a successful send the message field is cleared for the next message.
        assertEquals("", message.getText().toString());
        List<BikeServer.Message> stored = BikeServer.messages();
        assertEquals(1, stored.size());
        assertEquals("王芳", stored.get(0).name);
        assertEquals("13800000002", stored.get(0).tel);
        assertEquals("钟楼站的锁柱坏了", stored.get(0).msg);

        form.findViewById(R.id.commit_call).performClick();
        // The call button first asks for confirmation; only the positive button dials.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = awaitStarted(form);
        assertNotNull("dialled", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555010"), call.getData());
    }
}
