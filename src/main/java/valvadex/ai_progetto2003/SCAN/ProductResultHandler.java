package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;

/**
 * A product code: its button searches the product on the web. The raw result is not used.
 */
public final class ProductResultHandler extends ResultHandler {

	public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_product_search;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_product;
	}

	@Override
	public void handleButtonPress(int index) {
		ProductParsedResult product = (ProductParsedResult) getResult();
		searchProduct(product.getNormalizedProductID());
	}
}
