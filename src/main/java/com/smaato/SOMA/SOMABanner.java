/*
 * Fetches an ad over HTTP, parses the XML reply and shows it inside this RelativeLayout, either as
 * a text banner or as an image page in a WebView, then reports the result to an AdListener. A
 * Timer tick or a click calls fetchDrawableOnThread, which runs refresh on a new thread: makeURL
 * builds the request, connection and doParsing download and read it, and doUpdateUI is posted to
 * the Handler so that updateBanner, noticeSystem and display change views on the thread that
 * created the banner. The fields adType, adText, link, mTarget and downloadError carry one fetch's
 * result from the worker thread to that UI step. initBanner gathers device data once (location,
 * device id, network type, carrier), and every later request URL reuses it. Taps, trackball
 * presses and Enter keys open the ad's target with an ACTION_VIEW intent and start a fresh fetch.
 */
package com.smaato.SOMA;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * After construction the only child is the WebView created to read the user agent; display and
 * cleanUp later swap it for whichever content view the latest ad needs.
 */
public class SOMABanner extends RelativeLayout {
	/**
	 * noticeSystem calls one of these after each fetch on the Handler's thread, before the view
	 * changes, and catches and logs any exception the listener throws.
	 */
	public interface AdListener {

		public void onFailedToReceiveAd(SOMABanner banner);
		public void onReceiveAd(SOMABanner banner);

	}

	static final private String TAG = "SOMA";

	static final private String ClientID = "sdkandroid_2-0-1";

	/**
	 * In milliseconds; it is the connect timeout of every request and also the read timeout of the
	 * ad request.
	 */
	static private int REQUEST_TIMEOUT = 5000;

	/**
	 * Written by onWindowFocusChanged; doBackgroundThreadProcessing skips the fetch while this is
	 * false, so a timer tick does nothing when the window has no focus.
	 */
	private boolean isWindowFocus = true;
	/**
	 * When true a failed fetch sets the banner GONE; otherwise it stays visible but emptied by
	 * cleanUp.
	 */
	private boolean hideWhenError = true;
	/**
	 * refresh resets this to false before each fetch, and any failure in connection or doParsing
	 * sets it; updateBanner reads it to pick the failure or success path.
	 */
	private boolean downloadError = false;
	private boolean autoRefresh = true;
	/**
	 * Refresh interval in seconds; setTimerFQ keeps it at 60 or more.
	 */
	private int timerFQ = 60;

	// animation variables
	private boolean animationOn = true;
	/**
	 * 0 picks one of three effects at random, 1 slides in, 2 fades in, 3 rotates; setAnimationType
	 * refuses any other value.
	 */
	private int animationType;


	/**
	 * Created while the view is constructed, so posted Runnables run on that thread's looper; this
	 * is how background fetches get back to the views.
	 */
	private Handler handler = new Handler();

	private String urlString;
	private boolean EnableDebugMode = false;
	/**
	 * Minimum height in pixels, enforced by onMeasure and written into the CSS of image ads;
	 * setMediaType raises it to 250 for MEDRECT.
	 */
	private int HEIGHT = 50;
	private String UDID;
	/**
	 * Cached result of getConnection, which fills carrier and carriercode as a side effect of the
	 * same call.
	 */
	private String connection = null;
	private String userAgent;
	private String carrier = null;
	private String carriercode = null;

	private int fontColor = Color.RED;
	/**
	 * 0x000000 has a zero alpha byte, so as an Android colour the default background is
	 * transparent, while htmlColorHexStr forces full alpha and the HTML page gets black.
	 */
	private int backgroundColor = 0x000000;

	private String KeywordSearch = null;
	private String QuerySearch = null;
	private String MediaType = "ALL";
	/**
	 * When either id is "0", makeURL logs that a test ad is served.
	 */
	private String PubID = "0";
	private String AdID = "0";
	/**
	 * Six-decimal "latitude,longitude" text sent as gps; getLocation fills it at construction,
	 * setLocation only when defaultLocation is false.
	 */
	private String locationPar;
	private boolean defaultLocation = true;
	private AdListener listener;

	private URL imageURL;
	/**
	 * Image address as text, placed in the IMG page; imageURL is the parsed form of the same
	 * value.
	 */
	private String link;
	/**
	 * Click target as text, opened by setisPressed; targetURL is its parsed form.
	 */
	private String mTarget;

	private String adText;
	private String adType;
	private URL targetURL;

	private WebView webview; // for serving ads of type IMG
	private SOMATextBanner somaTextBannerView; // format type TXT
	private SOMAUserProfile sup;
	private Timer refreshTimer;

	public SOMABanner(Context context) {
		super(context);
		initBanner(context, null, 0);
	}

	public SOMABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBanner(context, attrs, 0);
	}

	public SOMABanner(Context context, AttributeSet attrs, int parentStyle) {
		super(context, attrs, parentStyle);
		initBanner(context, attrs, parentStyle);
	}

	/**
	 * Moves this view up by its own height (Y from 0 to -1 of self) over 700 ms.
	 */
	private void applyBottomOut(SOMABanner banner) {
		int iFromXType = Animation.RELATIVE_TO_PARENT;
		float iFromXValue = 0;
		int iToXType = Animation.RELATIVE_TO_PARENT;
		float iToXValue = 0;
		int iFromYType = Animation.RELATIVE_TO_SELF;
		float iFromYValue = 0;
		int iToYType = Animation.RELATIVE_TO_SELF;
		float iToYValue = -1;
		TranslateAnimation animation = new TranslateAnimation(iFromXType,
				iFromXValue, iToXType, iToXValue, iFromYType, iFromYValue,
				iToYType, iToYValue);
		animation.setDuration(700);
		animation.setInterpolator(new AccelerateInterpolator());

		this.startAnimation(animation);

	}

	/**
	 * Alpha 0 to 1 over 300 ms; fillAfter keeps the final alpha, so a view left at 0.3 by
	 * applyFadeOut ends fully opaque again.
	 */
	private void applyFadeIn(SOMABanner banner) {
		float iFadeFrom = 0;
		float iFadeTo = 1.0f;
		AlphaAnimation animation = new AlphaAnimation(iFadeFrom, iFadeTo);
		animation.setDuration(300);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(animation);
	}

	/**
	 * Fades to 0.3 over one second and holds it; setisPressed starts applyFadeIn right after, and
	 * starting a new animation replaces this one.
	 */
	private void applyFadeOut(SOMABanner banner) {
		float iFadeFrom = 1.0f;
		float iFadeTo = 0.3f;
		AlphaAnimation animation = new AlphaAnimation(iFadeFrom, iFadeTo);
		animation.setDuration(1000);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());

		this.startAnimation(animation);

	}

	/**
	 * Unlike the other effects this attaches a slide-in-from-left animation with setAnimation
	 * instead of starting it, so it plays when the view is next drawn.
	 */
	private void applyMove(SOMABanner banner) {
		banner.setAnimation(AnimationUtils
				.makeInAnimation(getContext(), true));
	}

	private void applyRandom(SOMABanner banner) {
		Random r = new Random();

		// nextInt(3) yields 0, 1 or 2, mapped to rotate, move and fade-in; bottom-out and top-in
		// are never picked here.
		switch (r.nextInt(3)) {
		case 0:
			applyRotate(this);
			break;
		case 1:
			applyMove(this);
			break;
		case 2:
			applyFadeIn(this);
			break;
		}
	
	}

	/**
	 * One full turn about the centre taken from the current size, so a view not yet laid out (0 by
	 * 0) pivots on its top-left corner.
	 */
	private void applyRotate(SOMABanner banner) {
		RotateAnimation animation = new RotateAnimation(0, 360, getWidth() / 2.0f,
				getHeight() / 2.0f);

		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(animation);

	}

	/**
	 * Slides in from one own height below its place (Y from 1 to 0 of self) over 700 ms.
	 */
	private void applyTopIn(SOMABanner banner) {
		int iFromXType = Animation.RELATIVE_TO_PARENT;
		float iFromXValue = 0;
		int iToXType = Animation.RELATIVE_TO_PARENT;
		float iToXValue = 0;
		int iFromYType = Animation.RELATIVE_TO_SELF;
		float iFromYValue = 1;
		int iToYType = Animation.RELATIVE_TO_SELF;
		float iToYValue = 0;
		TranslateAnimation animation = new TranslateAnimation(iFromXType,
				iFromXValue, iToXType, iToXValue, iFromYType, iFromYValue,
				iToYType, iToYValue);

		animation.setDuration(700);
		animation.setInterpolator(new AccelerateInterpolator());

		this.startAnimation(animation);

	}

	/**
	 * Sends a GET to a tracking address and reads no body; runs on the fetch thread from
	 * doParsing, and every error is dropped so one failing beacon does not stop the others or the
	 * ad.
	 */
	private void beaconConnect(String urlRequest) {
		HttpURLConnection conn = null;
		InputStream in = null;

		try {
			URL url = new URL(urlRequest);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setRequestProperty("User-Agent", userAgent);
			conn.connect();
			in = conn.getInputStream();

			Log.v(TAG, "connect to beacon: " + urlRequest);
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Forgets the last ad and removes both content views; updateBanner calls it only on a failed
	 * fetch.
	 */
	private void cleanUp() {

		link = null;
		mTarget = null;
		imageURL = null;
		adType = null;
		adText = null;
		targetURL = null;

		if (webview != null) {
			// Destroying before removal releases the WebView's resources instead of leaving them
			// to the detached view.
			webview.destroy();
			removeView(webview);
			webview = null;
		}

		if (somaTextBannerView != null) {
			removeView(somaTextBannerView);
			somaTextBannerView = null;
		}

	}

	/**
	 * Runs on the background thread. Any exception from the network or from a parse step that
	 * escapes doParsing marks downloadError; when makeURL returns null no request is made and
	 * downloadError keeps the value refresh gave it.
	 */
	private void connection() {

		urlString = makeURL();

		if (urlString != null) {
			HttpURLConnection conn = null;
			InputStream in = null;

			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(REQUEST_TIMEOUT);
				conn.setReadTimeout(REQUEST_TIMEOUT);
				conn.setRequestProperty("User-Agent", userAgent);
				conn.connect();
				in = conn.getInputStream();
				doParsing(in);

			} catch (Exception e) {
				setDownloadError(true);
				Log.w(TAG, "Can't connect to the Server for ad fetching.", e);

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Picks the content view from getAdType: "TXT" reuses or creates a text banner, "IMG" always
	 * builds a new WebView, and any other value, including "NO" when nothing was parsed, leaves
	 * the views as they are.
	 */
	private void display() {

		String adtype = getAdType();

		if (adtype.equals("TXT")) {

			if (webview != null) {
				webview.destroy();
				removeView(webview);
				webview = null;
			}
			String addtext = getAdText();

			if (somaTextBannerView != null) { // reuse TextBanner
				somaTextBannerView.setText(addtext);
				somaTextBannerView.setTextColor(fontColor);
				somaTextBannerView.invalidate();
			} else {
				somaTextBannerView = new SOMATextBanner(getContext());
				somaTextBannerView.setbgColor(backgroundColor);
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.addRule(ALIGN_PARENT_LEFT, TRUE);
				lp.addRule(ALIGN_PARENT_TOP, TRUE);
				somaTextBannerView.setLayoutParams(lp);
				somaTextBannerView.setText(addtext);
				somaTextBannerView.setTextColor(fontColor);
				addView(somaTextBannerView);

			}

		} else if (adtype.equals("IMG")) {
			// The page is fixed at 320px wide and HEIGHT tall with the banner's colours; the image
			// address is HTML-escaped so a quote in it cannot end the src attribute.
			StringBuffer sb = new StringBuffer(
					"<html><header><style>body {margin:0;text-align:center; width:320px;");
			// insert css here
			sb.append("height:").append(HEIGHT).append("px;");
			sb.append("background-color:#")
					.append(htmlColorHexStr(backgroundColor)).append(";");
			sb.append("color:#").append(htmlColorHexStr(fontColor)).append(";");
			sb.append("align:center; } </style></header><body>");

			// content
			sb.append("<img src='").append(TextUtils.htmlEncode(link)).append("'/>");
			sb.append("</body></html>");

			String ContentHTML = sb.toString();

			if (somaTextBannerView != null) {
				removeView(somaTextBannerView);
				somaTextBannerView = null;
			}

			// The old WebView is destroyed here in every case, so the null check below always
			// passes and each image ad gets a fresh WebView.
			if (webview != null) {
				webview.destroy();
				removeView(webview);
				webview = null;
			}

			if (webview == null) {

				webview = new WebView(getContext());
				webview.setFocusable(true);
				webview.setBackgroundColor(backgroundColor);
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.addRule(ALIGN_PARENT_LEFT, TRUE);
				lp.addRule(ALIGN_PARENT_TOP, TRUE);

				webview.setLayoutParams(lp);
				webview.setVerticalScrollBarEnabled(false);
				webview.setHorizontalScrollBarEnabled(false);

			}

			webview.loadData(ContentHTML, "text/html", "utf-8");
			addView(webview);

		}

	}

	/**
	 * Reads the first response element, which getElementsByTagName finds only below the root,
	 * never as the root itself. Status "error" logs code and desc and stops; otherwise the ad's
	 * type attribute decides: "TXT" takes adtext, any other type is treated as "IMG" and takes
	 * link; then the action target is read and each beacon is pinged in document order. A missing
	 * element ends in an exception, which the outer catch turns into downloadError.
	 */
	private void doParsing(InputStream responseIS) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep the parser from resolving external entities
			factory.setExpandEntityReferences(false);
			// A parser that lacks these features throws here, and parsing goes on with only
			// setExpandEntityReferences applied.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(responseIS);
			Element root = document.getDocumentElement();
			NodeList responseNLs = root.getElementsByTagName("response");
			if (responseNLs != null && responseNLs.getLength() > 0) {

				Element responseE = (Element) responseNLs.item(0);

				Element statusE = (Element) responseE.getElementsByTagName(
						"status").item(0);
				// The status text is read from the first child node of the status element.
				String status = statusE.getFirstChild().getNodeValue();

				if (status.equals("error")) {
					setDownloadError(true);
					Element code = (Element) responseE.getElementsByTagName(
							"code").item(0);
					Element desc = (Element) responseE.getElementsByTagName(
							"desc").item(0);
					String codeStr = code.getFirstChild().getNodeValue();
					String descStr = desc.getFirstChild().getNodeValue();
					Log.v(TAG, "code: " + codeStr + " desc: " + descStr);
				}
				if (status.equals("error")) {
					return;
				}

				Element adE = (Element) responseE.getElementsByTagName("ad")
						.item(0);
				adType = adE.getAttribute("type");
				Log.v(TAG, "adType: " + adType);
				if (adType.equals("TXT")) {
					Element adtextE = (Element) responseE
							.getElementsByTagName("adtext").item(0);
					adText = adtextE.getFirstChild().getNodeValue();
					Log.v(TAG, "adText: " + adText);
					// Clearing the other type's field makes getAdText and getImageURL describe
					// only this ad.
					imageURL = null;
				} else {
					adText = null;
					// Normalises every non-TXT type, so display only ever sees "TXT" or "IMG"
					// after a successful parse.
					adType = "IMG";
					Element imageurlE = (Element) responseE
							.getElementsByTagName("link").item(0);
					link = imageurlE.getFirstChild().getNodeValue();
					// setImageURL throws a RuntimeException on a malformed address, which the
					// outer catch records as a failed fetch; setTargetURL below works the same
					// way.
					setImageURL(link);
					Log.v(TAG, "ImageURL: " + imageURL);
				}

				Element targeturlE = (Element) responseE.getElementsByTagName(
						"action").item(0);
				mTarget = targeturlE.getAttribute("target");
				setTargetURL(mTarget);
				Log.v(TAG, "TargetURL: " + targetURL);

				// check beacons
				NodeList beaconNLs = responseE.getElementsByTagName("beacon");
				if (beaconNLs != null && beaconNLs.getLength() > 0) {
					for (int i = 0; i < beaconNLs.getLength(); i++) {
						// parseValue joins the text children of each beacon element into its
						// address.
						beaconConnect(parseValue((Element) beaconNLs.item(i)));
					}

				} else {
					Log.v(TAG, "beacons: no beacons available.");
				}
			} else {
				setDownloadError(true);
				Log.w(TAG, "Error during the XML parsing."
						+ "Can't find the response tag.");
			}
		} catch (Exception e) {
			setDownloadError(true);
			Log.w(TAG, "Error during the XML parsing.", e);
		}
	}

	/**
	 * Returns the cached value when there is one. Both ACCESS_NETWORK_STATE and READ_PHONE_STATE
	 * must be granted, otherwise null comes back without touching the carrier fields. Wi-Fi gives
	 * "wifi", mobile gives "carrier", any other type gives null; the carrier fields are set before
	 * the network type is read, so they keep their values even if reading the type throws.
	 */
	private String getConnection(Context context) {

		if (connection != null) {
			return connection;
		}

		String result = null;

		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
			Log
					.v(TAG,
							"You should add the permission ACCESS_NETWORK_STATE in the manifest file.");
			return result;
		}

		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			Log
					.v(TAG,
							"You should add the permission READ_PHONE_STATE in the manifest file.");
			return result;
		}

		try {

			final ConnectivityManager CM = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo NI = CM.getActiveNetworkInfo();

			/**
			 * for getting carrier info
			 */
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			carrier = tManager.getNetworkOperatorName();

			carriercode = tManager.getNetworkOperator();

			int type = NI.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {
				result = "wifi";
			} else if (type == ConnectivityManager.TYPE_MOBILE) {

				result = "carrier";
			}

		} catch (Exception e) {

		}

		return result;

	}

	/**
	 * Uses the last known fix of the best enabled provider (the true argument); no fix, or any
	 * exception such as no provider at all, gives null. For example 52.52 and 13.405 give
	 * "52.520000,13.405000".
	 */
	private String getLocation(Context context) {

		String result = null;

		try {

			// Get the location manager
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Define the criteria how to select the location provider ->
			// use default
			Criteria criteria = new Criteria();
			Location location = locationManager.getLastKnownLocation(locationManager
					.getBestProvider(criteria, true));
			if (null != location) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				result = String.format("%.6f,%.6f", latitude, longitude);

			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Reads ANDROID_ID and uses a fixed default when it is null; an exception leaves the result
	 * null, and makeURL then sends "0" as ownid.
	 */
	private String getUDID(Context context) {
		String result = null;

		try {
			/**
			 * for getting UDID
			 */
			result = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (result == null) {

				result = "0000000000000000";
			}
		} catch (Exception e) {
		}

		return result;
	}

	private String getWebViewURL() {
		return mTarget;
	}

	/**
	 * ORing in full alpha makes toHexString always return eight digits, so dropping the first two
	 * leaves six: 0x00FF00 becomes "ff00ff00" and then "00ff00", and Color.RED gives "ff0000".
	 */
	private String htmlColorHexStr(int hex) {
		int aligned = 0xFF000000 | hex;
		String hexStr = Integer.toHexString(aligned);
		return (hexStr.substring(2));
	}

	

	/**
	 * Appends the ids, fixed parameters, device id and format, then age only when above 0, gender
	 * only when set, and each optional field only when non-empty; free text (client, carrier,
	 * keywords, query) is URL-encoded and the rest is appended as is. Returns null only if
	 * building the string throws.
	 */
	private String makeURL() {
		String res = null;

		try {
			StringBuffer request = new StringBuffer(
					"http://ads.example/oapi/reqAd.jsp?");
			if (PubID.equals("0") || AdID.equals("0")) {
				Log.v(TAG, "PubID or AdId is equal to 0, test ad is served.");
			}
			request.append("pub=").append(PubID);
			request.append("&adspace=").append(AdID);
			request.append("&beacon=").append("true");
			request.append("&response=").append("XML");
			request.append("&user=").append("900");
			if (UDID != null) {
				request.append("&ownid=").append(UDID);
			} else {
				request.append("&ownid=").append("0");
			}
			request.append("&format=").append(getMediaType());
			request.append("&offline=").append("false");
			if (SOMAUserProfile.getSomaAge() > 0) {
				request.append("&age=").append(SOMAUserProfile.getSomaAge());
			}
			if (SOMAUserProfile.getSomaGender() != null) {
				request.append("&gender=").append(SOMAUserProfile.getSomaGender());
			}
			request.append("&client=").append(URLEncoder.encode(ClientID, "UTF-8"));
			if (locationPar != null) {

				request.append("&gps=").append(locationPar);

			}

			if (connection != null && connection.length() > 0) {
				request.append("&connection=").append(connection);
			}
			if (carrier != null && carrier.length() > 0) {
				request.append("&carrier=").append(
						URLEncoder.encode(carrier, "UTF-8"));
			}
			if (carriercode != null && carriercode.length() > 0) {
				request.append("&carriercode=").append(carriercode);
			}

			if (KeywordSearch != null && KeywordSearch.length() > 0) {

				request.append("&kws=").append(
						URLEncoder.encode(KeywordSearch, "UTF-8"));

			}
			if (QuerySearch != null && QuerySearch.length() > 0) {

				request.append("&qs=").append(
						URLEncoder.encode(QuerySearch, "UTF-8"));

			}
			res = request.toString();

			Log.v(TAG, "request URL: " + res);

		} catch (Exception e) {
			Log.w(TAG, "Can't make the url.", e);
		}

		return res;

	}

	/**
	 * Any running timer is cancelled before a new one starts, so at most one exists. The first
	 * tick comes after one full interval, not at once: timerFQ 90 fires at 90000 ms and then every
	 * 90000 ms. Each tick runs on the Timer's thread and starts yet another thread through
	 * fetchDrawableOnThread.
	 */
	private void manageRequestIntervalTimer(boolean enable) {
		synchronized (this) {
			if (enable) {
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}

				refreshTimer = new Timer();
				final int timerfq = getTimerFQ();
				refreshTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() // this will start a background processing
					// on a separate thread
					{
						fetchDrawableOnThread();
					}

				}, timerfq * 1000, timerfq * 1000);
			} // end of if (enable)
			else {
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}

			}
		}
	}

	/**
	 * Reads downloadError as refresh left it; called on the Handler's thread before updateBanner
	 * touches any view.
	 */
	private void noticeSystem() {
		if (downloadError) {
			if (listener != null) {
				try {

					listener.onFailedToReceiveAd(this);

				} catch (Exception e) {
					Log
							.w(TAG, "Unhandled exception raised in your "
									+ "SOMABannerListener.onFailedToReceiveAd.", e);
				}
			}
		} else {
			if (listener != null) {
				try {

					listener.onReceiveAd(this);

				} catch (Exception e) {
					Log.w(TAG, "Unhandled exception raised in your "
							+ "SOMABannerListener.onReceiveAd.", e);
				}
			}
		}
	}

	/**
	 * Joins the node values of the direct children in order; element children have a null value
	 * and are skipped, so only text and CDATA pieces count.
	 */
	private String parseValue(Node node) {

		StringBuffer resultSB = new StringBuffer();

		NodeList nodes = node.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node newNode = nodes.item(i);
			String val = newNode.getNodeValue();
			if (val != null) {
				resultSB.append(val);
			}
		}

		return resultSB.toString();

	}

	/**
	 * Runs on a worker thread. The order matters: the error flag is reset, connection blocks until
	 * the reply is parsed, and only then is the UI update posted, so updateBanner sees a finished
	 * result.
	 */
	private void refresh() {
		System.gc();

		Log.v(TAG, "Start new thread for next ad.");

		setDownloadError(false);
		connection(); // for background process
		handler.post(doUpdateUI);

		System.gc();

	}

	private void setDownloadError(boolean error) {

		downloadError = error;
	}

	/**
	 * Wraps the checked exception so the catch in doParsing handles it as a failed fetch.
	 */
	private void setImageURL(String imageURL) {
		try {

			this.imageURL = new URL(imageURL);
		} catch (MalformedURLException e) {

			throw new RuntimeException(e);
		}
	}

	private void setTargetURL(String mTarget) {
		try {

			this.targetURL = new URL(mTarget);
		} catch (MalformedURLException e) {

			throw new RuntimeException(e);
		}
	}

	/**
	 * Acts only on true. In debug mode it logs the text between "jsessionid=" and the next dot of
	 * the target, so "x;jsessionid=AB12.node" logs "AB12". Otherwise it fades out, opens the
	 * target with ACTION_VIEW, starts a new fetch and fades back in; an empty or missing target
	 * does nothing.
	 */
	private void setisPressed(boolean isPressed) {

		if (isPressed) {
			if (EnableDebugMode) {

				String url = getWebViewURL();
				if (url != null && url.length() > 0) {
					String jsessionid = (url.split("jsessionid="))[1];
					String imp_tracking = (jsessionid.split("\\."))[0];
					Log.v(TAG, imp_tracking);
				}
			} else {

				String url = getWebViewURL();
				if (url != null && url.length() > 0) {

					try {
						applyFadeOut(this);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						getContext().startActivity(myIntent);
						// to refresh banner after click, "connection" will run
						// in background thread

						fetchDrawableOnThread();

						applyFadeIn(this);

					} catch (Exception e) {
						Log.e(TAG, "Could not open browser on ad click to "
								+ mTarget, e);
					}
				}
			}
	
		}
	}

	/**
	 * Sends one download ping per call with the package name, device id, versionName and a
	 * first-start flag kept in a preferences file named after the package. The flag turns false
	 * only after an HTTP 200 on a first start, so a failed first ping is sent as first start again
	 * on the next construction. Every exception is dropped.
	 */
	public void SOMADLTracking(Context context) {

		HttpURLConnection conn = null;
		InputStream in = null;

		try {

			String packageName = context.getPackageName();

			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, 0);

			String appname = info.packageName;
			String appversion = info.versionName;

			SharedPreferences settings = context
					.getSharedPreferences(appname, Context.MODE_PRIVATE);

			boolean bFirstStart = settings.getBoolean("firstping", true);

			StringBuffer request = new StringBuffer(
					"http://ads.example/oapi/dl.jsp");
			request.append("?app=").append(
					URLEncoder.encode(appname, "UTF-8"));
			// Reads the UDID field, which initBanner sets before starting the thread that calls
			// this method.
			request.append("&ownid=").append(UDID);
			request.append("&version=").append(
					URLEncoder.encode(appversion, "UTF-8"));
			request.append("&firststart=").append(bFirstStart);

			String requestUrl = request.toString();

			Log.v(TAG, "Download tracking ping: " + requestUrl);
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.connect();
			in = conn.getInputStream();

			int responseCode = conn.getResponseCode();
			if (bFirstStart && responseCode == HttpURLConnection.HTTP_OK) {

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstping", false);
				editor.commit();

			}
		
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Runs on the Handler's thread. A failure empties the banner and hides it or keeps it visible
	 * per hideWhenError; success makes it visible, starts the chosen animation if enabled and then
	 * puts the new content in place.
	 */
	private void updateBanner() {

		Log.v(TAG, "Finish the thread.");

		try {
			noticeSystem();
			if (downloadError) {
				cleanUp();
				if (hideWhenError) {
					setVisibility(View.GONE);

				} else {
					setVisibility(View.VISIBLE);

				}
			} else {
				setVisibility(View.VISIBLE);
				if (animationOn) {
					switch (animationType) {
					case 0:
						applyRandom(this);
						break;
					case 1:
						applyMove(this);
						break;
					case 2:
						applyFadeIn(this);
						break;
					case 3:
						applyRotate(this);
						break;

				
					}
				}
				display();
			}

		} catch (Exception e) {
			Log.w(TAG, "can't refresh banner", e);
		}

	}

	/**
	 * Each ACTION_UP anywhere over the banner, children included, counts as a click, and it is
	 * handled before the children get the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{

		final int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			setisPressed(true);
		}
		return super.dispatchTouchEvent(event);
	}

	

	/**
	 * A trackball press counts as a click on ACTION_DOWN, unlike touch, which waits for ACTION_UP.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event)
	{

		final int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			setisPressed(true);
		}
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Starts a new thread named "background" for each call and returns at once; the thread ends
	 * after one refresh or at once when the window has no focus.
	 */
	public void fetchDrawableOnThread() {

		Thread thread = new Thread(null, doBackgroundThreadProcessing,
				"background");
		thread.start();
	}

	public String getAdID() {
		return AdID;
	}

	/**
	 * "NO" stands for no text ad; display treats it, like any value other than "TXT" or "IMG", as
	 * nothing to show.
	 */
	public String getAdText() {

		if (adText != null) {
			return adText;
		} else {
			return "NO";
		}
	}

	public String getAdType() {

		if (adType != null) {
			return adType;
		} else {
			return "NO";
		}

	}

	public int getAge() {
		return SOMAUserProfile.getSomaAge();
	}

	public int getFontColor() {
		return fontColor;
	}

	public String getGender() {
		return SOMAUserProfile.getSomaGender();
	}

	public URL getImageURL() {
		return imageURL;
	}

	public String getKeywordSearch() {
		return KeywordSearch;
	}

	public String getMediaType() {
		return MediaType;
	}

	public String getPubID() {
		return PubID;
	}

	public String getQuerySearch() {
		return QuerySearch;
	}

	public int getSOMABackgroundColor() {
		return backgroundColor;
	}

	

	public int getTimerFQ() {

		return timerFQ;
	}

	/**
	 * defaultLocation still has its initial true when the constructor calls this, so getLocation
	 * runs during construction; setDefaultLocation only changes what setLocation does later.
	 */
	protected void initBanner(final Context context, AttributeSet attrs,
			int parentStyle) {

		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		webview = null;

		somaTextBannerView = null;

		if (attrs != null) {

			// Custom colours are read from the attribute namespace of the app's own package; an
			// absent attribute keeps the defaults given here.
			String ns = "http://schemas.android.com/apk/res/"
					+ context.getPackageName();
			int fontColor = attrs.getAttributeUnsignedIntValue(ns, "fontColor",
					Color.RED);

			int backgroundColor = attrs.getAttributeUnsignedIntValue(ns,
					"backgroundColor", 0x000000);

			setFontColor(fontColor);
			setSOMABackgroundColor(backgroundColor);
		}
		sup = new SOMAUserProfile(getContext());

		if (defaultLocation) {
			locationPar = getLocation(context);
		}

		// UDID must be set before the tracking thread below starts, because SOMADLTracking reads
		// the field.
		UDID = getUDID(context);
		connection = getConnection(context);

		// to get the default user agent of a webview

		webview = new WebView(context);
		// This user agent is sent with every ad and beacon request; the WebView stays the only
		// child until display or cleanUp replaces it.
		userAgent = webview.getSettings().getUserAgentString();
		addView(webview);

		// the ping goes over the network, so it runs off the UI thread
		new Thread(new Runnable() {
			public void run() {
				SOMADLTracking(context);
			}
		}).start();

	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public boolean isDefaultLocation() {
		return defaultLocation;
	}

	public boolean isDownloadError() {
		return downloadError;
	}

	

	public boolean isHideWhenError() {
		return hideWhenError;
	}

	/**
	 * With autoRefresh on, the interval is clamped by setTimerFQ and the timer restarted, so the
	 * next ad comes after one full interval rather than at once; with it off, any running timer is
	 * stopped.
	 */
	public void nextAd(int timerFQ) { // to refresh the banner if there is no
										// timer

		synchronized (this) {
			if (autoRefresh) {
				setTimerFQ(timerFQ); // interpret timerFQ in seconds
				manageRequestIntervalTimer(true);
			} else {
				manageRequestIntervalTimer(false); // need to turn off timer if
													// set
			}
		}
	}

	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Stopping the timer ends further ticks; a fetch already running still posts its update.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		manageRequestIntervalTimer(false);

	}

	/**
	 * Enter and the D-pad centre act as a click before normal key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			setisPressed(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only raises the height: a measured 30 becomes HEIGHT (50, or 250 after MEDRECT), while
	 * taller heights are kept.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.getMeasuredHeight() < HEIGHT) {
			setMeasuredDimension(getMeasuredWidth(), HEIGHT);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// a tap opens the ad on its ACTION_UP, in dispatchTouchEvent; taking the
		// gesture here lets that ACTION_UP reach the banner
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * With autoRefresh on, gaining focus restarts the timer with a full interval and losing it
	 * cancels the timer; without autoRefresh only the flag changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		isWindowFocus = hasWindowFocus;

		if (autoRefresh) {

			manageRequestIntervalTimer(hasWindowFocus);
		}
	}

	public void setAdID(String adID) {
		AdID = adID;
	}

	/**
	 * The first positive age stored wins; later calls are ignored while the stored age is above 0.
	 */
	public void setAge(int age) {
		if (SOMAUserProfile.getSomaAge() > 0)
			return;
		SOMAUserProfile.setSomaAge(age);
	}

	public void setAnimationOn(boolean value) {
		this.animationOn = value;
	}

	/**
	 * Values outside 0..3 are ignored and the previous type stays.
	 */
	public void setAnimationType(int value) {
		if (value < 0 || value >= 4)
			return;
		else
			this.animationType = value;
	}

	/**
	 * true restarts the timer at once with the current timerFQ even without window focus; the
	 * ticks then skip the fetch until focus returns.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		manageRequestIntervalTimer(autoRefresh);
	}

	public void setDefaultLocation(boolean defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * The first non-null gender stored wins; later calls are ignored.
	 */
	public void setGender(String gender) {
		if (SOMAUserProfile.getSomaGender() != null)
			return;
		SOMAUserProfile.setSomaGender(gender);
	}

	public void setHideWhenError(boolean hideWhenError) {
		this.hideWhenError = hideWhenError;
	}

	/**
	 * Stored in lower case; null or empty input is ignored, so an earlier value cannot be cleared
	 * this way; setQuerySearch works the same.
	 */
	public void setKeywordSearch(String kws) {

		if (kws != null && kws.length() > 0) {
			this.KeywordSearch = kws.toLowerCase();
		}
	}

	

	public void setListener(
			AdListener listener) {
		synchronized (this) {
			this.listener = listener;
		}
	}

	/**
	 * Stored only while defaultLocation is false: 48.1 and 11.58 become "48.100000,11.580000".
	 */
	public void setLocation(double latitude, double longitude) {
		try {
			if (!defaultLocation) {
				String location = String.format("%.6f,%.6f", latitude,
						longitude);
				locationPar = location;
			}
		} catch (Exception e) {
			Log.w(TAG, "Error during the setLocation.", e);
		}
	}

	/**
	 * Matching ignores case but the value is stored as given; an unknown type changes nothing.
	 * MEDRECT raises HEIGHT to 250, and choosing another type later does not lower it.
	 */
	public void setMediaType(String MEDIATYPE) {
		if (MEDIATYPE.equalsIgnoreCase("TXT")) {
			this.MediaType = MEDIATYPE;
		}
		if (MEDIATYPE.equalsIgnoreCase("ALL")) {
			this.MediaType = MEDIATYPE;
		}
		if (MEDIATYPE.equalsIgnoreCase("IMG")) {
			this.MediaType = MEDIATYPE;
		}
		if (MEDIATYPE.equalsIgnoreCase("MEDRECT")) {
			this.MediaType = MEDIATYPE;
			HEIGHT = 250;
		}
	}

	public void setPubID(String pubID) {
		PubID = pubID;

	}

	public void setQuerySearch(String qs) {

		if (qs != null && qs.length() > 0) {
			this.QuerySearch = qs.toLowerCase();
		}
	}

	/**
	 * Applies the colour to this layout and any text banner at once; a WebView takes it only when
	 * display builds the next one.
	 */
	public void setSOMABackgroundColor(int backgroundColor) {

		this.backgroundColor = backgroundColor;
		setBackgroundColor(this.backgroundColor);

		// textview

		if (somaTextBannerView != null) {
			somaTextBannerView.setbgColor(this.backgroundColor);
		}

	}

	

	/**
	 * Anything under 60 becomes 60: 30 gives 60, 120 stays 120.
	 */
	public void setTimerFQ(int timerFQ) {
		if (timerFQ >= 60) { // lower bound
			this.timerFQ = timerFQ;

		} else {
			this.timerFQ = 60;
		}
	}

	/**
	 * Runs on the thread started by fetchDrawableOnThread and fetches only while the window has
	 * focus.
	 */
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {

			if (isWindowFocus)
				refresh();
		}
	};

	/**
	 * Posted by refresh to the Handler so updateBanner changes views on the banner's own thread.
	 */
	private Runnable doUpdateUI = new Runnable()

	{
		public void run() {
			updateBanner();
		}
	};

}
