package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;

/**
 * A book's ISBN: its button searches the book on the web. The raw result is not used.
 */
public final class ISBNResultHandler extends ResultHandler {

	public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_book_search;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_isbn;
	}

	@Override
	public void handleButtonPress(int index) {
		ISBNParsedResult isbn = (ISBNParsedResult) getResult();
		searchBook(isbn.getISBN());
	}
}
