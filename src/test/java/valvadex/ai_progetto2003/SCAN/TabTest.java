/*
 * Builds the `Tab` launcher and checks each of its three tabs in turn. For each tab it checks the
 * label and icon, that the tab's intent targets the matching screen class, and that launching that
 * screen with the intent leaves it running.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

/** The launch job: Tab holds Scan, History and Create, and each tab's intent starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Test
    public void launcherShowsThreeTabsThatStartTheirScreens() throws Exception {
        // The Scan screen holds a `MediaPlayer`; this gives every source a 100 ms duration so it
        // can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
        ShadowTabHost host = shadowOf(tab.getTabHost());
        String[] tags = {"Scan", "History", "Create"};
        Class<?>[] screens = {QR_Pro_Scanner.class, History.class, Create.class};
        // `tags` and `screens` pair by index, so their orders must match.
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
            assertEquals(tags[i], shadowOf(spec).getIndicatorLabel());
            assertNotNull(shadowOf(spec).getIndicatorIcon());
            Intent intent = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // `asSubclass` narrows `Class<?>` for `buildActivity`; the tab's own intent is passed
            // so any extras it carries reach the screen.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // A screen that called `finish()` during setup would fail here.
            assertFalse(screen.isFinishing());
        }
    }
}
