/*
 * Robolectric tests check that the launcher opens MainActivity with its WebView showing, and that
 * MainActivity relaunches itself when the WebView's renderer process dies. Each test delivers the
 * loss through the WebView's client, which passes it to the bridge's listeners, and then reads
 * back the activity that was started. A wall clock reset before every test lets the crash-loop
 * test place each loss at a chosen time.
 */
package com.tellelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final long START = 1_765_000_000_000L;

    @Before
    public void setClock() {
        // Tests move this clock forward to put losses inside or outside the guard's window.
        SystemClock.setCurrentTimeMillis(START);
    }

    private static WebView webView(Activity activity) {
        // This relies on the WebView being the first child of the content frame, as BridgeActivity
        // sets it as the whole content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Delivers the loss as Android does: through the WebView's client. */
    private static Intent loseRenderer(MainActivity activity) {
        WebView view = webView(activity);
        // True means a listener handled the loss; the detail is null because no listener reads it
        // here.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsMainActivityShowingWebView() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tellelin.app");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(webView(Robolectric.buildActivity(MainActivity.class, launch).setup().get()).isShown());
    }

    @Test
    public void rendererLossRelaunchesOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent restart = loseRenderer(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(restart.getBooleanExtra("tellelin_renderer_restart", false));
        assertTrue(activity.isFinishing());
        // A second loss on the same activity starts nothing, because it has already relaunched and
        // is finishing.
        assertNull(loseRenderer(activity));
    }

    @Test
    public void crashLoopGuardRefusesFourthLossInWindow() {
        // Losses at 0, 30 and 60 s relaunch, the one at 90 s is refused, and one at 121 s
        // relaunches again.
        long[] at = {0, 30_000, 60_000, 90_000, 121_000};
        boolean[] relaunches = {true, true, true, false, true};
        for (int i = 0; i < at.length; i++) {
            SystemClock.setCurrentTimeMillis(START + at[i]);
            // A new activity takes each loss, so the record of earlier losses must outlive any one
            // activity.
            Intent restart = loseRenderer(Robolectric.setupActivity(MainActivity.class));
            assertEquals("loss at " + at[i] + " ms", relaunches[i], restart != null);
        }
    }
}
