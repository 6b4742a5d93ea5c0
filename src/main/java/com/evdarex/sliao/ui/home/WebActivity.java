/*
 * Shows a web page in a WebView whose URL, and optional title, arrive as intent extras built by
 * createBundle. When no title is given, the page's own title is shown instead. Both the on-screen
 * return arrow and the system back key first step back through the WebView history and only close
 * the activity when there is nothing to go back to.
 */
package com.evdarex.sliao.ui.home;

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
    private ImageView returnIV;
    private WebView webView;
    private String url;
    private String title;
    private TextView titleTV;

    /**
     * The keys must match those read in initBeforeView, so this bundle is meant to become the
     * starting intent's extras.
     */
    public static Bundle createBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_URL,url);
        bundle.putString(EXT_TITLE,title);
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
        // getExtras is not null-checked, so the activity must be started with the createBundle
        // extras.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(EXT_URL);
        title = bundle.getString(EXT_TITLE);
    }

    @Override
    protected void initView() {
        super.initView();
        webView = findViewById(R.id.web_view);
        returnIV = findViewById(R.id.iv_return);
        titleTV = findViewById(R.id.tv_title);

        // Throttled so rapid taps are not handled as separate back steps. It shares handleBack
        // with onBackPressed, so both exits behave the same.
        returnIV.setOnClickListener((ThrottleClickListener) view -> {
            if (handleBack()) {
                return;
            }
            finish();
        });

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Without a passed title, the title bar follows each page's title as the WebChromeClient
        // reports it.
        if (title == null) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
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
     * Returns true when it used up a back step by going back in the WebView history, which tells
     * the caller not to close the activity.
     */
    private boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }else {
            return false;
        }
    }
}
