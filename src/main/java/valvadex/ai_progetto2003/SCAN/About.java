package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.os.Bundle;

/**
 * Says what the app is. The link in the layout opens in the browser by itself (autoLink).
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
