/*
 * Tests the two card screens: the online trip-record query behind a captcha, and reading a transit
 * card over NFC. The query test walks InfoQueryActivity through a refused first captcha request,
 * an empty code and a wrong code, then two pages of records and the end of the list. It gets
 * captcha answers from BikeServer. The NFC test replaces IsoDep with the Card shadow, which feeds
 * the app queued replies and log records, and then delivers a discovered tag to CardQueryActivity
 * as foreground dispatch would.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;
import com.daltatra.citybike.adapter.CardInfoAdapter;
import com.daltatra.citybike.entity.CardInfo;
import com.daltatra.citybike.util.LoginService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.BikeServer;

@RunWith(CityBikeTestRunner.class)
public class CardJobsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        fetchKey();
    }

    @Test
    public void tripRecordsAfterTheCaptchaPageToTheEndAndAWrongOrEmptyCodeIsRefused() throws Exception {
        logIn("13800000001", "123456", "31000001", "骑行达人", "雁塔区");
        new LoginService(app()).saveQequestKey(null, "stale"); // the server refuses the first captcha request
        InfoQueryActivity query = Robolectric.buildActivity(InfoQueryActivity.class, new Intent(app(), InfoQueryActivity.class)).setup().get();
        // The stale key makes the captcha request fail with a toast, and the progress dialog must
        // be closed.
        assertTrue(waitFor(() -> "请求失败,请稍后再试".equals(toast())));
        assertFalse(query.bikeDialog.isShowing());
        // A valid key again, so the captcha requests that follow succeed.
        fetchKey();
        assertEquals("31000001", ((TextView) query.findViewById(R.id.txt_card_number)).getText().toString());
        NetworkImageView captcha = query.findViewById(R.id.img_change_auth_code);
        EditText code = query.findViewById(R.id.edt_auth_code);
        ListView list = query.findViewById(R.id.xlst_card_info);
        // Tapping the image loads a captcha; it counts as loaded only once the view has both a URL
        // and a drawable.
        captcha.performClick();
        assertTrue("captcha shown", waitFor(() -> {
            advance(100); // Volley's image loader hands over its images in batches every 100 ms
            return url(captcha) != null && captcha.getDrawable() != null;
        }));
        // Volley NetworkDispatcher threads are counted across the whole JVM. The count is compared
        // again after a captcha reload to show that the reload started no new request queue.
        long dispatchers = dispatchers();

        query.findViewById(R.id.btn_query).performClick();
        // An empty code is refused locally.
        assertEquals("您输入内容不能为空", toast());
        String first = url(captcha);
        // Prefixing "x" to the right answer gives a code that cannot match it.
        code.setText("x" + captchaCode(first));
        query.findViewById(R.id.btn_query).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(toast())));
        // A wrong code brings a new captcha with a different URL and clears the input.
        assertTrue("new captcha", waitFor(() -> url(captcha) != null && !url(captcha).equals(first)));
        assertEquals("", code.getText().toString());
        assertEquals("one queue for the captcha images", dispatchers, dispatchers());

        code.setText(captchaCode(url(captcha)));
        query.findViewById(R.id.btn_query).performClick();
        assertTrue("first page", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2)); // with header and footer
        String shown = visibleText(list);
        assertTrue(shown, shown.contains("一卡通号:31000001\n借车站点:大雁塔北广场\n借车时间:"));
        // The footer loads the next page: 2 more records bring the list to 7.
        tapFooter(list);
        assertTrue("last page", waitFor(() -> list.getAdapter().getCount() == 7 + 2));
        assertEquals("扣费金额:2.0元", text(list, 6, R.id.txt_fee)); // the ride of 8 days ago
        assertEquals("扣费金额:0.0元", text(list, 7, R.id.txt_fee));
        View row = list.getAdapter().getView(6, null, list); // a row bound again to a record without a fee
        // The row is rebound to an empty CardInfo; its fee text must be blanked, not left at the
        // previous record's value.
        new CardInfoAdapter(query, new ArrayList<>(List.of(new CardInfo()))).getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_fee)).getText().toString());
        // Another footer tap past the last page only shows the no-more-data toast.
        tapFooter(list);
        assertEquals("没有更多数据", toast());
    }

    /**
     * Builds a new row view for the given adapter position and returns the text of one TextView in
     * it.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String url(NetworkImageView image) {
        // NetworkImageView holds its URL in the private field mUrl, which is read by reflection.
        return ReflectionHelpers.getField(image, "mUrl");
    }

    private static String captchaCode(String imageUrl) {
        // The captcha id is the image's file name without ".png": for …/abc.png the server is
        // asked for the code of abc.
        return BikeServer.captchaCode(imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length() - ".png".length()));
    }

    /** A transit card on the reader: answers the app's commands in turn and READ RECORD of SFI 0x18 from its log. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        /**
         * Replies handed out to zero-length commands in queue order. The NFC test asserts that all
         * of them are used.
         */
        static Queue<byte[]> answers;
        /**
         * Log records by number: record n is records[n - 1].
         */
        static byte[][] records;

        @Implementation
        protected byte[] transceive(byte[] cmd) {
            // A zero-length command gets the next queued reply; ArrayDeque.poll gives null once
            // the queue is empty.
            if (cmd.length == 0) {
                return answers.poll();
            }
            // P1 is the record number. It is a signed byte, so values above 0x7F turn negative and
            // fail the range check.
            int index = cmd[2];
            // Only READ RECORD (0xB2) whose P2 selects SFI 0x18 by record number, with a number
            // from 1 to the record count, returns data.
            if (cmd[1] == (byte) 0xB2 && (cmd[3] & 0xFF) == (0x18 << 3 | 4) && index >= 1 && index <= records.length) {
                // copyOf appends two zero bytes, and the first becomes 0x90, so the record is
                // followed by the status 90 00.
                byte[] r = Arrays.copyOf(records[index - 1], records[index - 1].length + 2);
                r[r.length - 2] = (byte) 0x90;
                return r;
            }
            // Any other command gets a two-byte status starting with 0x6A: 0x81 when P2 names SFI
            // 0x18 with low bits 5, otherwise 0x83.
            return new byte[]{0x6A, (byte) ((cmd[3] & 0xFF) == (0x18 << 3 | 5) ? 0x81 : 0x83)};
        }
    }

    /** A log record: amount (4 bytes) at 5, type at 9, BCD date and time at 16. */
    private static byte[] record(int amount, int type) {
        // 23 bytes, zero except for the fields set. The amount is big-endian in bytes 5 to 8, so
        // 5000 (0x1388) becomes 00 00 13 88.
        byte[] r = new byte[23];
        r[5] = (byte) (amount >> 24); r[6] = (byte) (amount >> 16); r[7] = (byte) (amount >> 8); r[8] = (byte) amount;
        r[9] = (byte) type;
        // Every record gets the same seven date and time bytes from offset 16.
        System.arraycopy(new byte[]{0x20, 0x25, 0x04, 0x28, 0x08, 0x15, 0x00}, 0, r, 16, 7);
        return r;
    }

    @Test
    @Config(shadows = Card.class)
    public void aCardOnTheReaderFillsTheTransactionList() {
        // The phone reports NFC and an enabled adapter before the activity is built, so the
        // activity can register for foreground dispatch, which the assertion then checks.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        ActivityController<CardQueryActivity> c = Robolectric.buildActivity(CardQueryActivity.class, new Intent(app(), CardQueryActivity.class)).setup();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(c.get());
        assertSame("foreground dispatch", c.get(), shadowOf(nfc).getEnabledActivity());

        // Three queued replies, each ending in 90 00: a bare status, then 30 zero bytes plus the
        // status, then four balance bytes plus the status.
        byte[] ok = {(byte) 0x90, 0x00}, issuer = new byte[30 + 2], balance = {0, 0, 0x27, 0x10, (byte) 0x90, 0};
        issuer[30] = (byte) 0x90;
        Card.answers = new ArrayDeque<>(Arrays.asList(ok, issuer, balance));
        // Four log records. The one with amount 0 is left out of the list, and the other three
        // keep their order, as the count and the signs show.
        Card.records = new byte[][]{record(150, 0x06), record(0, 0x06), record(5000, 0x02), record(200, 0x09)};
        // Tag.createMockTag is a hidden static method, called by reflection with an id, one tech
        // (ISO-DEP), one empty extras Bundle for that tech and a zero long.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{3 /* ISO_DEP */}), ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        // Starts from the intent inside the PendingIntent the activity gave to foreground
        // dispatch, adds the tech-discovered action and the tag, and hands it to onNewIntent as
        // the system would.
        Intent found = new Intent(shadowOf(shadowOf(nfc).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        c.newIntent(found);

        ListView list = c.get().findViewById(R.id.listview_card);
        // The app consumed all three queued replies.
        assertTrue(Card.answers.isEmpty());
        assertEquals("records with an amount", 3, list.getAdapter().getCount());
        // the amounts' number formats are hidden in the code: their signs show (0x06, 0x09 spent, others loaded)
        assertEquals("-+-", text(list, 0, R.id.tv_amount) + text(list, 1, R.id.tv_amount) + text(list, 2, R.id.tv_amount));
    }

    @Test
    public void aPhoneWithoutNfcSaysSo() {
        // With no NFC feature, building the screen alone produces the refusal toast.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        Robolectric.buildActivity(CardQueryActivity.class, new Intent(app(), CardQueryActivity.class)).setup();
        assertEquals("目前只支持NFC，你的手机不支持", toast());
    }
}
