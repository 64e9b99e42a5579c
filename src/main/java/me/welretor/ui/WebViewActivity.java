/*
 * Shows the page at the URL passed in the intent, in a WebView that fills the activity. Nothing is
 * saved, so each re-creation loads the page again from the start.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows one web page. */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
