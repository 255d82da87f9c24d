// Stand-in for com.nobu_games.android.view.web.TitleBarWebViewInterface (an outside library).
package com.nobu_games.android.view.web;

import android.view.View;
import android.webkit.WebView;

/** A WebView holder that shows a title bar view above the page body. */
public interface TitleBarWebViewInterface {

    WebView getWebView();

    void setEmbeddedTitleBarCompat(View titleBar);

    void setNeedDrawBody(boolean needDrawBody);
}
