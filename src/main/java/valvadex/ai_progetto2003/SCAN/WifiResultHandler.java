/*
 * Displays a scanned WiFi result and joins that network when the user presses the button.
 * getDisplayContents shows the SSID and encryption type under their labels. handleButtonPress
 * builds a WifiConfiguration whose key setup depends on the encryption string, then registers and
 * enables it through the system WiFi service.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * Handles WiFi network results.
 */
public final class WifiResultHandler extends ResultHandler {

  /**
   * Kept so the handler can load string resources and look up the WiFi system service.
   */
  private final Activity parent;
  
  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    parent = activity;

	
  }

  @Override
  public int getButtonCount() {
    return 1;
  }

  @Override
  public int getButtonText(int index) {
     if (index == 0) {
        return R.string.button_wifi;
      }

    // Any index other than 0 throws, because getButtonCount reports a single button.
    throw new ArrayIndexOutOfBoundsException();
  }

 

  @Override
  public CharSequence getDisplayContents() {
    WifiParsedResult wifiResult = (WifiParsedResult) getResult();
    StringBuffer contents = new StringBuffer(50);

    ParsedResult.maybeAppend(parent.getString(R.string.wifi_ssid_label) + '\n' + wifiResult.getSsid(),
                             contents);
    ParsedResult.maybeAppend(parent.getString(R.string.wifi_type_label) + '\n' + wifiResult.getNetworkEncryption(),
                             contents);
    return contents.toString();
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_wifi;
  }

  @Override
  public void handleButtonPress(int index) {
    WifiParsedResult wifiResult = (WifiParsedResult) getResult();
    WifiConfiguration config = new WifiConfiguration();
    // WifiConfiguration expects plain-text SSIDs and keys wrapped in double quotes, so an SSID of
    // home is stored with its quote marks as "home".
    config.SSID = '"' + wifiResult.getSsid() + '"';
    // The comparison is case-sensitive: only exactly WEP or WPA select a key. Any other value,
    // including null, configures an open network.
    if ("WEP".equals(wifiResult.getNetworkEncryption())) {
      config.wepKeys[0] = '"' + wifiResult.getPassword() + '"';
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    } else if ("WPA".equals(wifiResult.getNetworkEncryption())) {
      config.preSharedKey = '"' + wifiResult.getPassword() + '"';
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    } else {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    WifiManager wifiManager = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
    // addNetwork returns the new network id, which goes straight into enableNetwork. Passing true
    // asks the system to disable the other networks so that this one is tried.
    wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
  }

}
