/*
 * Shows the privacy statement in a screen with a top bar, whose back button closes it, above a web
 * view that loads a page address from a string resource.
 */
package com.oblatix.sports.app.login;

import android.os.Bundle;
import android.view.Window;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.Topbar;
import com.oblatix.sports.widget.WebViewEx;

public class PrivacyStatementActivity extends RootActivity implements Topbar.OnTopbarClickListener {
    private Topbar topbar;
    private WebViewEx webView = null;

    private void initViews() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.privacy_statement);
        topbar.setOnTopbarClickListener(this);
        webView = (WebViewEx) findViewById(R.id.provisiont_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.privacy_url));
    }

    @Override
    public void onBackClick() {
        // Ends this screen and returns to the one that started it.
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_deal);

        // Must follow setContentView, since its view lookups need the inflated layout.
        initViews();

    }
}
