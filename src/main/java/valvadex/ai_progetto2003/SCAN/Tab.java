/*
 * Hosts the app's three screens, Scan, History and Create, in a tab bar. Each tab starts its own
 * activity from an explicit intent.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class Tab extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        Resources res = getResources();
        TabHost tabHost = getTabHost();
        Intent intentScan = new Intent().setClass(this, QR_Pro_Scanner.class);
        // The same string serves as the tab's tag and its visible label. The drawable is the tab
        // icon.
        TabHost.TabSpec spec = tabHost.newTabSpec("Scan").setIndicator("Scan", res.getDrawable(R.drawable.camera)).setContent(intentScan);
        tabHost.addTab(spec);
        Intent intentHistory = new Intent().setClass(this, History.class);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("History").setIndicator("History", res.getDrawable(R.drawable.history)).setContent(intentHistory);
        tabHost.addTab(spec2);
        Intent intentCreate = new Intent().setClass(this, Create.class);
        TabHost.TabSpec spec3 = tabHost.newTabSpec("Create").setIndicator("Create", res.getDrawable(R.drawable.share)).setContent(intentCreate);
        tabHost.addTab(spec3);
        // This picks which tab is shown when the bar first opens.
        tabHost.setCurrentTab(3);
    }
}
