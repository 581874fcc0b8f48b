/*
 * Shows whether a Sina Weibo account is bound through ShareSDK and lets the user remove it.
 * onCreate initialises ShareSDK, fetches the platform and shows its stored user name when its
 * authorisation is valid. Otherwise it shows a not-bound label and hides the unbind button.
 * Tapping that button opens a confirmation dialog, and a click on the dialog view with id 1
 * removes the account, closes the screen and clears WebView cookies.
 */
package com.oblatix.sports.social.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.Topbar;

public class BindAccountActivity extends RootActivity implements View.OnClickListener, Topbar.TopbarListener {

    private SinaWeibo sinaWeibo;
    private Topbar topbar;//标题栏
    private View bindButton = null;
    private TextView userNameText;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private ConfirmDialog unbindDialog;

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }


    @Override
    public void onClick(View v) {
        unbindDialog = new ConfirmDialog(BindAccountActivity.this, R.string.unbind_prompt, R.string.unbind,
                R.string.no, true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindDialog.dismiss();
                        // A click on any other view only dismisses the dialog.
                        if (v.getId() == 1) {
                            sinaWeibo.removeAccount();
                            BindAccountActivity.this.finish();
                            // CookieSyncManager.createInstance runs before CookieManager is used.
                            // Session cookies and then all stored cookies are removed.
                            CookieSyncManager.createInstance(BindAccountActivity.this.getApplicationContext());
                            CookieManager.getInstance().removeSessionCookie();
                            CookieManager.getInstance().removeAllCookie();
                        }


                    }
                });
        unbindDialog.show();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShareSDK is initialised before getPlatform is called.
        ShareSDK.initSDK(this);
        sinaWeibo = (SinaWeibo) ShareSDK.getPlatform(SinaWeibo.NAME);

        setContentView(R.layout.bind_account);

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setOnTopbarClickListener(this);
        topbar.setTitle(R.string.bind_account);
        bindButton = findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(this);
        userNameText = (TextView) findViewById(R.id.text_value);
        if (sinaWeibo.isAuthValid()) {
            userNameText = (TextView) findViewById(R.id.text_value);
            userNameText.setText(sinaWeibo.getDb().getUserName());

        } else {
            userNameText.setText(R.string.no_bind);
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            bindButton.setVisibility(View.INVISIBLE);
        }

    }

}
