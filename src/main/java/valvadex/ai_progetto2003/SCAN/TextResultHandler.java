package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TextParsedResult;

/**
 * Plain text, and any type without its own handler: its button searches the web for it.
 */
public final class TextResultHandler extends ResultHandler {

	public TextResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_web_search;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_text;
	}

	@Override
	public void handleButtonPress(int index) {
		TextParsedResult text = (TextParsedResult) getResult();
		webSearch(text.getText());
	}
}
