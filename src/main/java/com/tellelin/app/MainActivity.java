/*
 * Relaunches this Capacitor activity when its WebView renderer process dies. The listener
 * registered in onCreate reacts to renderer loss, and allowRendererRelaunch counts relaunches in
 * shared preferences so that a fourth within a two-minute window is refused. The in-memory flag
 * stops one activity from starting more than one replacement.
 */
package com.tellelin.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "TelleLin";
    private static final String PREFS = "tellelin_renderer";
    private static final String KEY_COUNT = "count";
    private static final String KEY_WINDOW = "window_start";
    private static final int MAX_RESTARTS = 3;
    private static final long WINDOW_MS = 2 * 60 * 1000L;

    private boolean recoveringRenderer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bridge, no recovery listener is registered.
        if (getBridge() == null) return;

        getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                Log.e(TAG, "WebView renderer gone, crashed=" + (detail != null && detail.didCrash()));
                // Returning true marks the renderer loss as handled, so the app process is not
                // killed even when no relaunch follows.
                if (recoveringRenderer || isFinishing()) return true;
                if (!allowRendererRelaunch()) {
                    Log.e(TAG, "Renderer crash loop, not restarting");
                    return true;
                }
                recoveringRenderer = true;
                Intent restart = new Intent(MainActivity.this, MainActivity.class);
                // Clearing the task means the new activity replaces the one holding the dead
                // WebView instead of stacking above it.
                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                restart.putExtra("tellelin_renderer_restart", true);
                startActivity(restart);
                finish();
                return true;
            }
        });
    }

    private boolean allowRendererRelaunch() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long start = prefs.getLong(KEY_WINDOW, 0L);
        int count = prefs.getInt(KEY_COUNT, 0);
        // On the first call the stored start is 0, so a new window opens. Crashes one to three
        // within two minutes relaunch, and the fourth gets count 4 and is refused.
        if (now - start > WINDOW_MS) {
            start = now;
            count = 0;
        }
        count += 1;
        prefs.edit().putLong(KEY_WINDOW, start).putInt(KEY_COUNT, count).apply();
        return count <= MAX_RESTARTS;
    }
}
