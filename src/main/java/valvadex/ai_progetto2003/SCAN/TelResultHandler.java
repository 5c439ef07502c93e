/*
 * Handles a decoded phone number with one button: pressing it passes the parsed result's number to
 * dialPhone, which opens the dialer with it, or a toast when no app takes the intent.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * A phone number: its button opens the dialer with it.
 */
public final class TelResultHandler extends ResultHandler {

	public TelResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_dial;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_tel;
	}

	@Override
	public void handleButtonPress(int index) {
		TelParsedResult tel = (TelParsedResult) getResult();
		dialPhone(tel.getNumber());
	}
}
