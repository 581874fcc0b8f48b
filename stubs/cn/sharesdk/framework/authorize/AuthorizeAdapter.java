/* Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter (sign-in page hook, not served).
 * The stand-in platforms never open a sign-in page, so no page is ever made and getTitleLayout() stays null. */
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthorizeAdapter {

    private TitleLayout titleLayout;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    /** The sign-in page's title bar. */
    public static class TitleLayout extends LinearLayout {
        private final ImageView btnBack;
        private final TextView tvTitle;

        public TitleLayout(Context context) {
            super(context);
            btnBack = new ImageView(context);
            tvTitle = new TextView(context);
            addView(btnBack);
            addView(tvTitle);
        }

        public ImageView getBtnBack() {
            return btnBack;
        }

        public TextView getTvTitle() {
            return tvTitle;
        }
    }
}
