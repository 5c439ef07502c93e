/*
 * Checks the buttons on the capture screen's result view. Each test feeds the camera callback a
 * preview frame holding a code, clicks a button in the result button row and inspects the intent
 * it starts. The code's content picks the handler, so each test covers one content type and the
 * action, data and extras its button produces. The Wi-Fi test checks the stored network
 * configuration instead, and the last test makes intent resolution fail.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.Intents.Insert;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each code type's button on the result screen, and a missing target app. */
@RunWith(RobolectricTestRunner.class)
public class ResultHandlersTest {

    /**
     * The capture screen of the latest press, kept so a test can read its strings afterwards.
     */
    private CaptureActivity capture;

    /**
     * Starts a new capture screen for each press, decodes one frame built from code and format
     * through the shadow camera, and clicks the button at the given index in result_button_view;
     * returns null if nothing was started.
     */
    private Intent press(String code, BarcodeFormat format, int button) throws Exception {
        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(CaptureActivityTest.camera(capture)).invokePreviewCallback(CaptureActivityTest.frame(code, format));
        ((LinearLayout) capture.findViewById(R.id.result_button_view)).getChildAt(button).performClick();
        return shadowOf(capture).getNextStartedActivity();
    }

    /**
     * Shortcut for a QR code and the first button.
     */
    private Intent press(String code) throws Exception {
        return press(code, BarcodeFormat.QR_CODE, 0);
    }

    @Test
    public void textSearchesTheWeb() throws Exception {
        Intent i = press("hello world");
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
        assertEquals("hello world", i.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void telDials() throws Exception {
        Intent i = press("tel:+390212345");
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:+390212345", i.getDataString());
    }

    @Test
    public void smsAndMmsComposeAMessage() throws Exception {
        // The number in the smsto content becomes the data URI and the text after the second colon
        // the sms_body extra; the second button uses mmsto for the same number.
        Intent i = press("smsto:12345:hi", BarcodeFormat.QR_CODE, 0);
        assertEquals("smsto:12345", i.getDataString());
        assertEquals("hi", i.getStringExtra("sms_body"));
        i = press("smsto:12345:hi", BarcodeFormat.QR_CODE, 1);
        assertEquals("mmsto:12345", i.getDataString());
    }

    @Test
    public void emailComposesAMail() throws Exception {
        // The MATMSG fields TO, SUB and BODY map to the mailto address, the subject extra and the
        // text extra.
        Intent i = press("MATMSG:TO:a@b.it;SUB:Hi;BODY:Yo;;");
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:a@b.it", i.getDataString());
        assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yo", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void geoShowsTheMap() throws Exception {
        Intent i = press("geo:45.1,9.2");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("geo:45.1,9.2", i.getDataString());
    }

    @Test
    public void contactIsAdded() throws Exception {
        Intent i = press("MECARD:N:Mario Rossi;TEL:0212345;EMAIL:m@r.it;;");
        assertEquals(Insert.ACTION, i.getAction());
        assertEquals("Mario Rossi", i.getStringExtra(Insert.NAME));
        assertEquals("0212345", i.getStringExtra(Insert.PHONE));
        assertEquals("m@r.it", i.getStringExtra(Insert.EMAIL));
    }

    @Test
    public void calendarEventIsAddedWithItsTimes() throws Exception {
        // The event times carry a trailing Z, so they are read as UTC and come back as epoch
        // milliseconds; the two values differ by 7200000, the two hours between start and end.
        Intent i = press("BEGIN:VEVENT\nSUMMARY:Go\nDTSTART:20110704T180000Z\nDTEND:20110704T200000Z\nEND:VEVENT");
        assertEquals(Intent.ACTION_EDIT, i.getAction());
        assertEquals("Go", i.getStringExtra("title"));
        assertEquals(1309802400000L, i.getLongExtra("beginTime", 0));
        assertEquals(1309809600000L, i.getLongExtra("endTime", 0));
    }

    @Test
    public void productAndBookAreSearched() throws Exception {
        // Both are EAN-13 barcodes; the one with the 978 ISBN prefix opens a book search instead
        // of a product search.
        assertEquals("http://www.google.com/m/products?q=5901234123457&source=desktop&hl=en",
                press("5901234123457", BarcodeFormat.EAN_13, 0).getDataString());
        assertEquals("http://www.google.it/search?tbm=bks&tbo=1&q=9780306406157&btnG=Cerca+nei+libri",
                press("9780306406157", BarcodeFormat.EAN_13, 0).getDataString());
    }

    @Test
    public void wifiNetworkIsAddedAndEnabled() throws Exception {
        // Joining the network starts no activity, so the result is read from the shadow Wi-Fi
        // manager.
        assertNull(press("WIFI:T:WPA;S:home;P:secret;;"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The id of the network enabled last is used to look up the configuration that was added.
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(id);
        // SSID and key are stored wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text values.
        assertEquals("\"home\"", config.SSID);
        assertEquals("\"secret\"", config.preSharedKey);
    }

    @Test
    public void missingTargetAppShowsToast() throws Exception {
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // handler must catch the failure and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(press("hello world"));
        assertEquals(capture.getString(R.string.msg_intent_failed), ShadowToast.getTextOfLatestToast());
    }
}
