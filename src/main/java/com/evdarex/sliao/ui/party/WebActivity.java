/*
 * Shows one web page in a WebView, with its URL and an optional title passed as extras from
 * createBundle. When no title is given, the page's own title, reported by a WebChromeClient, fills
 * the header. The return icon and the system back button both go through handleBack, which steps
 * back in the WebView history first and lets the activity close only when there is no earlier
 * page.
 */
package com.evdarex.sliao.ui.party;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

public class WebActivity extends BaseActivity {
    private static final String EXT_URL = "url";
    private static final String EXT_TITLE = "title";

    private WebView webView;
    private ImageView returnIV;
    private TextView titleTV;

    private String url;
    private String title;

    /**
     * Keys match those read in initBeforeView; a null title makes the page supply its own.
     */
    public static Bundle createBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_URL, url);
        bundle.putString(EXT_TITLE, title);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Expects extras built by createBundle.
        Bundle arguments = getIntent().getExtras();
        url = arguments.getString(EXT_URL);
        title = arguments.getString(EXT_TITLE);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        webView = findViewById(R.id.web_view);
        returnIV = findViewById(R.id.iv_return);
        titleTV = findViewById(R.id.tv_title);

        returnIV.setOnClickListener((ThrottleClickListener) v -> {
            if (handleBack()) {
                return;
            }
            finish();
        });
        // A plain WebViewClient makes link clicks load inside this WebView rather than in another
        // app.
        webView.setWebViewClient(new WebViewClient());
        // With no title passed in, the header follows each page title the WebView reports.
        if (title == null) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    titleTV.setText(title);
                }
            });
        } else {
            titleTV.setText(title);
        }

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when the back step was used for WebView history, so the caller must not close
     * the activity.
     */
    private boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
