// Stands in for Capacitor's Bridge, which can't be had here: it holds the WebView and hands
// the renderer's loss to the listeners.
package com.getcapacitor;

import android.content.Context;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class Bridge {

    final WebView webView;
    private final List<WebViewListener> webViewListeners = new ArrayList<>();

    Bridge(Context context) {
        webView = new WebView(context);
        // Only renderer loss reaches listeners here; Capacitor's client also serves app pages and
        // reports page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                boolean handled = false;
                for (WebViewListener listener : webViewListeners) {
                    handled |= listener.onRenderProcessGone(view, detail);
                }
                return handled;
            }
        });
    }

    public void addWebViewListener(WebViewListener listener) {
        webViewListeners.add(listener);
    }
}
