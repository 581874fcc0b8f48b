/*
 * Shows an about screen. onCreate inflates the layout, titles the top bar, fills the version label
 * by formatting the current_version string with Util.getAppVersionName(), and makes this activity
 * the listener for the top bar and the upgrade button. A tap on that button starts a version check
 * through the CheckVersionAsyncUtils singleton, with false as its second argument. The top bar's
 * left action closes the screen.
 */
package com.oblatix.sports.social.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.update.CheckVersionAsyncUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.Topbar;

public class AboutOblatixSports extends RootActivity implements View.OnClickListener, Topbar.TopbarListener {


    private Topbar topbar;//标题栏

    private TextView versionText;

    private Button checkUpgradeButton;

    private LayoutInflater inflater = null;

    @Override
    public void onLeftClick() {
        finish();

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        // The check is by identity, so only the upgrade button reacts, even if other views use
        // this listener.
        if (v == checkUpgradeButton) {
            CheckVersionAsyncUtils.getInstance().checkVersion(this, false);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_settings_about_oblatix_sports);

        inflater = LayoutInflater.from(this);

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.about_oblatix_sports);

        versionText = (TextView) findViewById(R.id.app_version_name);

        checkUpgradeButton = (Button) findViewById(R.id.btn_check_upgrade);
        checkUpgradeButton.setOnClickListener(this);
        // The string resource is used as a format pattern, so it needs exactly one placeholder for
        // the version name.
        versionText.setText(String.format(getResources().getString(R.string.current_version), Util.getAppVersionName()));
        topbar.setOnTopbarClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
