/*
 * Robolectric tests of the repair-and-feedback flow: the service hub ServerInfoActivity opened
 * from MeActivity, the per-category ServerListActivity, the report form ServerInfoItemActivity,
 * the thread view ServerContentActivity and its follow-up screen ServerAddActivity. setUp resets
 * BikeServer, stores a request key and logs in PHONE, which the hub forwards as userName. The
 * helpers build on one another: hub follows the profile tab's repair entry, list taps a cell of
 * the hub's grid and builds the list that was started, and form builds a report form directly and
 * fills whichever of its fields that category shows. Results are checked both on screen and in
 * BikeServer.questions for PHONE.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.serve.ServerAddActivity;
import com.daltatra.citybike.serve.ServerContentActivity;
import com.daltatra.citybike.serve.ServerInfoActivity;
import com.daltatra.citybike.serve.ServerInfoItemActivity;
import com.daltatra.citybike.serve.ServerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class ServiceJobsTest {
    /**
     * The server keeps questions per phone, and tests read them back with this value, so logIn and
     * the assertions must use the same number.
     */
    static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        fetchKey();
        logIn(PHONE, "123456", "31000001", "骑行达人", "雁塔区");
    }

    /** The service hub, opened from the profile tab's repair entry. */
    private static ServerInfoActivity hub() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.menu_repair).performClick();
        // Robolectric does not start the hub itself; the intent MeActivity recorded is used to
        // build it, so the hub gets the extras MeActivity set.
        return Robolectric.buildActivity(ServerInfoActivity.class, nextStarted(me)).setup().get();
    }

    private static void tap(ServerInfoActivity hub, int position) {
        GridView grid = hub.findViewById(R.id.grd_show_serve);
        // getChildAt gives the laid-out cell at that index, which matches the adapter position
        // only while the grid shows its first cells.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    /** The list of one category, opened from the hub's grid. */
    private static ActivityController<ServerListActivity> list(int item) {
        ServerInfoActivity hub = hub();
        tap(hub, item);
        Intent intent = nextStarted(hub);
        // Every test that goes through list also checks that the hub forwards the logged-in phone.
        assertEquals(PHONE, intent.getStringExtra("userName"));
        return Robolectric.buildActivity(ServerListActivity.class, intent).setup();
    }

    /** The report form of the category, filled in (as ServerListActivity's add button opens it). */
    private static ActivityController<ServerInfoItemActivity> form(int item) {
        ActivityController<ServerInfoItemActivity> form = Robolectric.buildActivity(ServerInfoItemActivity.class,
                new Intent(app(), ServerInfoItemActivity.class).putExtra("item", item)).setup();
        // Idles the looper until the form's fields exist; the result is not checked, and the loop
        // below tolerates missing fields.
        waitFor(() -> form.get().findViewById(R.id.edt_info) != null);
        for (int id : new int[] {R.id.edt_point, R.id.edt_site_num, R.id.edt_site_name, R.id.edt_bike_number, R.id.edt_info}) {
            // Categories show different subsets of these fields; absent ones are skipped, and each
            // present one gets the same value so the form is never refused as empty.
            if (form.get().findViewById(id) != null) {
                type(form.get(), id, "1003");
            }
        }
        return form;
    }

    /** How many descriptors this process holds open on the file. */
    private static int openOn(File file) throws IOException {
        // Linux only: every entry in /proc/self/fd is a link to the file it holds open.
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // toRealPath resolves links so that both sides name the same path; if the file
                // does not exist it throws, and every descriptor counts as not matching.
                n += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
            }
        }
        return n;
    }

    @Test
    public void hubShowsTheUserCallsTheHotlineAndOpensTheFaq() {
        ServerInfoActivity hub = hub();
        assertEquals("骑行达人", ((TextView) hub.findViewById(R.id.txt_login)).getText().toString());
        assertTrue(visibleText(hub.findViewById(R.id.grd_show_serve)).startsWith("车辆故障\n停电故障\n还车故障\n"));
        // Cell 8 has no screen of its own and only toasts.
        tap(hub, 8);
        assertEquals("还没有更多", toast());
        tap(hub, 7);
        // The hotline cell first asks for confirmation, so nothing may have been started yet.
        assertNull(nextStarted(hub));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = awaitStarted(hub);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555010", call.getDataString());

        hub.findViewById(R.id.txt_answer).performClick();
        Intent faq = nextStarted(hub);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://192.168.0.130:8080/html5", faq.getStringExtra("path"));
    }

    @Test
    public void reportOfACategoryThenSeenInItsList() {
        ActivityController<ServerListActivity> list = list(0);
        View rows = list.get().findViewById(R.id.xListView_server);
        // The first category already holds one question from the server's data, shown with its
        // new-reply marker.
        assertTrue(waitFor(() -> visibleText(rows).contains("3号锁柱刷卡后车锁不开\n新回复\n")));

        list.get().findViewById(R.id.btn_add_server).performClick();
        ServerInfoItemActivity form = Robolectric.buildActivity(ServerInfoItemActivity.class, nextStarted(list.get())).setup().get();
        waitFor(() -> form.findViewById(R.id.edt_point) != null);
        type(form, R.id.edt_point, "钟楼北口");
        type(form, R.id.edt_bike_number, "1001");
        type(form, R.id.edt_info, "车座损坏无法调节");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(form::isFinishing));
        assertEquals("提交成功，感谢您的反馈", toast());
        // One question from the server's data plus the one just sent.
        assertEquals(2, BikeServer.questions(PHONE).size());

        // Pausing and resuming makes the list load again; the new report must then come before the
        // old one.
        list.pause().resume();
        assertTrue(waitFor(() -> visibleText(rows).contains("车座损坏无法调节\n3号锁柱刷卡后车锁不开\n")));
    }

    @Test
    public void emptyCategoryOffersANewQuestionAndAnEmptyFormIsRefused() {
        ServerListActivity list = list(5).get();
        // ProgressDialog is itself an AlertDialog, so the loading dialog is skipped and the wait
        // continues until the no-feedback dialog is the latest one.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog))); // not 加载中
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有更多反馈信息,是否添加新问题,或者直接联系客服", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent add = awaitStarted(list);
        assertEquals(5, add.getIntExtra("item", -1));

        ServerInfoItemActivity form = Robolectric.buildActivity(ServerInfoItemActivity.class, add).setup().get();
        waitFor(() -> form.findViewById(R.id.edt_point) != null);
        // Only one field is filled, which the form must refuse with a toast.
        type(form, R.id.edt_point, "闪退");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("输入内容不能为空", toast());
        // The latest dialog is still the no-feedback one, so no progress dialog was opened and no
        // request was sent.
        assertSame("no 正在提交 dialog: nothing sent", dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(form.isFinishing());
    }

    @Test
    public void threadIsReadFollowedUpAndClosedWithARating() throws Exception {
        ActivityController<ServerListActivity> list = list(0);
        File avatar = new File(app().getFilesDir(), "avatar.png");   // the thread's user rows show it
        // The file only has to exist and be readable; its bytes are not an image.
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        new LoginService(app()).saveImagePath(avatar.getPath());
        ListView rows = list.get().findViewById(R.id.xListView_server);
        assertTrue(waitFor(() -> rows.getChildCount() > 1));
        // Opens the question at adapter position 1 of the list.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ServerContentActivity thread = Robolectric.buildActivity(ServerContentActivity.class, nextStarted(list.get())).setup().get();
        View messages = thread.findViewById(R.id.list_Messages);
        assertTrue(waitFor(() -> visibleText(messages).contains("您好，维修人员已修复南门站3号锁柱")));
        assertTrue(visibleText(messages).contains("站点编号:1003\n故障地点:南门站东侧\n故障原因:3号锁柱刷卡后车锁不开"));
        // Checks that loading the user rows' avatar left no descriptor open on the file.
        assertEquals("the user rows' avatar file is closed again", 0, openOn(avatar));

        thread.findViewById(R.id.btn_continue).performClick();
        // The follow-up screen is started for a result; Robolectric does not deliver it, so the
        // test builds ServerAddActivity itself and hands its result back with receiveResult.
        ShadowActivity.IntentForResult ask = shadowOf(thread).getNextStartedActivityForResult();
        ServerAddActivity add = Robolectric.buildActivity(ServerAddActivity.class, ask.intent).setup().get();
        assertEquals("3号锁柱刷卡后车锁不开", ((TextView) add.findViewById(R.id.txt_question)).getText().toString());
        type(add, R.id.edt_bike_question, "其他锁柱也打不开");
        add.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(add::isFinishing));
        shadowOf(thread).receiveResult(ask.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(waitFor(() -> visibleText(messages).contains("其他锁柱也打不开")));
        // The follow-up is stored as the second record of the first question, after the original
        // report.
        assertEquals("其他锁柱也打不开", BikeServer.questions(PHONE).get(0).records.get(1).C_4);

        thread.findViewById(R.id.btn_end).performClick();
        // The rating popup is not reachable from the activity's view tree, so its content is read
        // from the private field.
        View pop = ReflectionHelpers.<PopupWindow>getField(thread, "infoPopupWindow").getContentView();
        ((RatingBar) pop.findViewById(R.id.ratingBar_question)).setRating(3.5f);
        pop.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(() -> "评价成功".equals(toast())));
        // After rating, the info text shows and the end button is hidden, so a question can only
        // be closed once.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.txt_show_info).getVisibility());
        assertNotEquals(View.VISIBLE, thread.findViewById(R.id.btn_end).getVisibility());
        assertEquals("3.5", BikeServer.questions(PHONE).get(0).evaluate);
    }

    @Test
    public void aRefusedReportClosesItsDialogWithAMessage() {
        new LoginService(app()).saveQequestKey(null, "stale");   // the server refuses the signature: 403
        // Three category forms, each of which must handle the refusal.
        for (int item : new int[] {0, 5, 6}) {
            ServerInfoItemActivity form = form(item).get();
            form.findViewById(R.id.btn_commit).performClick();
            assertTrue("item " + item, waitFor(() -> "提交失败,请稍后再试".equals(toast())));
            // The submitting dialog must be dismissed on failure, not left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Clears the toast so the next round's wait cannot match this round's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void aReportAnsweredAfterItsFormIsLeftIsKept() {
        for (int item : new int[] {0, 5}) {
            ActivityController<ServerInfoItemActivity> form = form(item);
            // Holding the lock across the click and the destroy keeps the reply from arriving
            // before the form is gone.
            synchronized (BikeServer.class) {   // the stand-in answers only once the user has left
                form.get().findViewById(R.id.btn_commit).performClick();
                form.pause().stop().destroy();
            }
            assertTrue("item " + item, waitFor(() -> "提交成功，感谢您的反馈".equals(toast())));
            ShadowToast.reset();
        }
        // The one question from the server's data plus the reports of categories 0 and 5.
        assertEquals(3, BikeServer.questions(PHONE).size());
    }

    @Test
    public void aLockNumberReachesTheServerAsTyped() {
        ServerInfoItemActivity form = form(2).get();
        // A value with a non-digit character; it must be sent unchanged, not converted to a
        // number.
        type(form, R.id.edt_bike_number, "3号");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(form::isFinishing));
        // The new report is the second question after the one from the server's data.
        assertEquals("3号", BikeServer.questions(PHONE).get(1).C_2);
    }
}
