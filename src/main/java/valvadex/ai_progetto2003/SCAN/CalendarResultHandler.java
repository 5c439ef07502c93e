package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * A calendar event: its button adds it to the calendar.
 */
public final class CalendarResultHandler extends ResultHandler {

	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_add_calendar;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_calendar;
	}

	@Override
	public void handleButtonPress(int index) {
		CalendarParsedResult calendar = (CalendarParsedResult) getResult();
		// zxing gives an event without an end its start as the end.
		addCalendarEvent(calendar.getSummary(), toMillis(calendar.getStart()), toMillis(calendar.getEnd()),
				calendar.getLocation(), calendar.getDescription());
	}

	/**
	 * Reads "yyyyMMdd" or "yyyyMMddTHHmmss" as local time, and "yyyyMMddTHHmmssZ" as UTC.
	 */
	private static long toMillis(String when) {
		SimpleDateFormat format = new SimpleDateFormat(when.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
		if (when.endsWith("Z")) {
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		return format.parse(when, new ParsePosition(0)).getTime();
	}
}
