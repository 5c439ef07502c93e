/*
 * Robolectric tests for the scanner menu list: `setUp` builds a fresh `QR_Pro_Scanner`, and the
 * helpers chain so that `open` calls `scan`, which calls `tap`. `scan` plants a result and returns
 * it through row 0, so rows 1 to 3 then have text to search. Each test asserts on the intents,
 * toasts, vibration and media player state left on the shadows.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanMenuTest {
    QR_Pro_Scanner a;

    @Before
    public void setUp() {
        // Every media source reports a 100 ms duration with no prepare delay, so the activity's
        // `MediaPlayer` can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        a = Robolectric.setupActivity(QR_Pro_Scanner.class);
    }

    static Intent tap(Activity a, int row) {
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, row, row);
        // Idling the main looper runs work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns `null` when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A scan as CaptureActivity hands it back: the "result" preference, then RESULT_OK. */
    static void scan(Activity a, String text) {
        // `commit()` writes synchronously, so the preference exists before the result callback
        // reads it.
        a.getSharedPreferences("result", 0).edit().putString("result", text).commit();
        shadowOf(a).receiveResult(tap(a, 0), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data URI of the intent that row `row` starts after scanning `text`.
     */
    String open(String text, int row) {
        scan(a, text);
        return tap(a, row).getDataString();
    }

    @Test
    public void searchForLinkOpensLinkMarketLinkOrWebSearch() {
        assertEquals("http://x.org/a", open("http://x.org/a", 1));
        assertEquals("http://www.x.org", open("www.x.org", 1));
        assertEquals("market://details?id=x.y", open("market://details?id=x.y", 1));
        // Each `open` consumes its intent, so nothing is left queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Text that is not a link becomes a search with the space encoded as `%20`.
        assertEquals("http://www.google.com/m?q=a%20b", open("a b", 1));
    }

    @Test
    public void bookAndMarketSearchTheScan() {
        assertEquals("http://www.google.it/search?tbm=bks&tbo=1&q=a%20b&btnG=Cerca+nei+libri", open("a b", 2));
        assertEquals("market://details?id=x.y", open("x.y", 3));
    }

    @Test
    public void searchesWithoutScanToastAndTapsVibrate() {
        // Without a prior scan, rows 1 to 3 start nothing and each shows one toast, giving 3.
        for (int row = 1; row <= 3; row++) {
            assertNull(tap(a, row));
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Please make a scan before search", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void tapClicksOnlyWhenTheSystemSoundSettingAllows() {
        // The `settings` authority now answers from `CreateTest.Rows`, so the sound setting can be
        // set per loop.
        Robolectric.setupContentProvider(CreateTest.Rows.class, "settings");
        for (int value = 0; value <= 1; value++) {
            CreateTest.Rows.rows.put("sound_effects_enabled", new Object[][] {{"_id", "name", "value"}, {1, "sound_effects_enabled", value}});
            QR_Pro_Scanner s = Robolectric.setupActivity(QR_Pro_Scanner.class);
            tap(s, 4);
            MediaPlayer player = ReflectionHelpers.getField(s, "player");
            // The click sound plays only when the setting is 1, yet the volume is set above zero
            // either way.
            assertEquals(value == 1, shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
            assertTrue(shadowOf(player).getLeftVolume() > 0);
        }
    }

    @Test
    public void keyInAndAboutOpenFromTheirRows() {
        assertEquals(manual_insertion.class.getName(), tap(a, 4).getComponent().getClassName());
        // Row 5's intent builds the About screen, whose link view must hold exactly one URL span.
        Activity about = Robolectric.buildActivity(About.class, tap(a, 5)).setup().get();
        assertEquals(1, ((TextView) about.findViewById(R.id.link)).getUrls().length);
    }
}
