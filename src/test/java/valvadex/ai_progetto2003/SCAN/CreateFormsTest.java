/*
 * Checks the Create rows that turn typed text, a chosen launcher app and a chosen bookmark into
 * code contents. It uses CreateTest's row and encoded helpers to open a row's form and read back
 * the QR code it leads to. The typed rows are checked in one loop over parallel arrays, and the
 * location row needs both coordinates before it encodes. The app list is fed by launcher entries
 * registered on the shadow package manager, and bookmarks come from the shared Rows provider under
 * the browser authority.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_progetto2003.SCAN.CreateTest.encoded;
import static valvadex.ai_progetto2003.SCAN.CreateTest.row;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Create rows that encode a typed value, an app and a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class CreateFormsTest {

    /**
     * Replaces the field's text; the view with that id must be an EditText or the cast fails.
     */
    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void eachFormEncodesWhatIsTyped() throws Exception {
        // The four arrays are read by the same index (row position, its input field, the typed
        // text and the expected contents), so they must keep the same length and order.
        int[] rows = {1, 2, 3, 6};
        int[] fields = {R.id.editphone, R.id.editurl, R.id.editmail, R.id.editfreetext};
        // Phone gets a tel: prefix and mail a mailto: prefix, while the URL and free text pass
        // through unchanged; the free text holds non-ASCII characters, which must come back from
        // the QR code unchanged.
        String[] typed = {"555 0100", "http://example.com", "ann@example.com", "3 € - Łukasz"};
        String[] codes = {"tel:555 0100", "http://example.com", "mailto:ann@example.com", "3 € - Łukasz"};
        for (int i = 0; i < rows.length; i++) {
            Activity form = row(rows[i]);
            type(form, fields[i], typed[i]);
            form.findViewById(R.id.encode).performClick();
            assertEquals(codes[i], encoded(form));
        }
        Activity gps = row(5);
        type(gps, R.id.editLatitude, "45.46");
        gps.findViewById(R.id.encode).performClick();
        // With only the latitude typed, the click starts nothing and shows a toast.
        assertNull(shadowOf(gps).getNextStartedActivity());
        assertEquals("Please insert latitude and longitude before try to encode them", ShadowToast.getTextOfLatestToast());
        type(gps, R.id.editLongitude, "9.19");
        gps.findViewById(R.id.encode).performClick();
        // The two values are joined as geo:latitude,longitude.
        assertEquals("geo:45.46,9.19", encoded(gps));
    }

    /**
     * Builds the minimal ResolveInfo the app list reads: a package name, plus a label set as
     * nonLocalizedLabel so no label resource is needed.
     */
    static ResolveInfo app(String label, String pack) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pack;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void appListEncodesTappedPackage() throws Exception {
        // Both entries are registered for the launcher intent (MAIN with the LAUNCHER category),
        // the query the app row's list is expected to make.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addResolveInfoForIntent(launcher, app("Alpha", "org.example.alpha"));
        pm.addResolveInfoForIntent(launcher, app("Beta", "org.example.beta"));
        // The click sound can't be loaded: the taps still go through, with no sound.
        DataSource.setFileDescriptorTransform((fd, offset) -> "click");
        // The transform maps any file-descriptor source to the key click, so this one exception
        // covers whatever sound file the list plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource("click"), new IOException("no sound"));
        Activity apps = row(4);
        ListView list = (ListView) apps.findViewById(R.id.list_app);
        // List items are maps with the label under name; Alpha and Beta appear in the order they
        // were added.
        assertEquals("Alpha", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
        assertEquals("Beta", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
        // Tapping position 1 encodes Beta's package name, not its label.
        list.performItemClick(null, 1, 1);
        assertEquals("org.example.beta", encoded(apps));
    }

    @Test
    public void pickedBookmarkFillsFieldAndIsEncoded() throws Exception {
        Robolectric.setupContentProvider(CreateTest.Rows.class, "browser");
        // The first array row holds the column names; Rows keeps every data row unless the query's
        // selection names one of these columns.
        CreateTest.Rows.rows.put("bookmarks", new Object[][] {{"title", "url"}, {"Alpha", "http://a.example"}, {"Beta", "http://b.example"}});
        Activity form = row(7);
        form.findViewById(R.id.pick).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Picking Beta writes its title and URL into the field, separated by one space, and
        // encoding then uses the field's text as it stands.
        list.performItemClick(null, 1, 1);
        assertEquals("Beta http://b.example", ((TextView) form.findViewById(R.id.editbook)).getText().toString());
        form.findViewById(R.id.encode).performClick();
        assertEquals("Beta http://b.example", encoded(form));
    }

    @Test
    public void noBookmarksShowsToast() throws Exception {
        Robolectric.setupContentProvider(CreateTest.Rows.class, "browser");
        // With only the header row, the bookmark query yields an empty cursor, so the pick button
        // shows a toast instead of a dialog.
        CreateTest.Rows.rows.put("bookmarks", new Object[][] {{"title", "url"}});
        row(7).findViewById(R.id.pick).performClick();
        assertEquals("No Bookmarks found", ShadowToast.getTextOfLatestToast());
    }
}
