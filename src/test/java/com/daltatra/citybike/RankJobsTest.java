/*
 * Robolectric tests of the ranking tab (RankActivity) and its full-board screen
 * (RankItemActivity), run against BikeServer through TestSupport. setUp resets the server, grants
 * the manifest permissions and stores a request key. Tests that need a user call logIn before
 * building the activity, because the screens read the stored login when they are set up. Boards
 * are compared through visibleText, which turns the visible TextViews of a list into
 * newline-separated lines, so each expected row reads as a name line followed by a time line.
 * waitFor keeps idling the main looper until the network replies have been shown.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatra.citybike.adapter.RankAdapter;
import com.daltatra.citybike.entity.Rank;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(CityBikeTestRunner.class)
public class RankJobsTest {
    @Before
    public void setUp() throws Exception {
        // The server must be started and reset first, because fetchKey asks that same server for
        // the key it then stores.
        TestSupport.setUp();
        fetchKey();
    }

    /**
     * Returns the visible text of the list with the given id, one line per shown TextView, so a
     * board row becomes "name\ntime\n".
     */
    private static String rows(RankActivity a, int list) {
        return visibleText(a.findViewById(list));
    }

    @Test
    public void rankTabShowsTheThreeBoardsFromYesterdaysAndAllRidesAndReloadsThemAfterATimeout() throws Exception {
        logIn("13800000001", "123456", "31000001", "骑行达人", "雁塔区");
        String port = System.getProperty("http.proxyPort");
        RankActivity rank;
        // The socket is bound to a free port but never accepted on, so the first board request
        // through the proxy gets no reply and the activity shows its reload dialog.
        try (ServerSocket silent = new ServerSocket(0)) { // a server that never answers: the request times out
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            rank = Robolectric.buildActivity(RankActivity.class).setup().get();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        } finally {
            // The saved port is restored even if the wait fails, so the reload and later tests
            // reach the real server again.
            System.setProperty("http.proxyPort", port);
        }
        // The proxy is already restored when the button is pressed, so this reload is the request
        // that fills the boards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 重新加载
        // The region label comes from the region stored by logIn, not from the server.
        assertEquals("雁塔区", ((TextView) rank.findViewById(R.id.txt_country)).getText().toString());
        assertTrue(waitFor(() -> ((ListView) rank.findViewById(R.id.lst_show_blue)).getChildCount() > 0));
        // yesterday: 小明 18+85 min, 骑行达人 42+15 min, 西安骑士 25 min
        assertEquals("小明\n1小时43分钟0秒\n骑行达人\n0小时57分钟0秒\n西安骑士\n0小时25分钟0秒\n", rows(rank, R.id.lst_show_red));
        // The green list is the region board: it shows yesterday's riders of the user's region
        // only, so the first red row is missing here.
        assertEquals("骑行达人\n0小时57分钟0秒\n西安骑士\n0小时25分钟0秒\n", rows(rank, R.id.lst_show_green));
        // Only the first two rows and the third rider's name are fixed here;
        // fullBoardWithMyOwnPlace checks the third time.
        assertTrue(rows(rank, R.id.lst_show_blue).startsWith("骑行达人\n5小时51分钟0秒\n西安骑士\n2小时30分钟0秒\n小明\n"));
        // Once the boards have loaded, this layout must not be shown.
        assertEquals(View.GONE, rank.findViewById(R.id.LinearLayout1).getVisibility());

        ListView red = rank.findViewById(R.id.lst_show_red);
        View first = red.getChildAt(0); // a row bound to an entry without riding time shows nothing of 小明's
        // A Rank with zero riding time, parsed the way the app parses server JSON.
        Rank idle = (Rank) PaseJsonForGson.paseJson("{\"nickname\":\"新人\",\"mtime\":0}", Rank.class);
        // Passing the already bound row as convertView makes the adapter rebind it instead of
        // inflating a new row, so any text or rank image left over from the earlier binding would
        // stay visible.
        new RankAdapter(rank, new ArrayList<>(List.of(idle))).getView(0, first, red);
        // Not even the new nickname may show: an entry with zero riding time must leave every
        // TextView of the row empty or hidden.
        assertEquals("", visibleText(first));
        assertNull(((ImageView) first.findViewById(R.id.rank_number)).getDrawable());
    }

    @Test
    public void fullBoardWithMyOwnPlace() throws Exception {
        logIn("13800000001", "123456", "31000001", "骑行达人", "雁塔区");
        // The stored avatar path points to a file that does not exist; the board must fill anyway.
        new LoginService(app()).saveImagePath("/nowhere/avatar.png");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        rank.findViewById(R.id.relati_blue_rank).performClick();
        // Robolectric only records the intent; the test checks its flg extra and then builds
        // RankItemActivity from that same intent.
        Intent board = nextStarted(rank);
        assertEquals(2, board.getIntExtra("flg", -1));
        RankItemActivity item = Robolectric.buildActivity(RankItemActivity.class, board).setup().get();
        assertEquals("总排行榜", ((TextView) item.findViewById(R.id.txt_back)).getText().toString());
        TextView number = item.findViewById(R.id.txt_rank_number);
        // Waits until both the user's place and at least two list rows are shown before checking
        // either of them.
        assertTrue(waitFor(() -> number.getText().length() > 0 && ((ListView) item.findViewById(R.id.lst_rank)).getChildCount() > 1));
        assertEquals("第1名", number.getText().toString());
        assertEquals("骑行达人", ((TextView) item.findViewById(R.id.txt_login)).getText().toString());
        // The header's yearly time must match the user's row on the all-time board (5 h 51 min).
        assertEquals("今年骑行时间:5小时51分钟0秒", ((TextView) item.findViewById(R.id.txt_all_time)).getText().toString());
        assertEquals("积分:35", ((TextView) item.findViewById(R.id.txt_rank_point)).getText().toString());
        assertEquals("骑行达人\n5小时51分钟0秒\n西安骑士\n2小时30分钟0秒\n小明\n1小时58分钟0秒\n", visibleText(item.findViewById(R.id.lst_rank)));
    }

    @Test
    public void regionBoardIsRefusedWithoutLoginOrRegion() {
        // No login is stored at this point, so the region board must show a dialog instead of
        // starting a screen.
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        rank.findViewById(R.id.relati_green_rank).performClick();
        assertNull(nextStarted(rank));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("区域排行榜功能"));

        // Logged in, but with a null region, which leads to the set-your-region message.
        logIn("13800000002", "654321", "31000002", "小明", null);
        rank.findViewById(R.id.relati_green_rank).performClick();
        assertNull(nextStarted(rank));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有设置您的骑行区域，请设置后查看区域排行榜", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is started from the dialog's button callback, so awaitStarted idles the
        // looper until the intent has been recorded.
        assertEquals(MeInfoActivity.class.getName(), awaitStarted(rank).getComponent().getClassName());
    }

    @Test
    public void shareSavesTheScreenshotAndOffersIt() {
        // Saving the screenshot needs the external storage to report itself as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        // Waits for the yesterday board so that the screenshot has drawn content.
        assertTrue(waitFor(() -> ((ListView) rank.findViewById(R.id.lst_show_red)).getChildCount() > 0));
        rank.findViewById(R.id.img_share).performClick();
        Intent send = shared(rank);
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The size threshold rules out an empty or near-empty file; the path is shown as the
        // failure message.
        assertTrue(shot.getPath(), shot.isFile() && shot.length() > 1000);
    }
}
