/*
 * Drives the calendar-event form reached from row 8 of the Create list and checks the text its
 * code holds. Helpers open the date and time dialogs, set their pickers and press set. The first
 * test fills the fields and pickers one by one and shows that encoding is refused with a toast
 * until the end time is set. The second test serves calendars and events from the shared Rows
 * provider under the calendar authority, picks events from the dialogs and checks that their
 * columns fill the form.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_progetto2003.SCAN.CreateFormsTest.type;
import static valvadex.ai_progetto2003.SCAN.CreateTest.encoded;
import static valvadex.ai_progetto2003.SCAN.CreateTest.row;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Create tab's Calendar Event row. */
@RunWith(RobolectricTestRunner.class)
public class CreateCalendarTest {

    /**
     * Clicks the button and returns the dialog Robolectric saw shown last, so the click must open
     * its dialog at once; otherwise an earlier dialog comes back.
     */
    static Dialog open(Activity form, int button) {
        form.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the date picker to the given day of month index 2 with a fixed year and confirms with
     * the dialog's set button; months count from zero, so the encoded text shows 3.
     */
    static void date(Activity form, int button, int day) {
        Dialog d = open(form, button);
        ((DatePicker) d.findViewById(R.id.datapicker)).updateDate(2024, 2, day);
        d.findViewById(R.id.set).performClick();
    }

    /**
     * Sets hour and minute on the dialog's time picker before pressing set; minutes are encoded
     * without padding, so 9 and 5 show as 9:5.
     */
    static void time(Activity form, int button, int hour, int minute) {
        Dialog d = open(form, button);
        ((TimePicker) d.findViewById(R.id.timepicker)).setCurrentHour(hour);
        ((TimePicker) d.findViewById(R.id.timepicker)).setCurrentMinute(minute);
        d.findViewById(R.id.set).performClick();
    }

    @Test
    public void encodesWhatThePickersSetOnceNothingIsMissing() throws Exception {
        Activity form = row(8);
        type(form, R.id.editcalendar, "Lunch");
        type(form, R.id.editwhere, "Bar");
        type(form, R.id.editdescription, "Team");
        date(form, R.id.date, 5);
        time(form, R.id.time, 9, 5);
        date(form, R.id.date2, 6);
        // Every field except the end time is set here, so this click must start nothing and only
        // show the toast.
        form.findViewById(R.id.encodecalendar).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("Please insert all the information required", ShadowToast.getTextOfLatestToast());
        // Setting the end time completes the form, and the next click hands off to the code
        // screen.
        time(form, R.id.time2, 10, 30);
        form.findViewById(R.id.encodecalendar).performClick();
        // Each time is written as day/month/year,hour:minute, with the month one above the
        // picker's index.
        assertEquals("What: Lunch\nWhere: Bar\nWhen: From:5/3/2024,9:5\n      To: 6/3/2024,10:30\nDescription: Team",
                encoded(form));
    }

    @Test
    public void pickedEventFillsTheForm() throws Exception {
        // Rows answers queries for the calendar authority by the last path segment, so calendars
        // and events come from the tables put below.
        Robolectric.setupContentProvider(CreateTest.Rows.class, "com.android.calendar");
        // Three calendars with ids 4, 9 and 5; calendar 5 has no event rows, which the second half
        // of the test relies on.
        CreateTest.Rows.rows.put("calendars", new Object[][] {{"_id", "displayName", "selected"}, {4, "Home", 1}, {9, "Work", 1}, {5, "Trips", 1}});
        // The provider keeps an event only when the query's selection names calendar_id with the
        // picked calendar's id; Gym has null text columns and zero times.
        CreateTest.Rows.rows.put("events", new Object[][] {
                {"title", "description", "eventLocation", "dtstart", "dtend", "calendar_id"},
                {"Gym", null, null, 0L, 0L, 4},
                {"Review", "Q1 plans", "Room 4", new GregorianCalendar(2024, 2, 5, 9, 5).getTimeInMillis(),
                        new GregorianCalendar(2024, 2, 5, 10, 30).getTimeInMillis(), 9}});
        // Position 1 picks calendar 9, whose only event is tapped at position 0 in the event
        // dialog that opens next.
        Activity form = row(8);
        ((ListView) open(form, R.id.pickcalendar).findViewById(R.id.list)).performItemClick(null, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        form.findViewById(R.id.encodecalendar).performClick();
        assertEquals("What: Review\nWhere: Room 4\nWhen: From:5/3/2024,9:5\n      To: 5/3/2024,10:30\nDescription: Q1 plans",
                encoded(form));

        // Back closes a calendar without events; an event's null columns leave empty fields.
        Dialog calendars = open(form, R.id.pickcalendar);
        ((ListView) calendars.findViewById(R.id.list)).performItemClick(null, 2, 2);
        // Position 2 is calendar 5, whose event query returns no rows, so a toast appears instead
        // of an event list.
        assertEquals("No Events for the selected Calendar", ShadowToast.getTextOfLatestToast());
        // Runs the main-looper tasks the tap queued before the Back keys are sent.
        shadowOf(Looper.getMainLooper()).idle();
        // A full Back press needs both the down and the up event; the calendar dialog must close
        // on it.
        calendars.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        calendars.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(calendars.isShowing());
        ListView list = (ListView) open(form, R.id.pickcalendar).findViewById(R.id.list);
        // Reopening the picker still lists all three calendars.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Gym's title fills the what field, while its null location leaves the where field empty.
        assertEquals("Gym", ((TextView) form.findViewById(R.id.editcalendar)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.editwhere)).getText().toString());
    }
}
