package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.smaato.SOMA.SOMABanner;

/**
 * Says what the app is. The link in the layout opens in the browser by itself (autoLink).
 */
public class About extends Activity {

	private SOMABanner mBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mBanner = (SOMABanner) findViewById(R.id.BannerView);
		mBanner.setPubID("923832914");
		mBanner.setAdID("65740840");
		mBanner.setSOMABackgroundColor(Color.BLACK);
		mBanner.setFontColor(Color.GRAY);
		mBanner.setHideWhenError(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBanner.setAutoRefresh(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBanner.setAutoRefresh(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mBanner.setAutoRefresh(true);
		mBanner.setAnimationOn(false);
		mBanner.fetchDrawableOnThread();
		mBanner.nextAd(60);
	}
}
