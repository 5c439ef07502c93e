/*
 * Runs the scan flow under Robolectric. The first test starts QR_Pro_Scanner and taps its first
 * list item, which starts CaptureActivity for a result. It then feeds the shadow camera an NV21
 * frame holding a QR code and checks the result screen, the intent fired by the button, the
 * RESULT_OK code, the dialog the scanner shows and the row saved in Database. The second test
 * feeds a frame with no code and checks that nothing is shown and the camera stays open until the
 * activity pauses.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The scan job: a camera frame with a code, the result screen, and back on the Scan tab. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 640x480 frame (the camera's preview size) holding the code, or none when null. */
    static byte[] frame(String code, BarcodeFormat format) throws Exception {
        // NV21 holds width * height luma bytes followed by half as many chroma bytes: 640 * 480 *
        // 3 / 2 = 460800 bytes, of which the decoder reads only the first 307200.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // 128 is the neutral chroma value; the loop below overwrites the whole Y plane, so only
        // the chroma half keeps it.
        java.util.Arrays.fill(f, (byte) 128);
        // A null code gives no matrix and an all-white frame; any format but QR_CODE goes through
        // EAN13Writer, so the code must then be a valid EAN-13 digit string.
        BitMatrix m = code == null ? null : format == BarcodeFormat.QR_CODE
                ? new QRCodeWriter().encode(code, format, 400, 300) : new EAN13Writer().encode(code, format, 400, 300);
        for (int i = 0; i < 640 * 480; i++) {
            // The 400x300 code is centred: (640 - 400) / 2 = 120 and (480 - 300) / 2 = 90, so byte
            // i = 90 * 640 + 120 maps to x = 0, y = 0, the matrix's top-left module.
            int x = i % 640 - 120, y = i / 640 - 90;
            // Set modules become 0 (black) and everything else, the margin around the code
            // included, becomes 255 (white).
            f[i] = (byte) (m != null && x >= 0 && x < 400 && y >= 0 && y < 300 && m.get(x, y) ? 0 : 255);
        }
        return f;
    }

    static Camera camera(Activity capture) {
        // The camera is a private field read by reflection, so the name must match the field in
        // CaptureActivity.
        return ReflectionHelpers.getField(capture, "camera");
    }

    @Test
    public void scannedCodeIsShownReturnedAndSaved() throws Exception {
        // Registers a 100 ms duration with no preparation delay for every data source, so the
        // shadow MediaPlayer can prepare whatever source the test sets.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        QR_Pro_Scanner scanner = Robolectric.buildActivity(QR_Pro_Scanner.class).setup().get();
        shadowOf((ListView) scanner.findViewById(R.id.list)).performItemClick(0);
        IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner starts the capture screen for a result, with request code 0.
        assertEquals(0, started.requestCode);

        // Building with the started intent makes the capture screen see the same intent the
        // scanner sent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric does not create the surface itself; calling surfaceCreated on each callback
        // reaches startPreview, since onResume has already opened the camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Camera camera = camera(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame goes straight to onPreviewFrame; a successful decode releases the camera
        // before showing the result.
        shadowOf(camera).invokePreviewCallback(frame("http://example.com/qr", BarcodeFormat.QR_CODE));
        assertTrue(shadowOf(camera).isReleased());

        assertEquals(View.VISIBLE, capture.findViewById(R.id.result_view).getVisibility());
        // "URI" and "Open browser" are the texts of R.string.result_uri and
        // R.string.button_open_browser in the test's resources.
        assertEquals("URI", ((TextView) capture.findViewById(R.id.type_text_view)).getText().toString());
        assertEquals("http://example.com/qr", ((TextView) capture.findViewById(R.id.contents_text_view)).getText().toString());
        LinearLayout buttons = capture.findViewById(R.id.result_button_view);
        // One button, the base class's default count.
        assertEquals(1, buttons.getChildCount());
        Button open = (Button) buttons.getChildAt(0);
        assertEquals("Open browser", open.getText().toString());
        // The click runs handleButtonPress, which calls openURL and starts the ACTION_VIEW intent
        // that the shadow records.
        open.performClick();
        Intent view = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/qr", view.getDataString());

        // Going back finishes the screen with the RESULT_OK that showResult set.
        capture.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The data intent is null because the text reaches the scanner through the "result"
        // preferences, not through the result intent.
        shadowOf(scanner).receiveResult(started.intent, shadowOf(capture).getResultCode(), null);
        // Runs the work posted to the main looper, so the scanner's dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan Result", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("http://example.com/qr", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Database db = new Database(scanner);
        db.open();
        Cursor row = db.fetchProducts();
        // fetchProducts returns the newest row first, so moveToFirst lands on the scan just saved.
        assertTrue(row.moveToFirst());
        assertEquals("http://example.com/qr", row.getString(row.getColumnIndex("text")));
        // The pattern takes day, month, hour, minute and second with or without a leading zero,
        // and a four-digit year.
        assertTrue(row.getString(row.getColumnIndex("details")).matches("\\d+/\\d+/\\d{4} \\d+:\\d+:\\d+"));
        db.close();
    }

    @Test
    public void frameWithoutCodeDecodesNothing() throws Exception {
        // setup runs create, start and resume, so the camera is open; no surface is created here,
        // so preview is never started.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity capture = controller.get();
        Camera camera = camera(capture);
        // A frame with no code makes the reader throw, so the frame is dropped and the camera
        // stays open.
        shadowOf(camera).invokePreviewCallback(frame(null, null));
        assertEquals(View.GONE, capture.findViewById(R.id.result_view).getVisibility());
        assertFalse(shadowOf(camera).isReleased());
        capture.onBackPressed();
        // No code was decoded, so setResult was never called and the default RESULT_CANCELED
        // remains.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        controller.pause();
        // onPause releases the camera even though nothing was decoded.
        assertTrue(shadowOf(camera).isReleased());
    }
}
