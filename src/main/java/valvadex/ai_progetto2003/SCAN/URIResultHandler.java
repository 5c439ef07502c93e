/*
 * Handles a decoded link with one button: pressing it passes the parsed result's URI to openURL,
 * which starts an ACTION_VIEW intent for it, or a toast when no app takes the intent.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * A link: its button opens it in the browser.
 */
public final class URIResultHandler extends ResultHandler {

	public URIResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_open_browser;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_uri;
	}

	@Override
	public void handleButtonPress(int index) {
		URIParsedResult uri = (URIParsedResult) getResult();
		openURL(uri.getURI());
	}
}
