package ru.pelraro.fragments.mailbox;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Object "MailApp" of a mail body page: its script reports the body's laid-out width, the viewport
 * is set to it plus the content padding on both sides, and the loading state ends.
 */
public class JavaScriptBridgeInterface {

    private final MailViewFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JavaScriptBridgeInterface(MailViewFragment fragment) {
        this.fragment = fragment;
    }

    /** @param width the body's width in CSS pixels, or "device-width" */
    @JavascriptInterface
    public void refresh(final String width) {
        // Called on a WebView thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = fragment.getWebView();
                if (webView == null) {
                    return;
                }
                fragment.hideLoading();
                int padding = Math.round(fragment.getContentPadding()
                        / webView.getResources().getDisplayMetrics().density);
                String viewportWidth = "device-width".equals(width) ? width
                        : String.valueOf(Integer.parseInt(width) + 2 * padding);
                String script = "(function(){"
                        + "var v=document.getElementsByName('viewport')[0];"
                        + "if(v){v.setAttribute('content','width=" + viewportWidth + ", maximum-scale=5.0');}"
                        + "document.body.style.padding='0 " + padding + "px';})()";
                // The page's script policy would stop a javascript: URL; evaluateJavascript is outside it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }
}
