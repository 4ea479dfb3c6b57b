/*
 * Full-screen web page opened through start, which packs the close flag and the URL into intent
 * extras that onCreate reads back. The flag defaults to true when absent. It both shows or hides
 * the close button and decides whether back finishes the activity. The page runs with JavaScript
 * enabled inside this activity's own WebView.
 */
package com.dalvevo.android.internal.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;

/**
 * Shows the page of T_URL. With T_IS_CLOSED the user can close it (close button, back); without,
 * it stays.
 */
public class WebViewActivity extends CoreActivity {

    private boolean isClosed;

    public static void start(Activity activity, boolean isClosed, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(ESdkProperties.T_IS_CLOSED, isClosed);
        intent.putExtra(ESdkProperties.T_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Kept in a field because onBackPressed reads it long after onCreate has returned.
        isClosed = getIntent().getBooleanExtra(ESdkProperties.T_IS_CLOSED, true);
        View close = findViewById(R.id.image_view);
        close.setVisibility(isClosed ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(ESdkProperties.T_URL));
    }

    @Override
    public void onBackPressed() {
        // When closing is not allowed, back does nothing and the activity stays on screen.
        if (isClosed) {
            super.onBackPressed();
        }
    }
}
