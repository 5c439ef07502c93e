/*
 * Provides the shared helpers the Create tests rely on and checks the contact row. Rows is a
 * content provider backed by a static map of tables keyed by the last path segment of a query;
 * tests register it for an authority and fill the map before tapping a row. tap starts the Create
 * list and taps a row, and row goes one step further and starts the activity that row launched.
 * encoded follows the intent to the code screen, decodes its QR bitmap with ZXing and checks the
 * result against the text shown. The contact tests answer the row's pick intent with a contact URI
 * and read the resulting card.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Create tab's contact row, and the code screen every Create row ends on. */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {

    /** Serves, for the last path segment of a query, the rows put under that key that its selection keeps. */
    public static class Rows extends ContentProvider {
        /**
         * Static, so every provider instance and every test in the JVM run share it; a table put
         * by one test stays until it is replaced, and the contact tables are refilled before each
         * test here.
         */
        static HashMap<String, Object[][]> rows = new HashMap<String, Object[][]>();
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A missing key gives null and the next line throws, so every queried path must be
            // filled first; row 0 holds the column names.
            Object[][] r = rows.get(uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(Arrays.copyOf(r[0], r[0].length, String[].class));
            // A selection "column = value", or "column=?" with its argument, keeps the rows that hold that value.
            String[] where = s == null ? new String[] {""} : s.split(" ?= ?");
            // The selection is split on = with one optional space on each side, so both
            // "contact_id = 7" and "contact_id=?" give two parts. Column stays -1 when there is no
            // selection (the single empty name matches nothing) or the named column is absent, and
            // then every row is kept.
            int column = Arrays.asList(r[0]).indexOf(where[0]);
            // For contact_id=? with argument 7, only rows whose contact_id prints as 7 are kept;
            // values compare as strings, so the integer 7 matches "7".
            for (int i = 1; i < r.length; i++)
                if (column < 0 || String.valueOf(r[i][column]).equals("?".equals(where[1]) ? a[0] : where[1])) c.addRow(r[i]);
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set again by each tap, so pick, answer and the tests always reach the Create instance
     * started last.
     */
    static Create create;

    /** Starts Create, taps its row and returns the intent the row starts. */
    static Intent tap(int position) {
        // Gives every media source a 100 ms duration and no preparation delay, so sounds the
        // activity plays can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        create = Robolectric.buildActivity(Create.class).setup().get();
        ListView list = (ListView) create.findViewById(R.id.list);
        // Clicking by position skips touch handling; the row's handler is expected to start one
        // activity, whose intent is read back.
        list.performItemClick(null, position, position);
        return shadowOf(create).getNextStartedActivity();
    }

    /**
     * Launches the class the intent names and passes it the same intent, so the form receives its
     * extras.
     */
    static Activity row(int position) throws Exception {
        Intent next = tap(position);
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Opens the code screen that from started; checks its text and returns what its QR code reads. */
    static String encoded(Activity from) throws Exception {
        // Runs queued main-looper tasks first, so a start posted by the form has happened before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), next.getComponent().getClassName());
        Activity code = Robolectric.buildActivity(EncodeActivity.class, next).setup().get();
        // The image view must hold a BitmapDrawable; its pixels are copied row by row into px.
        Bitmap b = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        final int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        final byte[] lum = new byte[w * h];
        // The cast keeps the low byte of each ARGB pixel, its blue channel; for a black-and-white
        // code that equals the luminance, 0 for black and 255 (stored as -1) for white.
        for (int i = 0; i < px.length; i++) lum[i] = (byte) px[i];
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new LuminanceSource(w, h) {
            // Each row is a copy of w bytes starting at y*w; for example, row 2 of a 100-wide
            // bitmap is lum[200..299].
            public byte[] getRow(int y, byte[] row) { return Arrays.copyOfRange(lum, y * w, y * w + w); }
            public byte[] getMatrix() { return lum; }
        }))).getText();
        // The text shown on screen must equal what the code decodes to.
        assertEquals(text, ((TextView) code.findViewById(R.id.contents_text_view)).getText().toString());
        return text;
    }

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        Rows.rows.put("phones", new Object[][] {{"data1", "data2", "contact_id"}, {"555 1234", 2, 7}});
        Rows.rows.put("emails", new Object[][] {{"data1", "data2", "contact_id"}, {"ann@example.com", 1, 7}, {"bo@example.com", 2, 9}});
        Rows.rows.put("postals", new Object[][] {{"data1", "data2", "contact_id"}, {"Main St 1", 1, 7}, {"Side St 2", 2, 9}});
        Rows.rows.put("7", new Object[][] {{"_id", "display_name", "has_phone_number"}, {7, "Ann Lee", 1}});
        // Contact 9's has_phone_number is 0, and its card below carries no TEL field.
        Rows.rows.put("9", new Object[][] {{"_id", "display_name", "has_phone_number"}, {9, "Bo", 0}});
        // Contact 8 has a null name and no data rows, which leaves nothing to encode.
        Rows.rows.put("8", new Object[][] {{"_id", "display_name", "has_phone_number"}, {8, null, 0}});
    }

    /**
     * Row 0 is the contact row; it must start a pick intent, which is then answered directly.
     */
    static void pick(String id) throws Exception {
        Intent pick = tap(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answer(pick, id);
    }

    static void answer(Intent pick, String id) {
        assertEquals("vnd.android.cursor.dir/contact", pick.getType());
        // Delivers the contact URI as if the picker had returned it; its last path segment is the
        // id that selects the contact table.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
    }

    @Test
    public void pickedContactIsEncodedAsMecard() throws Exception {
        pick("7");
        // The card lists name, phone, email and address in that order, with each data2 type shown
        // as a label or, for the address, in brackets.
        assertEquals("MECARD:N:Ann Lee;TEL:Phone_Mobile : 555 1234,;EMAIL:Email_Home: ann@example.com,;"
                + "ADR:Main St 1, [1], ,;;", encoded(create));
        ((ListView) create.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Tapping the row again starts a new pick intent, which is answered with contact 9.
        answer(shadowOf(create).getNextStartedActivity(), "9");
        assertEquals("MECARD:N:Bo;EMAIL:Email_Work: bo@example.com,;ADR:Side St 2, [2], ,;;", encoded(create));
    }

    @Test
    public void contactWithNothingToEncodeShowsToastAndCloses() throws Exception {
        pick("8");
        // With nothing to encode, the code screen finishes at once and shows the failure toast.
        Intent next = shadowOf(create).getNextStartedActivity();
        Activity code = Robolectric.buildActivity(EncodeActivity.class, next).setup().get();
        assertTrue(code.isFinishing());
        assertEquals(code.getString(R.string.msg_encode_contents_failed), ShadowToast.getTextOfLatestToast());
    }
}
