/*
 * Shows the web page whose address arrives in the "START_LIVE_URL" intent extra, in a WebView
 * under a titled top bar. Both the system back key and the top bar's left button leave through
 * returnToMain, so the screen ends by going to MainActivity rather than back to whatever opened
 * it.
 */
package com.oblatix.sports.live;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.Topbar;

public class LiveActivity extends RootActivity {

	private Topbar topbar;

	private WebView webView;

	/**
	 * CLEAR_TOP removes any activities stacked above an existing MainActivity in the task, and
	 * finish also drops this one.
	 */
	private void returnToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		returnToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		topbar = (Topbar) findViewById(R.id.topbar);
		webView = (WebView) findViewById(R.id.webview_live);
        String live_url = getIntent().getStringExtra("START_LIVE_URL");
        webView.loadUrl(live_url);
		topbar.setTitle(R.string.string_my_live);
		topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onLeftClick() {
				returnToMain();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
