/*
 * Drives the account screens end to end under Robolectric against the BikeServer test server:
 * login, registration through phone verification, password reset and change, logout and card
 * change. Each test builds an activity, types into its fields and clicks. It then polls with
 * waitFor until the background request finishes the screen or shows a toast. The next screen comes
 * from the intent the previous one started, and start checks that it names the expected class, so
 * a test follows the same chain of activities a user would. Results are checked both in the stored
 * login preferences and in the server's user record, which the test can read directly because the
 * runner loads the server outside the sandbox.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatra.citybike.base.MenuModifyCardActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() throws Exception {
        setUpWithKeyAndSdCard();
    }

    /**
     * Asserts that the intent targets cls before building it, so a screen that started some other
     * activity fails here instead of later. setup() then takes the activity through create, start
     * and resume.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types phone and password into the login screen and taps 登录. */
    private static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.lin_login_user).performClick();
    }

    @Test
    public void loginStoresTheUserAndItsAvatarThenOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, "13800000001", "123456");
        // A finishing login screen marks success, and the intent it started must name the tab host
        // screen.
        assertTrue("logged in", waitFor(login::isFinishing));
        assertEquals(TabHostActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The user's server record is copied into the preferences: phone, password, card id,
        // nickname and region, plus the path of the avatar file, which must exist and be
        // non-empty.
        var p = loginPrefs();
        assertEquals("13800000001", p.getString("username", null));
        assertEquals("123456", p.getString("password", null));
        assertEquals("31000001", p.getString("cardId", null));
        assertEquals("骑行达人", p.getString("nickname", null));
        assertEquals("雁塔区", p.getString("country", null));
        assertTrue("avatar saved", new File(p.getString("imgpath", "")).length() > 0);
    }

    @Test
    public void loginGoesOnWhenTheAvatarCannotBeDownloaded() {
        // Universal Image Loader's switch makes network image loads fail, so the avatar download
        // errors out. The finally block turns it back off, so a failing assertion cannot leave the
        // tests that follow without downloads.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            submitLogin(login, "13800000001", "123456");
            assertTrue("logged in", waitFor(login::isFinishing));
            assertEquals(TabHostActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            // Login still completes, but no avatar path is stored.
            assertNull(loginPrefs().getString("imgpath", null));
        } finally {
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        // Started with flg "0", the same extra that the settings screen's one-tap login sends.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flg", "0")).setup().get();
        TextView button = login.findViewById(R.id.login_in_button);
        // An empty phone, and then an empty password, are each refused locally with a toast. The
        // button keeping its idle label shows that no request went out.
        submitLogin(login, "", "");
        assertEquals("输入内容不能为空", toast());
        submitLogin(login, "13800000001", "");
        assertEquals("密码不能为空", toast());
        assertEquals("no request sent", "登录", button.getText().toString());

        // A wrong password does reach the server. The screen stays open, the password field is
        // cleared and no password is saved.
        submitLogin(login, "13800000001", "000000");
        assertTrue(waitFor(() -> "密码错误,请检查输入后重新登录".equals(toast())));
        assertFalse(login.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
        assertNull(loginPrefs().getString("password", null));
    }

    @Test
    public void registerFormRefusesAFieldEmptiedAfterAnEarlierTry() {
        // The intent carries the phone and card id that phone verification would pass on, so the
        // form opens without going through PhoneAuthActivity.
        Intent verified = new Intent(app(), RegisterActivity.class).putExtra("phone", "13900000008").putExtra("cardid", "31000005");
        RegisterActivity register = start(RegisterActivity.class, verified);
        // The test waits, reading by reflection, until the region list field is set, and then
        // picks the item at position 1.
        assertTrue("region list", waitFor(() -> ReflectionHelpers.getField(register, "lstLocalSiteInfo") != null));
        ((ListView) ReflectionHelpers.getField(register, "lstLocalSiteInfo")).performItemClick(null, 1, 1);
        type(register, R.id.edt_password, "pw2024");
        type(register, R.id.edt_confrim_password, "pw2025");
        type(register, R.id.edt_nickname, "新骑手");
        // Mismatched passwords are refused first. The second try fixes them but empties the
        // nickname, checking that a field emptied after an earlier refusal is still refused.
        register.findViewById(R.id.btn_complete).performClick();
        assertEquals("两次输入密码不一样", toast());
        type(register, R.id.edt_password, "pw2024");
        type(register, R.id.edt_confrim_password, "pw2024");
        type(register, R.id.edt_nickname, "");
        register.findViewById(R.id.btn_complete).performClick();
        assertEquals("昵称不能为空", toast());
        // The progress dialog not showing means no register request was sent.
        assertFalse("no request sent", register.bikeDialog.isShowing());
    }

    @Test
    public void registerThroughPhoneAuthThenLogInWithTheNewAccount() throws Exception {
        String phone = "13900000009";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_in_button).performClick();
        PhoneAuthActivity auth = start(PhoneAuthActivity.class, nextStarted(login));
        type(auth, R.id.edt_phone, phone);
        auth.findViewById(R.id.btn_auth).performClick();
        // BikeServer records the SMS code it generated. The test reads it directly because the
        // server's class is shared with the app rather than reloaded per sandbox.
        assertTrue("code sent", waitFor(() -> BikeServer.lastSmsCode(phone) != null));
        type(auth, R.id.edt_name, "张三");
        type(auth, R.id.edt_id_number, "610113199503034567");
        type(auth, R.id.edt_card_number, "31000004");
        type(auth, R.id.edt_auth, BikeServer.lastSmsCode(phone));
        // Name, ID number, card number and code are sent together. Success finishes the auth
        // screen and starts registration.
        auth.findViewById(R.id.next_button).performClick();
        assertTrue("verified", waitFor(auth::isFinishing));

        RegisterActivity register = start(RegisterActivity.class, nextStarted(auth));
        assertTrue("region list", waitFor(() -> ReflectionHelpers.getField(register, "lstLocalSiteInfo") != null));
        ListView regions = ReflectionHelpers.getField(register, "lstLocalSiteInfo");
        // Position 2 picks the region that the server's user record must then hold, as checked
        // below.
        regions.performItemClick(null, 2, 2);
        type(register, R.id.edt_password, "pw2024");
        type(register, R.id.edt_confrim_password, "pw2024");
        type(register, R.id.edt_nickname, "新骑手");
        register.findViewById(R.id.btn_complete).performClick();
        assertTrue("registered", waitFor(register::isFinishing));
        assertEquals("注册成功", toast());
        BikeServer.User user = BikeServer.user(phone);
        assertEquals("31000004", user.cardid);
        assertEquals("新城区", user.region);

        // After registering, the app opens the login screen, where the new account logs in with
        // the password it just set.
        LoginActivity again = start(LoginActivity.class, nextStarted(register));
        submitLogin(again, phone, "pw2024");
        assertTrue("logged in", waitFor(again::isFinishing));
        assertEquals("新骑手", loginPrefs().getString("nickname", null));
    }

    /**
     * Opens a LoginActivity link for result 2, fills the form, confirms; the phone comes back to the
     * login screen, which then logs in with the new password.
     */
    private static void newPasswordThenLogIn(Class<? extends Activity> cls, int link, String phone, String password,
            String done, Object... idThenText) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        // Both links open their screen for result with request code 2. The screen must also finish
        // with result code 2 before its returned intent is fed back to login.
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Activity screen = start(cls, started.intent);
        // idThenText alternates view ids (Integer) and texts (String). An odd length or swapped
        // types throw inside this loop.
        for (int i = 0; i < idThenText.length; i += 2) {
            type(screen, (Integer) idThenText[i], (String) idThenText[i + 1]);
        }
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue("done", waitFor(screen::isFinishing));
        assertEquals(done, toast());
        assertEquals(password, BikeServer.user(phone).password);
        assertEquals(2, shadowOf(screen).getResultCode());
        // Passing the returned intent into the login screen's onActivityResult must fill the phone
        // field with the account's phone.
        shadowOf(login).receiveResult(started.intent, 2, shadowOf(screen).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.edt_phone)).getText().toString());
        submitLogin(login, phone, password);
        assertTrue("logged in with the new password", waitFor(login::isFinishing));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        logIn("13800000002", "654321", "31000002", "小明", "碑林区");
        // The new password contains '#' and '&', and the server record must end up holding it
        // exactly.
        newPasswordThenLogIn(ForgotPasswordActivity.class, R.id.txt_for_password, "13800000002", "new#pw&1", "密码设置成功",
                R.id.edt_id, "610104198505052345", R.id.edt_one_card, "31000002",
                R.id.edt_new_password, "new#pw&1", R.id.edt_affirm_new_password, "new#pw&1");
    }

    @Test
    public void resetWithAnotherIdNumberSaysWhyAndStaysOpen() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edt_phone, "13800000002");
        // This ID number differs from the one the server holds for the phone. The reset is refused
        // with a reason, the screen stays open and the server keeps the old password 654321.
        type(forgot, R.id.edt_id, "610103199001011234");
        type(forgot, R.id.edt_one_card, "31000002");
        type(forgot, R.id.edt_new_password, "newpw1");
        type(forgot, R.id.edt_affirm_new_password, "newpw1");
        forgot.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> "身份证号或一卡通号与该手机号不符".equals(toast())));
        assertFalse(forgot.isFinishing());
        assertEquals("654321", BikeServer.user("13800000002").password);
    }

    @Test
    public void changeThePasswordThenLogInWithIt() {
        // abc123 is the password the server holds for this phone before the change.
        newPasswordThenLogIn(ModifyPasswordActivity.class, R.id.txt_modify_password, "13800000003", "xyz789", "修改成功",
                R.id.edt_username, "13800000003", R.id.edt_old_password, "abc123",
                R.id.edt_new_password, "xyz789", R.id.edt_affirm_new_password, "xyz789");
    }

    @Test
    public void logOutClearsTheLoginAndOneTapLoginOpensLogin() {
        logIn("13800000001", "123456", "31000001", "骑行达人", "雁塔区");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView exit = settings.findViewById(R.id.txt_exit);
        assertEquals("安全退出", exit.getText().toString());
        exit.performClick();
        // Logout asks for confirmation, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out removes the password and nickname but keeps the phone. Settings then starts
        // the login screen and finishes.
        assertTrue("logged out", waitFor(() -> loginPrefs().getString("password", null) == null));
        assertNull(loginPrefs().getString("nickname", null));
        assertEquals("13800000001", loginPrefs().getString("username", null));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue("every screen closed", settings.isFinishing());

        // A fresh settings screen with no password stored offers one-tap login in the same slot,
        // and that entry opens login with flg "0".
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView login = again.findViewById(R.id.txt_exit);
        assertEquals("一键登录", login.getText().toString());
        login.performClick();
        Intent intent = nextStarted(again);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("flg"));
    }

    @Test
    public void changeTheLinkedCard() {
        logIn("13800000002", "654321", "31000002", "小明", "碑林区");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The relat_about entry is the one that opens MenuModifyCardActivity.
        settings.findViewById(R.id.relat_about).performClick();
        MenuModifyCardActivity card = start(MenuModifyCardActivity.class, nextStarted(settings));
        type(card, R.id.edt_card_number, "31000005");
        type(card, R.id.edt_id_number, "610112198808086789");
        // Card number plus ID number confirm the change. The new card id must reach both the local
        // preferences and the server record.
        card.findViewById(R.id.btn_confirm).performClick();
        assertTrue("changed", waitFor(card::isFinishing));
        assertEquals("修改成功", toast());
        assertEquals("31000005", loginPrefs().getString("cardId", null));
        assertEquals("31000005", BikeServer.user("13800000002").cardid);
    }
}
