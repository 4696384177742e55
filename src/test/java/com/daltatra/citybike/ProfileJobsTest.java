/*
 * Robolectric tests drive the Me tab and the profile screen against the BikeServer test server:
 * login gating, changing the nickname and riding region, and taking, cropping and uploading an
 * avatar. profile() sets the user's password on the server, logs in, and opens MeInfoActivity.
 * Each child screen runs as a real activity built from the intent that was asked for, and its
 * result is fed back through receiveResult so the parent reacts as it would on a device. MediaScan
 * is registered under the MediaStore authority so a camera output uri resolves to a file the test
 * can write.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltatra.citybike.base.ClipActivity;
import com.daltatra.citybike.serve.ServerInfoActivity;
import com.daltatra.citybike.util.LoginService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class ProfileJobsTest {
    /**
     * The account phone number used for the server user and the login in every test.
     */
    private static final String PHONE = "13800000002";

    @Before
    public void setUp() throws Exception {
        setUpWithKeyAndSdCard();
    }

    /** A picture of the given size, as a camera writes it. */
    private static void picture(OutputStream out, int w, int h) throws Exception {
        // A single-colour ARGB_8888 bitmap of exactly w by h pixels; the quality argument is
        // ignored for lossless PNG.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        // Try-with-resources closes the caller's stream once the PNG is written.
        try (OutputStream o = out) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static Bitmap shown(Activity a) {
        // The menu icon is expected to hold a BitmapDrawable, so its bitmap size can be checked.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.menu_user_ico)).getDrawable()).getBitmap();
    }

    /** The profile as MeFragment's header opens it for a logged-in user, whose password holds + & # as registration allows. */
    private static MeInfoActivity profile() {
        // The server password must match before logIn, because both sides keep the same value.
        BikeServer.user(PHONE).password = "65+4&3#21";
        logIn(PHONE, "65+4&3#21", "31000002", "小明", "碑林区");
        return Robolectric.buildActivity(MeInfoActivity.class).setup().get();
    }

    private static String started(Activity a) {
        Intent i = nextStarted(a);
        // This returns null when no activity was started, which lets callers assert that a tap was
        // refused.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void meTabOffersLoginWhenLoggedOutAndShowsTheUserWhenLoggedIn() throws Exception {
        ActivityController<MeActivity> tab = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity me = tab.get();
        TextView name = me.findViewById(R.id.txt_login);
        assertEquals("立即登录", name.getText().toString());
        me.findViewById(R.id.menu_header).performClick();
        Intent login = nextStarted(me);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen opened from the header gets the flg extra "0".
        assertEquals("0", login.getStringExtra("flg"));
        me.findViewById(R.id.menu_repair).performClick();
        // Repair starts nothing when logged out and shows a dialog about the repair feature
        // instead.
        assertNull("repair needs a login", nextStarted(me));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("报修功能"));

        logIn(PHONE, "654321", "31000002", "小明", "碑林区");
        File avatar = new File(app().getCacheDir(), "avatar.png");
        picture(new FileOutputStream(avatar), 30, 20);
        // The avatar path is saved, then pause and resume refresh the tab, which picks up the name
        // and the 30 by 20 picture.
        new LoginService(app()).saveImagePath(avatar.getPath());
        tab.pause().resume();
        assertEquals("小明", name.getText().toString());
        assertEquals(30, shown(me).getWidth());
        Object[][] entries = {{R.id.menu_header, MeInfoActivity.class}, {R.id.menu_repair, ServerInfoActivity.class},
                {R.id.menu_query, InfoQueryActivity.class}, {R.id.menu_set, SettingActivity.class},
                {R.id.menu_card, CardQueryActivity.class}, {R.id.menu_help, ServerActivity.class}};
        // Each menu entry is tapped in turn. started() takes the intent off the queue, so every
        // check sees only the activity its own tap opened.
        for (Object[] e : entries) {
            me.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), started(me));
        }
    }

    @Test
    public void changeTheNicknameButNotToTheSameOrAnEmptyOne() {
        MeInfoActivity info = profile();
        String shownText = visibleText(info.getWindow().getDecorView());
        // The profile shows all four values passed to logIn.
        for (String s : new String[]{"小明", PHONE, "31000002", "碑林区"}) {
            assertTrue(s, shownText.contains(s));
        }
        info.findViewById(R.id.nickname).performClick();
        IntentForResult open = shadowOf(info).getNextStartedActivityForResult();
        ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class, open.intent).setup().get();
        EditText edit = modify.findViewById(R.id.edt_modify);
        assertEquals("小明", edit.getText().toString());
        // Saving the unchanged name is refused, and saving after clearing the field gives the same
        // toast. The server nickname stays as it was.
        modify.findViewById(R.id.btn_save).performClick();
        assertEquals("请修改不同的昵称", toast());
        modify.findViewById(R.id.img_clean).performClick();
        modify.findViewById(R.id.btn_save).performClick();
        assertEquals("请修改不同的昵称", toast());
        assertEquals("小明", BikeServer.user(PHONE).nickname);

        edit.setText("大明");
        modify.findViewById(R.id.btn_save).performClick();
        // Saving runs off the main thread, so the test waits for the screen to finish before
        // reading the toast.
        assertTrue("saved", waitFor(modify::isFinishing));
        assertEquals("昵称修改成功", toast());
        // Feeding the result back updates the label, while the preferences and the server already
        // hold the new name.
        shadowOf(info).receiveResult(open.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("大明", ((TextView) info.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals("大明", loginPrefs().getString("nickname", null));
        assertEquals("大明", BikeServer.user(PHONE).nickname);
    }

    @Test
    public void changeTheRidingRegion() {
        MeInfoActivity info = profile();
        info.findViewById(R.id.view_line_company).performClick();
        // The region list exists only after the tap, so the field is polled until it is set.
        assertTrue("region list", waitFor(() -> ReflectionHelpers.getField(info, "lstLocalSiteInfo") != null));
        ((ListView) ReflectionHelpers.getField(info, "lstLocalSiteInfo")).performItemClick(null, 4, 4);
        TextView region = info.findViewById(R.id.txt_setting_company);
        assertTrue("shown", waitFor(() -> region.getText().toString().equals("未央区")));
        assertEquals("未央区", loginPrefs().getString("country", null));
        assertEquals("未央区", BikeServer.user(PHONE).region);
    }

    /**
     * Stands in for the device's media provider: for an app with targetSdk < 30 the framework has a
     * file:// camera output scanned into a content:// uri, which names the file the camera writes.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * Files in the order they were scanned; the uri id handed out for each is its position
         * plus one.
         */
        private final List<File> files = new ArrayList<>();
        @Override public Bundle call(String method, String arg, Bundle extras) {
            files.add(new File(arg));
            Bundle b = new Bundle();
            // The id is the new list size, so the first file scanned gets id 1.
            b.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size()));
            return b;
        }
        File file(Uri uri) {
            // Undoes the id numbering: id 1 maps to index 0.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other provider operations are not used by these tests and return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        MediaScan media = Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        MeInfoActivity info = profile();
        info.findViewById(R.id.menu_header).performClick();
        PopupWindow pop = ReflectionHelpers.getField(info, "popWindow");
        pop.getContentView().findViewById(R.id.photograph).performClick();
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output uri is one MediaScan gave out, so media.file maps it back to the file the
        // camera would write.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300 by 200 picture, deliberately not square, so the crop's effect shows.
        picture(new FileOutputStream(media.file(output)), 300, 200);
        // The result has no data intent, which is how a camera answers when EXTRA_OUTPUT was
        // given.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop.intent).setup().get();
        // The clip button crops and uploads; the screen finishes only once the upload is done.
        clip.findViewById(R.id.id_action_clip).performClick();
        assertTrue("uploaded", waitFor(clip::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        byte[] saved = Files.readAllBytes(new File(result.getStringExtra("path")).toPath());
        // The server holds byte for byte the file the crop saved.
        assertArrayEquals(saved, BikeServer.avatar(BikeServer.user(PHONE).photo));

        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, result);
        // The cropped file's path is stored as the user's avatar path.
        assertEquals(result.getStringExtra("path"), new LoginService(app()).initSearchImagePath());
        Bitmap avatar = shown(info);
        // Although the source was 300 by 200, the shown bitmap has equal sides.
        assertEquals("a square crop", avatar.getWidth(), avatar.getHeight());
    }
}
