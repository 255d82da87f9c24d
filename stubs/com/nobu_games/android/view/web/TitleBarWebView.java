// Stand-in for the TitleBarWebViewInterface view of com.nobu_games.android.view.web (an outside library).
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** Vertical layout: the embedded title bar on top, a WebView it creates below. */
public class TitleBarWebView extends LinearLayout implements TitleBarWebViewInterface {
    private final WebView webView;

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setEmbeddedTitleBarCompat(View view) {
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** false hides the page body; the title bar stays. */
    @Override
    public void setNeedDrawBody(boolean needDrawBody) {
        webView.setVisibility(needDrawBody ? VISIBLE : INVISIBLE);
    }
}
