/*
 * Builds the settings screen at run time. onCreate finds the logout button and calls
 * populateSettings, which inflates one row per entry into the account and about containers, with
 * divider views between rows, and binds each row to a SettingItem through bindItemView. Each row's
 * tag holds its SettingItem, and onClick switches on that item's title resource to open a screen,
 * share the app or do nothing. The push switch writes the setting only after a touch, through the
 * switchTouched flag shared by its touch listener and onCheckedChanged. Logging out rebuilds the
 * account rows through updateLoginState and posts a LoginStateChangedEvent, and firmware download
 * events toggle the badge on the firmware row.
 */
package com.oblatix.sports.social.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.HtmlActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.login.RegisterDealActivity;
import com.oblatix.sports.app.login.LogoutTask;
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.ConnectHelpHtmlActivity;
import com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;
import com.oblatix.sports.social.eventbus.base.DownLoadFirmWareEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the click, check-change and top bar listener for every row it builds, so its callbacks
 * tell rows apart by tag rather than by view.
 */
public class AppSettings extends RootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Topbar.TopbarListener {

    private Topbar topbar;

    private Button logoutButton;

    private LayoutInflater inflater = null;

    private LinearLayout personSettingsLayout = null;
    private LinearLayout aboutAppLayout = null;
    private RelativeLayout personSettingsTitleLayout;

    /**
     * These section codes are passed to bindItemView. SECTION_FIRMWARE reads the aboutItems array
     * like SECTION_ABOUT, and also shows the upgrade badge when DevicesUpgradeSharePreference
     * reports new firmware.
     */
    private final int SECTION_ACCOUNT = 1;
    private final int SECTION_ABOUT = 2;
    private final int SECTION_FIRMWARE = 3;

    /**
     * Pairs a row's title and display type with the widgets found in its inflated row, so later
     * code can reach those widgets through the item or through the row's tag.
     */
    private class SettingItem {
        public SettingItem(int titleResId, int type) {
            this.titleResId = titleResId;
            this.type = type;
        }

        // 0: arrow, 1: value text, 2: switch
        public int type;
        /**
         * onClick also switches on this value, so each title has to be unique across both arrays.
         */
        public int titleResId;

        public TextView keyText;
        public ImageView arrowImage;
        public TextView valueText;
        public CheckBox checkBox;
        public View upgradeBgLayout;
    }

    /**
     * Built in the constructor: dividers span the full width and are 1 pixel tall, and rows span
     * the full width and wrap their height.
     */
    private ViewGroup.LayoutParams dividerParams;
    private ViewGroup.LayoutParams itemParams;
    /**
     * Reused for every inflated row and divider, so they only point at the most recently added
     * view.
     */
    private View currentItemView = null;
    private View dividerView = null;

    /**
     * The push switch's touch listener sets this flag and onCheckedChanged clears it. A check
     * change that follows a touch counts as a user change, while setChecked calls made during
     * binding write nothing.
     */
    private AtomicBoolean switchTouched = new AtomicBoolean(false);

    /**
     * Positions matter: populateSettings and updateLoginState bind indexes 0, 1 and 2 directly, so
     * reordering these entries changes which row is built where.
     */
    private SettingItem[] accountItems = new SettingItem[]{
            new SettingItem(R.string.modify_oblatix_account_password, 0),
            new SettingItem(R.string.binding_account, 0),
            new SettingItem(R.string.message_push, 2),
    };

    /**
     * populateSettings builds these in order and binds index 4 as SECTION_FIRMWARE, and
     * onEventMainThread reaches the badge as aboutItems[4], so positions must stay in step.
     */
    private SettingItem[] aboutItems = new SettingItem[]{
            new SettingItem(R.string.about_oblatix_sports, 0),
            new SettingItem(R.string.service_agreement, 0),
            new SettingItem(R.string.common_problems, 0),
            new SettingItem(R.string.help_to_connect_camera, 0),
            new SettingItem(R.string.camera_firmware_upgrade, 0),
            new SettingItem(R.string.share_to_friend, 0),
    };


    public AppSettings() {
        dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Writes the icon once as a JPEG at quality 80 and reuses the existing file on later calls.
     * Returns null if no file exists after the write attempt; a write error is logged and the
     * partly written file is removed.
     */
    private String saveAppIcon(Bitmap appIconBitmap) {
        String iconPath = null;
        File sdcardDir = new File(ConstDef.externalDir);
        // mkdir creates only the last directory. If a parent is missing, opening the stream below
        // throws FileNotFoundException, which is logged, and the method returns null.
        if (!sdcardDir.exists()) {
            sdcardDir.mkdir();
        }
        File iconFile = new File(sdcardDir, "app_icon");
        if (iconFile.exists() && iconFile.isFile()) {
            return iconFile.getAbsolutePath();
        } else {
            FileOutputStream out;
            try {
                out = new FileOutputStream(iconFile);
                // compress returns false if the bitmap could not be written. The stream is still
                // flushed and closed before the file is deleted.
                boolean written = appIconBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
                if (!written) {
                    iconFile.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                iconFile.delete();
            }
            // Checked again so that both a failed compress and an exception give null.
            if (iconFile.exists() && iconFile.isFile()) {
                iconPath = iconFile.getAbsolutePath();
            }
        }


        return iconPath;
    }

    /**
     * Asks for confirmation before logging out. The logout itself runs only from onNegativeClick,
     * and onPositiveClick does nothing beyond the base handler.
     */
    private void showLogoutDialog() {
        ConfirmDialog logoutDialog = new ConfirmDialog(this);
        logoutDialog.setTitle(R.string.confirm_logout);
        logoutDialog.setLeftButtonText(R.string.cancel);
        logoutDialog.setRightButtonText(R.string.confirm);
        logoutDialog.setClickListener(new DialogClickEventListener() {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                // LogoutTask runs on the shared thread pool with true as its only argument. Its
                // callback rebuilds the account rows in the logged-out form, then posts a
                // LoginStateChangedEvent on the default EventBus.
                new LogoutTask(AppSettings.this, new LogoutTask.LogoutCallback() {
                    @Override
                    public void onLogoutDone() {
                        updateLoginState(false);
                        EventBus.getDefault().post(new LoginStateChangedEvent());
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
            }
        });
        logoutDialog.show();
    }

    /**
     * Fills one inflated row from the item at index in the array chosen by section, stores the
     * item as the row's tag and makes this activity its click listener. Account rows choose
     * visible widgets by type: 1 shows the user name or a not-logged-in label, 2 shows a check box
     * bound to the push setting, and any other type shows the arrow. About rows set only the title
     * and hide the badge, while the firmware row shows the badge when new firmware is reported.
     */
    private void bindItemView(View itemView, int index, int section) {
        if (section == SECTION_ACCOUNT) {
            accountItems[index].keyText = (TextView) itemView.findViewById(R.id.text_key);
            accountItems[index].keyText.setText(accountItems[index].titleResId);
            accountItems[index].arrowImage = (ImageView) itemView.findViewById(R.id.next_settings);
            accountItems[index].valueText = (TextView) itemView.findViewById(R.id.text_value);
            accountItems[index].checkBox = (CheckBox) itemView.findViewById(R.id.text_checkbox);
            aboutItems[index].upgradeBgLayout = itemView.findViewById(R.id.upgrade_bg_layout);
            aboutItems[index].upgradeBgLayout.setVisibility(View.GONE);
            itemView.setTag(accountItems[index]);
            if (accountItems[index].type == 1) {
                accountItems[index].arrowImage.setVisibility(View.GONE);
                accountItems[index].checkBox.setVisibility(View.GONE);
                accountItems[index].valueText.setVisibility(View.VISIBLE);
                accountItems[index].valueText.setText(Util.isLoggedIn() ? AdLayoutConfig.getInstance().getUserName()
                        : getResources().getString(R.string.not_logged_in));
            } else if (accountItems[index].type == 2) {
                accountItems[index].arrowImage.setVisibility(View.GONE);
                accountItems[index].checkBox.setVisibility(View.VISIBLE);
                accountItems[index].valueText.setVisibility(View.GONE);
                accountItems[index].checkBox.setOnCheckedChangeListener(this);

                // marks that the switch was changed by the user, not programmatically
                accountItems[index].checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switchTouched.set(true);
                        // Returning false lets the check box still handle the touch and toggle
                        // itself.
                        return false;
                    }
                });
                // The change listener is attached before this call, so onCheckedChanged runs here
                // whenever the stored value differs from the current state. switchTouched is false
                // at that point, so nothing is written.
                accountItems[index].checkBox.setChecked(AdLayoutConfig.getInstance().isPushEnabled());
            } else {
                accountItems[index].arrowImage.setVisibility(View.VISIBLE);
                accountItems[index].checkBox.setVisibility(View.GONE);
                accountItems[index].valueText.setVisibility(View.GONE);
            }
        } else if (section == SECTION_ABOUT) {
            aboutItems[index].keyText = (TextView) itemView.findViewById(R.id.text_key);
            aboutItems[index].keyText.setText(aboutItems[index].titleResId);
            aboutItems[index].arrowImage = (ImageView) itemView.findViewById(R.id.next_settings);
            aboutItems[index].valueText = (TextView) itemView.findViewById(R.id.text_value);
            aboutItems[index].upgradeBgLayout = itemView.findViewById(R.id.upgrade_bg_layout);
            aboutItems[index].upgradeBgLayout.setVisibility(View.GONE);
            itemView.setTag(aboutItems[index]);
        } else if (section == SECTION_FIRMWARE) {
            aboutItems[index].keyText = (TextView) itemView.findViewById(R.id.text_key);
            aboutItems[index].keyText.setText(aboutItems[index].titleResId);
            aboutItems[index].arrowImage = (ImageView) itemView.findViewById(R.id.next_settings);
            aboutItems[index].valueText = (TextView) itemView.findViewById(R.id.text_value);
            aboutItems[index].upgradeBgLayout = itemView.findViewById(R.id.upgrade_bg_layout);
            aboutItems[index].upgradeBgLayout.setVisibility(DevicesUpgradeSharePreference.hasNewFirmware(this) ? View.VISIBLE : View.GONE);
            itemView.setTag(aboutItems[index]);
        }
        // Set for every section, including the push row, whose case in onClick returns without
        // doing anything.
        itemView.setOnClickListener(this);

    }

    /**
     * When logged in, adds up to three account rows: index 0 only when the session key is empty,
     * then indexes 1 and 2, with a divider between each. When logged out, adds only account row 1.
     * The about container then gets rows 0 to 5 in order, each followed by a divider, with index 4
     * bound as the firmware row.
     */
    private void populateSettings() {
        personSettingsLayout = (LinearLayout) findViewById(R.id.person_settings_layout);
        aboutAppLayout = (LinearLayout) findViewById(R.id.about_app_layout);
        personSettingsTitleLayout = (RelativeLayout) findViewById(R.id.person_settings_title_layout);
        if (Util.isLoggedIn()) {

            // The first account entry is added only when getSessionKey() returns an empty string.
            if (TextUtils.isEmpty(AdLayoutConfig.getInstance().getSessionKey())) {
                currentItemView = inflater.inflate(R.layout.app_settings_item, null);

                personSettingsLayout.addView(currentItemView, itemParams);
                bindItemView(currentItemView, 0, SECTION_ACCOUNT);
                dividerView = inflater.inflate(R.layout.list_divider, null);
                personSettingsLayout.addView(dividerView, dividerParams);
            }

            currentItemView = inflater.inflate(R.layout.app_settings_item, null);

            // Inserting at getChildCount() appends to the end, the same as the two-argument
            // addView used for the first row.
            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 1, SECTION_ACCOUNT);
            dividerView = inflater.inflate(R.layout.list_divider, null);
            personSettingsLayout.addView(dividerView, dividerParams);

            currentItemView = inflater.inflate(R.layout.app_settings_item, null);

            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 2, SECTION_ACCOUNT);
        } else {
            currentItemView = inflater.inflate(R.layout.app_settings_item, null);
            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 1, SECTION_ACCOUNT);
        }

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 0, SECTION_ABOUT);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        aboutAppLayout.addView(dividerView, dividerParams);

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 1, SECTION_ABOUT);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        aboutAppLayout.addView(dividerView, dividerParams);

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 2, SECTION_ABOUT);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        aboutAppLayout.addView(dividerView, dividerParams);

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 3, SECTION_ABOUT);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        aboutAppLayout.addView(dividerView, dividerParams);

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 4, SECTION_FIRMWARE);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        aboutAppLayout.addView(dividerView, dividerParams);

        currentItemView = inflater.inflate(R.layout.app_settings_item, null);

        aboutAppLayout.addView(currentItemView, itemParams);
        bindItemView(currentItemView, 5, SECTION_ABOUT);
        dividerView = inflater.inflate(R.layout.list_divider, null);
        // A divider follows the last about row as well.
        aboutAppLayout.addView(dividerView, dividerParams);

    }

    /**
     * Clears the account container and rebuilds it. Logging out leaves only account row 1 and
     * hides the logout button. Logging in rebuilds the same rows as populateSettings, shows the
     * logout button and writes the user name into the text_value view of the first child.
     */
    private void updateLoginState(boolean isLogin) {
        while (personSettingsLayout.getChildCount() > 0) {
            personSettingsLayout.removeViewAt(personSettingsLayout.getChildCount() - 1);
        }
        if (!isLogin) {
            currentItemView = inflater.inflate(R.layout.app_settings_item, null);
            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 1, SECTION_ACCOUNT);

            logoutButton.setVisibility(View.GONE);
            return;
        }
        // This is always true at this point, because the loop above removed every child.
        if (personSettingsLayout.getChildCount() <= 0) {

            if (TextUtils.isEmpty(AdLayoutConfig.getInstance().getSessionKey())) {
                currentItemView = inflater.inflate(R.layout.app_settings_item, null);

                personSettingsLayout.addView(currentItemView, itemParams);
                bindItemView(currentItemView, 0, SECTION_ACCOUNT);
                dividerView = inflater.inflate(R.layout.list_divider, null);
                personSettingsLayout.addView(dividerView, dividerParams);
            }
            currentItemView = inflater.inflate(R.layout.app_settings_item, null);
            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 1, SECTION_ACCOUNT);

            dividerView = inflater.inflate(R.layout.list_divider, null);
            personSettingsLayout.addView(dividerView, dividerParams);

            currentItemView = inflater.inflate(R.layout.app_settings_item, null);
            personSettingsLayout.addView(currentItemView, personSettingsLayout.getChildCount(), itemParams);
            bindItemView(currentItemView, 2, SECTION_ACCOUNT);

        }
        logoutButton.setVisibility(View.VISIBLE);
        // Child 0 is account row 0 when the session key was empty and account row 1 otherwise, so
        // the name goes into whichever row comes first.
        TextView loginAccountText = (TextView) personSettingsLayout.getChildAt(0).findViewById(R.id.text_value);
        loginAccountText.setText(AdLayoutConfig.getInstance().getUserName());
    }


    /**
     * Decodes the app icon, saves it as a file through saveAppIcon, and passes its path together
     * with the title, description and link to Util.startShareActivity. If no file could be
     * written, nothing is shared.
     */
    private void shareApp() {

        String appTitle = getResources().getString(R.string.app_name);
        String appText = getResources().getString(R.string.app_share_description);
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        String savePath = saveAppIcon(image);
        if (savePath != null) {
            Util.startShareActivity(this, appTitle, appText, savePath, null, "http://share.example/app", 4, 0);
        }

    }


    @Override
    public void onLeftClick() {
        finish();

    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // compareAndSet tests and clears the flag in one step, so one touch allows exactly one
        // write.
        if (switchTouched.compareAndSet(true, false)) {
            // Turning push on also calls setPushOn(true) on a separate thread, and SDK failures
            // there are only logged. Turning it off changes only the local setting.
            AdLayoutConfig.getInstance().setPushEnabled(isChecked, true);
            if (isChecked) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            VideoGoNetSDK.getInstance().setPushOn(true);
                        } catch (VideoGoNetSDKException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }

    }

    /**
     * Maps the tapped row to an action through the title resource in its tag. Cases that break
     * start the chosen intent, and sharing launches its own activity and returns. The push row,
     * the account title and any unknown title return without starting anything.
     */
    @Override
    public void onClick(View v) {
        // Only rows built by bindItemView carry a SettingItem tag. The logout button has its own
        // listener, so it never reaches this cast.
        SettingItem item = (SettingItem) v.getTag();

        Intent intent = null;
        switch (item.titleResId) {
            case R.string.oblatix_account:
                if (Util.startLoginIfNeeded(this)) {
                    return;
                }
                return;
            case R.string.modify_oblatix_account_password:
                intent = new Intent(AppSettings.this, PswSecurityActivity.class);
                break;
            case R.string.binding_account:
                intent = new Intent(AppSettings.this, BindAccountActivity.class);
                break;
            case R.string.message_push:
                return;
            case R.string.about_oblatix_sports:
                intent = new Intent(AppSettings.this, AboutOblatixSports.class);
                break;
            case R.string.help_to_connect_camera:
                intent = new Intent(AppSettings.this, ConnectHelpHtmlActivity.class);
                // The guide page address is read from MediaCache.guideIndexUrl at click time.
                intent.setData(Uri.parse(MediaCache.guideIndexUrl));
                break;
            case R.string.service_agreement:
                intent = new Intent(AppSettings.this, RegisterDealActivity.class);
                break;
            case R.string.common_problems:
                intent = new Intent(AppSettings.this, HtmlActivity.class);
                intent.putExtra("need_auth_redir", false);
                intent.putExtra("title", getResources().getString(R.string.common_problems));
                intent.setData(Uri.parse("http://help.example/doc/help.html"));
                break;
            case R.string.share_to_friend:
                shareApp();
                return;
            case R.string.camera_firmware_upgrade:
                intent = new Intent(AppSettings.this, DeviceFirmWareCheckDownLoadActivity.class);
                break;

            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_settings);

        // populateSettings inflates every row with this inflater, so it has to be set first.
        inflater = LayoutInflater.from(this);

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.setting);
        topbar.setOnTopbarClickListener(this);


        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        populateSettings();

        // populateSettings does not touch the logout button, so it is hidden here for a logged-out
        // user.
        if (!Util.isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Only events of status 9 change the badge: progress 0 shows it, any other value hides it.
     * aboutItems[4] has a view only after populateSettings.
     */
    public void onEventMainThread(DownLoadFirmWareEvent event) {
    	if(event.status == 9)
        	aboutItems[4].upgradeBgLayout.setVisibility(event.progress == 0 ? View.VISIBLE : View.GONE);
    }

}
