/*
 * Holds the activity and the parsed result that every result handler shares. Subclasses supply the
 * title, the button text and the button action, and their actions call the package-private helpers
 * here. Each helper builds one standard intent and starts it through launchIntent. CaptureActivity
 * asks a handler for its title, contents and button count, then wires each button to
 * handleButtonPress with that button's index.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers that show a decoded result and act on it. The helpers start the
 * standard intents; when no app takes one, a toast says so.
 */
public abstract class ResultHandler {

	private final Activity activity;
	private final ParsedResult result;

	/**
	 * Package-private, so only classes in this package can build a handler.
	 */
	ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	public ParsedResult getResult() {
		return result;
	}

	/**
	 * One button, unless the handler offers more.
	 */
	public int getButtonCount() {
		// CaptureActivity makes one button per count and passes indices 0 to count - 1 to
		// getButtonText and handleButtonPress; single-button handlers ignore the index.
		return 1;
	}

	public abstract int getButtonText(int index);

	/**
	 * The parsed result as zxing displays it, unless the handler formats it itself.
	 */
	public CharSequence getDisplayContents() {
		return result.getDisplayResult();
	}

	public abstract int getDisplayTitle();

	public abstract void handleButtonPress(int index);

	final void sendSMS(String number, String body) {
		// The number goes into the smsto: URI as it is, and the message text goes in the sms_body
		// extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		launchIntent(intent);
	}

	final void sendMMS(String number, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:" + number));
		intent.putExtra("subject", subject);
		intent.putExtra("sms_body", body);
		launchIntent(intent);
	}

	final void sendEmail(String address, String subject, String body) {
		// The address is joined into the mailto: URI without escaping; subject and body travel as
		// the standard extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		launchIntent(intent);
	}

	final void dialPhone(String number) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	final void openURL(String url) {
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	final void webSearch(String query) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		// SearchManager.QUERY carries the text to search for.
		intent.putExtra(SearchManager.QUERY, query);
		launchIntent(intent);
	}

	final void searchProduct(String id) {
		// Uri.encode escapes the id for use in the query, so a space becomes %20 and '&' becomes
		// %26.
		openURL("http://www.google.com/m/products?q=" + Uri.encode(id) + "&source=desktop&hl=en");
	}

	final void searchBook(String isbn) {
		openURL("http://www.google.it/search?tbm=bks&tbo=1&q=" + Uri.encode(isbn) + "&btnG=Cerca+nei+libri");
	}

	/**
	 * Only the first phone number, e-mail and address of the card go to the new contact.
	 */
	final void addContact(String[] names, String[] phones, String[] emails, String[] addresses,
			String note, String org, String title) {
		// An insert intent on the contacts URI opens the contact editor filled in with the extras
		// below.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, first(names));
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(phones));
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(emails));
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(addresses));
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
		launchIntent(intent);
	}

	/**
	 * start and end are times in milliseconds.
	 */
	final void addCalendarEvent(String summary, long start, long end, String location, String description) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// beginTime and endTime are long millisecond values, such as those CalendarResultHandler
		// computes from the event's date strings.
		intent.putExtra("beginTime", start);
		intent.putExtra("endTime", end);
		intent.putExtra("title", summary);
		intent.putExtra("eventLocation", location);
		intent.putExtra("description", description);
		launchIntent(intent);
	}

	private static String first(String[] values) {
		// A null or empty array gives null, so that field is not filled in.
		return values == null || values.length == 0 ? null : values[0];
	}

	private void launchIntent(Intent intent) {
		try {
			// startActivity throws ActivityNotFoundException when no app resolves the intent;
			// catching it turns a button press with no handler into a short toast.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.msg_intent_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
