/*
 * Shows the service agreement in a full-screen web view whose address comes from a string
 * resource. The top bar carries the agreement title; its left button closes the screen and its
 * right button does nothing.
 */
package com.oblatix.sports.app.login;

import android.os.Bundle;
import android.view.Window;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.Topbar;
import com.oblatix.sports.widget.WebViewEx;

public class RegisterDealActivity extends RootActivity implements Topbar.TopbarListener {

    private Topbar topbar;
    private WebViewEx webView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_deal);
        initViews();
    }

    private void initViews() {
        topbar = (Topbar)findViewById(R.id.topbar);
        topbar.setTitle(R.string.service_agreement);
        topbar.setOnTopbarClickListener(this);
        
        webView = (WebViewEx) findViewById(R.id.provisiont_wv);
        
        // JavaScript is switched on before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.provisiont_url));
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
