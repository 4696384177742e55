/*
 * Tests the bike map screen against BikeServer: station markers around the location fix, station
 * search, station details and refresh, card outlets, routes and sharing. setUp builds MapActivity
 * and waits for its first marker drawing, so every test starts with stations near the fix already
 * on the map. Helpers find markers by icon or by exact position, pick entries from the dialogs
 * behind the menu buttons, and wait for toasts, resetting them so the next wait needs a new one.
 * Activity fields such as siteBigDatas and mLocClient are read by reflection, either to wait for
 * background loads or to hold on to the old location client.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.daltatra.citybike.adapter.MapSearchInfoAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class MapJobsTest {
    /**
     * The screen under test and its map, built anew for each test.
     */
    private MapActivity map;
    private BaiduMap baidu;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        fetchKey();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        loaded();
    }

    /** Waits for 站点加载成功, the toast that ends every drawing of markers. */
    private void loaded() {
        waitToast("站点加载成功");
    }

    private void waitToast(String text) {
        // toast() is polled until it shows the text. The reset afterwards stops a later wait for
        // the same text from passing on this toast.
        assertTrue(text, waitFor(() -> text.equals(toast())));
        ShadowToast.reset();
    }

    private Map<Integer, Integer> icons() {
        // Counts markers per icon resource id: two markers with loc_blue_48 and three with
        // loc_green_48 give those two ids mapped to 2 and 3.
        Map<Integer, Integer> icons = new HashMap<>();
        for (Marker m : baidu.getMarkers()) {
            icons.merge(m.getIcon().getResourceId(), 1, Integer::sum);
        }
        return icons;
    }

    private Marker markerAt(double lat, double lng) {
        for (Marker m : baidu.getMarkers()) {
            // Exact double comparison, so the coordinates must be written exactly as the marker
            // holds them.
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private void pick(int buttonId, int item) {
        // Opens the button's choice dialog and clicks the entry at index item in the latest
        // AlertDialog.
        map.findViewById(buttonId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The big-station list (getsupstand.do) is known, so the next drawing includes it. */
    private void bigStationsKnown() {
        assertTrue(waitFor(() -> ReflectionHelpers.getField(map, "siteBigDatas") != null));
    }

    /** Taps the station 钟楼 and waits for its panel (site.do). */
    private View openZhonglou() {
        baidu.performMarkerClick(markerAt(34.261, 108.947));
        assertTrue(waitFor(() -> baidu.getInfoWindow() != null));
        return baidu.getInfoWindow().getView();
    }

    /** Menu 办卡网点, then a tap on the first outlet (钟楼服务网点); returns its popup. */
    private View openFirstOutlet() {
        pick(R.id.btn_all_site, 2);
        loaded();
        baidu.performMarkerClick(baidu.getMarkers().get(0));
        // Outlet details appear in a PopupWindow rather than the map's info window, taken as the
        // latest popup from the application shadow.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void stationsNearMyFixAreMarkedByFullnessAndErrorFlag() {
        Map<Integer, Integer> icons = icons();
        icons.remove(R.drawable.loc_red_48_big); // the big station joins when getsupstand.do answered first
        assertEquals(Map.of(R.drawable.loc_blue_48, 2, R.drawable.loc_green_48, 3, R.drawable.loc_red_48, 1,
                R.drawable.loc_48_company, 1, R.drawable.loc_red_exception_48, 1), icons);
        // Once drawing ends, the map is centred on the fix at latitude 34.26667 and zoom 18, and
        // the progress dialog is closed.
        assertEquals(34.26667, baidu.getMapStatus().target.latitude, 1e-9);
        assertEquals(18, baidu.getMapStatus().zoom, 0);
        assertFalse(map.bikeDialog.isShowing());

        LocationClient first = ReflectionHelpers.getField(map, "mLocClient");
        pick(R.id.btn_back_loc, 0); // relocate: the earlier client stops
        loaded();
        assertFalse(first.isStarted());
    }

    @Test
    public void noStationAnsweredSaysSo() throws Exception {
        // A copy of the server data with an empty stations array is written to a temp file and
        // named by the standin.data property. BikeServer.reset runs after setting it and again
        // after clearing it, so this test and the ones after it each see the data meant for them.
        File data = File.createTempFile("no-stations", ".json");
        JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        Files.write(data.toPath(), all.put("stations", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", data.getPath());
        try {
            BikeServer.reset();
            MapActivity empty = Robolectric.buildActivity(MapActivity.class).setup().get();
            // With no stations there is a toast, no markers, and the dialog is closed.
            waitToast("访问数据失败，或者您的附近没有自行车站点");
            assertTrue(((MapView) empty.findViewById(R.id.bmapView)).getMap().getMarkers().isEmpty());
            assertFalse(empty.bikeDialog.isShowing());
        } finally {
            System.clearProperty("standin.data");
            BikeServer.reset();
        }
    }

    @Test
    public void allStationsThenStationsNearTheMapCentre() {
        bigStationsKnown();
        // Entry 1 of the all-site menu shows all 12 stations, the big station among them, at zoom
        // 13. It waits first for the big-station list, so the big station is included.
        pick(R.id.btn_all_site, 1);
        loaded();
        assertEquals(12, baidu.getMarkers().size());
        assertEquals(1, (int) icons().get(R.drawable.loc_red_48_big));
        assertEquals(13, baidu.getMapStatus().zoom, 0);

        baidu.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(34.2237, 108.947))); // the user drags the map
        // Entry 1 of the relocate menu draws stations near the map centre rather than near the
        // fix.
        pick(R.id.btn_back_loc, 1);
        loaded();
        assertEquals(3, baidu.getMarkers().size()); // 小寨十字, 大雁塔北广场 and the big station
        markerAt(34.2237, 108.947);
        markerAt(34.223, 108.964);
    }

    @Test
    public void searchByStationIdOrByPlace() {
        EditText edt = map.findViewById(R.id.edt_search);
        View query = map.findViewById(R.id.btn_map_query);
        // Whitespace alone counts as empty and is refused.
        edt.setText("  ");
        query.performClick();
        assertEquals("搜索内容不能为空", toast());
        // 9999 matches no station, and a refusal toast follows.
        edt.setText("9999");
        query.performClick();
        waitToast("站点编号输入不正确");

        // A station id draws just that station, plus the big station if it is known, and centres
        // the map on it.
        edt.setText("1005");
        query.performClick();
        loaded();
        markerAt(34.2237, 108.947);
        assertEquals(1, baidu.getMarkers().size() - icons().getOrDefault(R.drawable.loc_red_48_big, 0));
        assertEquals(34.2237, baidu.getMapStatus().target.latitude, 1e-9);

        edt.setText("长城"); // no place matches: the search dialog still closes
        query.performClick();
        assertTrue(waitFor(() -> !map.bikeDialog.isShowing()));

        // A place name opens a suggestion list; its single row shows name, city and district, and
        // tapping it draws the stations near that place.
        edt.setText("小寨");
        query.performClick();
        ListView list = map.findViewById(R.id.lst_show_Search);
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小寨\n西安市\n雁塔区\n", visibleText(list.getAdapter().getView(0, null, list)));
        list.performItemClick(null, 0, 0);
        loaded();
        markerAt(34.2237, 108.947);
        markerAt(34.253, 108.933); // 含光门, 2.9 km away
        assertEquals(4, baidu.getMarkers().size() - icons().getOrDefault(R.drawable.loc_red_48_big, 0));

        SuggestionResult.SuggestionInfo other = new SuggestionResult.SuggestionInfo(); // no city, in 小寨's row view
        other.key = "咸阳湖";
        other.district = "秦都区";
        // Rebinding 小寨's row to a suggestion without a city must drop the city line instead of
        // keeping 西安市.
        View row = new MapSearchInfoAdapter(map, new ArrayList<>(List.of(other))).getView(0, list.getAdapter().getView(0, null, list), list);
        assertEquals("咸阳湖\n秦都区\n", visibleText(row));
    }

    @Test
    public void stationDetailsAndRefresh() {
        View window = openZhonglou();
        String panel = visibleText(map.findViewById(R.id.linear_info));
        // Panel lines: name, update time as yyyy-MM-dd HH:mm, station id, address, then the counts
        // 30, 12 and 18; the share text later calls 12 the bikes and 18 the empty docks.
        assertTrue(panel, panel.matches("(?s)钟楼\n更新时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n61010001\n"
                + "碑林区西大街与北大街交汇处\n30\n12\n18\n"));
        Marker zhonglou = markerAt(34.261, 108.947);
        // The icon and bike count are blanked, so the refresh has to restore both: the count 12
        // and the green icon.
        zhonglou.setIcon(null);
        TextView in = map.findViewById(R.id.txt_site_in);
        in.setText("");
        window.findViewById(R.id.txt_reflesh).performClick();
        assertEquals("刷新成功", toast());
        assertTrue(waitFor(() -> "12".equals(in.getText().toString())));
        assertEquals(R.drawable.loc_green_48, zhonglou.getIcon().getResourceId());
        baidu.performMapClick(new LatLng(34.27, 108.93)); // a tap beside the station closes its panel and window
        assertEquals(View.GONE, map.findViewById(R.id.linear_info).getVisibility());
        assertNull(baidu.getInfoWindow());

        // a big station is shown from the list alone and refuses a refresh
        bigStationsKnown();
        map.findViewById(R.id.btn_update_img).performClick();
        loaded();
        baidu.performMarkerClick(markerAt(34.281, 108.961));
        assertEquals("火车站大站", ((TextView) map.findViewById(R.id.txt_site_title)).getText().toString());
        baidu.getInfoWindow().getView().findViewById(R.id.txt_reflesh).performClick();
        assertEquals("此信息不支持刷新", toast());
    }

    @Test
    public void cardOutletsWithTheirDetailsAndCall() {
        View popup = openFirstOutlet();
        // Outlet mode shows only the three outlets, each with the card icon.
        assertEquals(Map.of(R.drawable.card_icon, 3), icons());
        String text = visibleText(popup);
        assertTrue(text, text.matches("(?s).*钟楼服务网点.*碑林区东大街1号.*02955501001.*09:00-17:00.*"));
        // Calling asks first; confirming starts ACTION_CALL with the outlet's phone as a tel: URI.
        popup.findViewById(R.id.btn_call_phone).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打客服电话？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = awaitStarted(map);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02955501001", call.getDataString());

        map.findViewById(R.id.btn_update_img).performClick(); // outlets stay, no station request
        assertEquals("已显示全部办卡网点", toast());
        assertEquals(3, baidu.getMarkers().size());

        type(map, R.id.edt_search, "1005"); // a station id while the outlets show
        map.findViewById(R.id.btn_map_query).performClick();
        loaded();
        markerAt(34.2237, 108.947);
    }

    private void assertRouteTo(double lat, double lng) {
        // Waits for a Polyline on the map, then checks the ends of the first one: it starts at the
        // fix 34.26667,108.95 and ends at the target. The check compares printed doubles, so lat
        // and lng must print just as they do in the route.
        assertTrue(waitFor(() -> baidu.getOverlays().stream().anyMatch(o -> o instanceof Polyline)));
        List<LatLng> points = ((Polyline) baidu.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get()).getPoints();
        LatLng a = points.get(0), b = points.get(points.size() - 1);
        assertEquals("34.26667,108.95 " + lat + "," + lng, a.latitude + "," + a.longitude + " " + b.latitude + "," + b.longitude);
    }

    @Test
    public void walkingRouteToAStationAndTransitRouteToAnOutlet() {
        // A walking route to 钟楼 at 34.261, 108.947.
        openZhonglou().findViewById(R.id.txt_walk).performClick();
        assertEquals("系统正在为你规划步行路线，请稍等", toast());
        assertRouteTo(34.261, 108.947);

        // A transit route to the first outlet at 34.2605, 108.949 also opens a popup of bus plans.
        // Its one row is a walking-only plan, matched with any distance in metres.
        openFirstOutlet().findViewById(R.id.btn_bus).performClick();
        assertEquals("系统正在为你规划公交路线，请稍等", toast());
        assertRouteTo(34.2605, 108.949);
        PopupWindow buses = shadowOf(app()).getLatestPopupWindow();
        assertTrue(buses.isShowing());
        ListView lines = buses.getContentView().findViewById(R.id.lst_bus_info);
        assertEquals(1, lines.getAdapter().getCount());
        assertTrue(visibleText(lines.getAdapter().getView(0, null, lines)).matches("\t选择1:步行\\d+米到达终点\n"));
    }

    @Test
    public void shareAStationAndAnOutlet() {
        // A station share carries a subject, the name, the bike and empty-dock counts, and a map
        // link.
        openZhonglou().findViewById(R.id.txt_share).performClick();
        Intent send = shared(map);
        assertEquals("西安公共自行车站点", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("钟楼\n有车数量:12\n空架数量:18\nhttp://map.baidu.example/"));

        // An outlet share carries its name, phone and a map link under its own subject.
        openFirstOutlet().findViewById(R.id.btn_site_share).performClick();
        send = shared(map);
        assertEquals("西安自行车办卡网点", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("钟楼服务网点\n客服:02955501001\nhttp://map.baidu.example/"));
    }
}
