/*
 * Handles a decoded location with one button: pressing it passes the parsed result's geo URI to
 * openURL, which starts an ACTION_VIEW intent for it or toasts when no app handles it.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.GeoParsedResult;

/**
 * A place: its button shows its geo URI on the map.
 */
public final class GeoResultHandler extends ResultHandler {

	public GeoResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_show_map;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_geo;
	}

	@Override
	public void handleButtonPress(int index) {
		GeoParsedResult geo = (GeoParsedResult) getResult();
		openURL(geo.getGeoURI());
	}
}
