// Stands in for Capacitor's BridgeActivity, which can't be had here: it creates the bridge
// and shows the bridge's WebView.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {

    protected Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Capacitor's BridgeActivity also loads its configuration, plugins and app pages here.
        bridge = new Bridge(this);
        setContentView(bridge.webView);
    }

    public Bridge getBridge() {
        return bridge;
    }
}
