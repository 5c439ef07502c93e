/*
 * Handles a decoded e-mail address with one button that passes the address, subject and body of
 * the parsed result to sendEmail, which opens a "mailto:" compose screen or toasts when no app
 * takes it.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;

/**
 * An e-mail address: its button composes a mail to it.
 */
public final class EmailAddressResultHandler extends ResultHandler {

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_email;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_email_address;
	}

	@Override
	public void handleButtonPress(int index) {
		EmailAddressParsedResult email = (EmailAddressParsedResult) getResult();
		sendEmail(email.getEmailAddress(), email.getSubject(), email.getBody());
	}
}
