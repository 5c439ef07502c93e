/*
 * Runs the Scan tab's banner against a local HTTP server from stubs.AdServer; the JVM's HTTP proxy
 * properties point at the server's port, so requests go there. Each test builds the Scan tab with
 * a media type and an error setting, then waits on the main looper until the banner's first child
 * changes. It then checks the text ad and its tap, the image ad's web view, or what an unreachable
 * server leaves behind. The proxy properties are cleared after each test so later code reaches the
 * network directly.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.smaato.SOMA.SOMABanner;
import com.smaato.SOMA.SOMATextBanner;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.AdServer;

/** The Scan tab's banner against the ad server stand-in (stubs/AdServer), reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class SOMABannerTest {
	private HttpServer server;

	@Before
	public void startAdServer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = AdServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopAdServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the Scan tab with its banner set to mediaType and hideWhenError; waits (up to 10 s) until the ad answer replaces its first view. */
	private SOMABanner scanTab(String mediaType, boolean hideWhenError) throws InterruptedException {
		// Only create runs before the banner is configured, so its settings are in place before
		// start and resume trigger the ad request.
		ActivityController<QR_Pro_Scanner> screen = Robolectric.buildActivity(QR_Pro_Scanner.class).create();
		SOMABanner banner = (SOMABanner) screen.get().findViewById(R.id.BannerView);
		banner.setMediaType(mediaType);
		banner.setHideWhenError(hideWhenError);
		// The first child is remembered so the wait can tell when the answer replaces it.
		View first = banner.getChildAt(0);
		screen.start().resume();
		// Polls at most 200 times, 50 ms apart (10 s in all), idling the main looper each time so
		// posted UI updates run; it stops early once the first child differs or the banner has no
		// children.
		for (int i = 0; i < 200 && banner.getChildCount() > 0 && banner.getChildAt(0) == first; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return banner;
	}

	@Test
	public void scanTabShowsTheTextAdAndATapOpensItsTarget() throws Exception {
		SOMABanner banner = scanTab("ALL", false);
		assertEquals(AdServer.AD_TEXT, ((SOMATextBanner) banner.getChildAt(0)).getText().toString());
		View screen = (View) banner.getParent();
		// Lays the screen out at 320 by 470 pixels to check that the menu list still gets height
		// and shows its first rows.
		screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 320, 470);
		ListView menu = (ListView) screen.findViewById(R.id.list);
		assertTrue(menu.getHeight() > 0);
		assertEquals(0, menu.getFirstVisiblePosition());
		assertTrue(menu.getChildCount() > 0);
		banner.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		// Measured with exactly 20 pixels of height, the banner still reports 50, so it sets its
		// own height; its width follows the spec with no state bits.
		assertEquals(320, banner.getMeasuredWidthAndState());
		assertEquals(50, banner.getMeasuredHeight());

		// A down and an up at the same point make a tap, which must start exactly one view intent
		// for the ad target.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent opened = shadowOf((Activity) banner.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(AdServer.AD_TARGET, opened.getDataString());
		assertNull(shadowOf((Activity) banner.getContext()).getNextStartedActivity());
	}

	@Test
	public void imageAdIsShownInAWebView() throws Exception {
		SOMABanner banner = scanTab("IMG", false);
		WebView web = (WebView) banner.getChildAt(0);
		// The image ad is loaded as HTML data that must contain AD_IMAGE.
		assertTrue(shadowOf(web).getLastLoadData().data.contains(AdServer.AD_IMAGE));
	}

	@Test
	public void unreachableServerLeavesTheBannerAsSet() throws Exception {
		// With the server stopped, the proxy port refuses connections and the ad request fails.
		server.stop(0);
		SOMABanner shown = scanTab("ALL", false);
		// Without hideWhenError the failed banner ends empty but visible; with it, the banner is
		// set to GONE.
		assertEquals(0, shown.getChildCount());
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(View.GONE, scanTab("ALL", true).getVisibility());
	}
}
