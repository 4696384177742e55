/*
 * Robolectric tests walk the navigation screen, GpsActivity, through its journeys: picking start
 * and end stations, setting a home or company place and routing to it, and failing to route when
 * external storage is missing. Each test first opens the screen through openGps or a controller.
 * It then reads the screen's private popups by reflection through popupList and answers its
 * InputActivity requests through input. Finally it checks the CityBikeGuideActivity intent
 * returned by guide and the route nodes held by the navigator singleton. GpsActivity.activityList
 * is static, so setUp empties it and no activity from an earlier test stays in the contains
 * checks.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(CityBikeTestRunner.class)
public class NaviJobsTest {
    /**
     * Set by openGps or by a controller, and read by popupList, text, input and guide, so one of
     * those must run before any helper is used.
     */
    private GpsActivity gps;

    @Before
    public void setUp() throws Exception {
        setUpWithKeyAndSdCard();
        GpsActivity.activityList.clear();
    }

    /** Opens the navigation screen and waits for the stations near my fix under the start. */
    private void openGps(Intent intent) {
        // setup() takes the screen through create, start and resume; the asserts below then wait
        // for the nearby-station popup that follows the location fix.
        gps = Robolectric.buildActivity(GpsActivity.class, intent).setup().get();
        assertEquals("北大街自行车租赁点", row(popupList("infoPopupWindow"), 0));
        assertEquals("刷新我的位置", text(R.id.txt_show_starting));
    }

    private ListView popupList(String field) {
        // The popup field name is the failure message, so a timeout says which popup never showed.
        assertTrue(field, waitFor(() -> {
            // The private field is read afresh on each poll, because it is still null until the
            // popup is built.
            PopupWindow p = ReflectionHelpers.getField(gps, field);
            return p != null && p.isShowing();
        }));
        PopupWindow popup = ReflectionHelpers.getField(gps, field);
        return popup.getContentView().findViewById(R.id.list_search);
    }

    private static String row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row, and trim drops the padding
        // around its visible text.
        return visibleText(list.getAdapter().getView(position, null, list)).trim();
    }

    private String text(int id) {
        return ((TextView) gps.findViewById(id)).getText().toString();
    }

    /** Runs InputActivity as GpsActivity asked for it; pick chooses a place; its result goes back. */
    private void input(java.util.function.Consumer<InputActivity> pick) {
        // This takes the next activity GpsActivity started for a result, so it must follow the
        // click that asked for InputActivity.
        IntentForResult asked = shadowOf(gps).getNextStartedActivityForResult();
        assertEquals(InputActivity.class.getName(), asked.intent.getComponent().getClassName());
        InputActivity in = Robolectric.buildActivity(InputActivity.class, asked.intent).setup().get();
        pick.accept(in);
        assertTrue(in.isFinishing());
        // The original intent is handed back with the result so that the request GpsActivity made
        // is the one answered.
        shadowOf(gps).receiveResult(asked.intent, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
    }

    /** The route handed to the navigator, once CityBikeGuideActivity has been asked for. */
    private Intent guide() {
        Intent intent = awaitStarted(gps);
        assertEquals(CityBikeGuideActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A delta of 0 demands the exact coordinates.
     */
    private static void assertNode(BNRoutePlanNode node, double lat, double lng, double delta) {
        assertEquals(lat, node.getLatitude(), delta);
        assertEquals(lng, node.getLongitude(), delta);
    }

    private void confirmMyPositionAsStart() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您没选择起始租赁站点，是否默认为我的位置?", shadowOf(ask).getMessage().toString());
        // The confirming choice sits on the negative button, so that is the one clicked.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定导航
    }

    @Test
    public void startAndDestinationStationsGiveTheGuideItsRoute() {
        // The screen is entered from MapActivity, so the intent GpsActivity gets is exactly the
        // one MapActivity starts.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.btn_back_nav).performClick();
        openGps(nextStarted(map));
        // Row 1 is the second nearby station, and the start label then shows only its short name.
        popupList("infoPopupWindow").performItemClick(null, 1, 0);
        assertEquals("钟楼", text(R.id.txt_show_starting));

        gps.findViewById(R.id.txt_gps_show_end).performClick();
        input(in -> {
            AdapterView<?> grid = in.findViewById(R.id.grd_show_ardress);
            assertTrue(waitFor(() -> grid.getAdapter() != null));
            // The grid holds six entries: row 0 lists nearby stations, and row 2 is the landmark
            // chosen as destination.
            assertEquals(6, grid.getAdapter().getCount());
            assertEquals("附近站点", row(grid, 0));
            assertEquals("大雁塔", row(grid, 2));
            grid.performItemClick(null, 2, 0);
        });
        // Choosing the landmark brings up the end-station popup, whose first row is the station by
        // it.
        ListView ends = popupList("infoEndPopupWindow");
        assertEquals("大雁塔北广场自行车租赁点", row(ends, 0));
        ends.performItemClick(null, 0, 0);

        Intent intent = guide();
        // The route extra carries the start station's coordinates, 34.261 and 108.947, exactly.
        assertNode((BNRoutePlanNode) intent.getSerializableExtra(GpsActivity.ROUTE_PLAN_NODE), 34.261, 108.947, 0);
        ActivityController<CityBikeGuideActivity> guide = Robolectric.buildActivity(CityBikeGuideActivity.class, intent).setup();
        // The guide shows the start as bare coordinates and the end as a name with coordinates to
        // six decimals.
        assertEquals("起点：(34.261000, 108.947000)\n终点：大雁塔北广场 (34.223000, 108.964000)\n",
                visibleText(guide.get().getWindow().getDecorView()));
        // The guide screen is in activityList while alive and leaves it once destroyed.
        assertTrue(GpsActivity.activityList.contains(guide.get()));
        guide.destroy();
        assertFalse(GpsActivity.activityList.contains(guide.get()));
    }

    @Test
    public void homeIsSetOnceThenRoutedToDirectly() {
        openGps(new Intent(app(), GpsActivity.class));
        assertEquals("点击设置", text(R.id.txt_setting_gohome));
        gps.findViewById(R.id.txt_setting_gohome).performClick();
        input(in -> {
            ((EditText) in.findViewById(R.id.edt_gps)).setText("钟楼");
            ListView places = in.findViewById(R.id.list_search);
            assertTrue(waitFor(() -> places.getAdapter() != null));
            assertEquals("钟楼\n西安市\n碑林区", row(places, 0));
            places.performItemClick(null, 0, 0);
        });
        // Picking the place lists the stations near it in the home popup.
        ListView homes = popupList("infoHomePopupWindow");
        assertEquals("北大街自行车租赁点", row(homes, 0));
        homes.performItemClick(null, 0, 0);
        assertEquals("北大街", text(R.id.txt_setting_gohome));
        // No start station was chosen here, so the screen asks whether to start from my position.
        confirmMyPositionAsStart();
        guide();
        // Node 0 is the start (my position) and node 1 is the chosen home station.
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoutePlanNodes();
        assertNode(route.get(0), 34.26667, 108.95, 0);
        assertNode(route.get(1), 34.27, 108.9475, 0);

        // This builds a new activity, which shows the home stored during the first visit.
        openGps(new Intent(app(), GpsActivity.class)); // a later visit
        assertEquals("北大街", text(R.id.txt_setting_gohome));
        // With a home already set, tapping the label routes at once, with no InputActivity step.
        gps.findViewById(R.id.txt_setting_gohome).performClick();
        confirmMyPositionAsStart();
        guide();
        // Unlike the exact check on the first route, this allows a 1e-5 gap for the reloaded home.
        assertNode(BaiduNaviManager.getInstance().getRoutePlanNodes().get(1), 34.27, 108.9475, 1e-5);
        assertEquals("北大街", BaiduNaviManager.getInstance().getRoutePlanNodes().get(1).getName());
    }

    private static SharedPreferences storeCompany() {
        // The company place is written into the same preferences file GpsActivity reads by
        // SEARCH_HISTORY. commit() is synchronous, so the values are stored before the screen
        // opens.
        SharedPreferences prefs = app().getSharedPreferences(GpsActivity.SEARCH_HISTORY, Context.MODE_PRIVATE);
        prefs.edit().putFloat("companyLatitude", 34.2237f).putFloat("companyLongitude", 108.947f)
                .putString("readCompanySet", "小寨十字").commit();
        return prefs;
    }

    @Test
    public void storedCompanyListsTheStationsNearItAndDeleteForgetsIt() {
        SharedPreferences prefs = storeCompany();
        openGps(new Intent(app(), GpsActivity.class));
        assertEquals("小寨十字", text(R.id.txt_setting_company));
        popupList("infoPopupWindow").performItemClick(null, 1, 0); // start 钟楼, then straight to the company
        // With a company stored, tapping its label routes straight there, and node 1 carries the
        // company name.
        gps.findViewById(R.id.txt_setting_company).performClick();
        guide();
        assertEquals("小寨十字", BaiduNaviManager.getInstance().getRoutePlanNodes().get(1).getName());
        // The edit icon lists the stations near the stored company, nearest first, in a popup of
        // its own.
        gps.findViewById(R.id.img_edt_company).performClick();
        ListView companies = popupList("infoCompanyPopupWindow");
        assertEquals("小寨十字自行车租赁点", row(companies, 0));
        assertEquals("大雁塔北广场自行车租赁点", row(companies, 1));
        // The end-station popup is never built on this path.
        assertNull(ReflectionHelpers.getField(gps, "infoEndPopupWindow"));

        // Delete resets both home and company: the labels go back to the unset text. The latitudes
        // read back as 0, not the -1 default, so the keys stay stored with zero.
        gps.findViewById(R.id.txt_del).performClick();
        assertEquals("点击设置", text(R.id.txt_setting_company));
        assertEquals("点击设置", text(R.id.txt_setting_gohome));
        assertEquals(0f, prefs.getFloat("companyLatitude", -1), 0);
        assertEquals(0f, prefs.getFloat("homeLatitude", -1), 0);
    }

    @Test
    public void withoutStorageARouteFailsAndTheScreenLetsGoOfItsClientAndList() {
        storeCompany();
        // Storage is unmounted before the screen is built, so the route request below meets a
        // navigator that cannot start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<GpsActivity> screen = Robolectric.buildActivity(GpsActivity.class).setup();
        gps = screen.get();
        popupList("infoPopupWindow").performItemClick(null, 1, 0); // start 钟楼
        gps.findViewById(R.id.txt_setting_company).performClick();
        assertTrue(waitFor(() -> "百度导航引擎初始化失败".equals(toast())));
        // After the failure toast, the progress dialog bikeDialog is closed as well.
        assertFalse(gps.bikeDialog.isShowing());

        // The first location client is kept so the test can check that a refresh stops it.
        LocationClient first = ReflectionHelpers.getField(gps, "mLocClient");
        gps.findViewById(R.id.txt_show_starting).performClick(); // refresh my location
        assertFalse(first.isStarted());
        screen.destroy();
        // Destroying the screen takes it out of activityList.
        assertFalse(GpsActivity.activityList.contains(gps));
    }
}
