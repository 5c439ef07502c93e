/*
 * Checks that scans made on the scanner screen appear in the history list newest first, each with
 * a date and time, and that tapping a row opens its full text in ViewHistory. The history screen
 * is paused and resumed after the scans so it reloads its list.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Calendar;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void scansShowNewestFirstWithDateAndTimeAndOpenInViewHistory() {
        // Gives every media source a duration so the scan sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<History> history = Robolectric.buildActivity(History.class).setup();
        ListView list = (ListView) history.get().findViewById(R.id.listhistory);
        assertEquals(0, list.getAdapter().getCount());

        Calendar c = Calendar.getInstance();
        // The date part each row must begin with: day/month/year without zero padding, the month
        // counted from 1, then a space.
        String today = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " ";
        QR_Pro_Scanner scanner = Robolectric.setupActivity(QR_Pro_Scanner.class);
        // Two scans are stored in order, so the second must be listed first.
        ScanMenuTest.scan(scanner, "first");
        ScanMenuTest.scan(scanner, "second");
        history.pause().resume();

        assertEquals(2, list.getAdapter().getCount());
        String[] texts = {"second", "first"};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
            String when = ((TextView) row.findViewById(R.id.text2)).getText().toString();
            assertTrue(when, when.matches(Pattern.quote(today) + "\\d{1,2}:\\d{1,2}:\\d{1,2}"));
        }

        // Position 1 is the older scan, first, which ViewHistory must show.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(history.get()).getNextStartedActivity();
        View view = Robolectric.buildActivity(ViewHistory.class, intent).setup().get().findViewById(R.id.historytext);
        assertEquals("first", ((TextView) view).getText().toString());
    }
}
