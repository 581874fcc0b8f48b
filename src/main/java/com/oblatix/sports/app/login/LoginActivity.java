/*
 * Runs the sign-in screen: a user name and password form, plus buttons that authorise through
 * WeChat, Sina Weibo or QQ via ShareSDK. Both paths meet in login, which builds a LoginInfo, hands
 * it to the shared ActivityLoginProcessor and runs a LoginTask after cancelling any earlier one.
 * Third-party authorisation is guarded by authPending: authorizePlatform sets it, and at most one
 * of the listener callbacks or the loader's cancel handler clears it and acts. The processor's
 * callbacks finish the screen on success, move focus on field errors, and repeat authorisation
 * when a token expires.
 */
package com.oblatix.sports.app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.user.UserInfoHolder;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class LoginActivity extends RootActivity implements View.OnClickListener{

    private  ImageView userIcon;
    private  TextView forgetText;
    private  TextView registerText;
    private  TextView titleText;
    private  Button loginButton;
    private  View backButton;
    private  LoginTask loginTask;
    /**
     * Created once in onCreate with an empty LoginInfo; login swaps in the real LoginInfo before
     * each task.
     */
    private  LoginCallbackHandler loginProcessor;
    /**
     * Shared settings singleton assigned in bindViews. It supplies the saved account, remember
     * flag, app id, session key and register switch.
     */
    private  AdLayoutConfig userConfig;
    private  EditText usernameEdit;
    private  EditText passwordEdit;
    private  View qqButton;
    private  View weixinButton;
    private  View sinaButton;
    /**
     * Platform of the latest authorisation, kept so the loader's cancel handler can drop its
     * account and detach the listener.
     */
    private Platform sharePlatform;

    /**
     * Hold the last typed or restored credentials, shared by fillSavedAccount, submitLogin and the
     * forgot-password link.
     */
    private  String userName = null;
    private  String password = null;
    /**
     * Starts true, so the password is refilled unless the stored setting turns it off.
     */
    private  boolean rememberPassword = true;
    /**
     * True only while a third-party authorisation awaits its result. Every reader that acts on it
     * checks and clears it under a lock on the activity. A late callback after a cancel, or a
     * second callback for the same request, therefore returns without doing anything.
     */
    private volatile boolean authPending = false;

    /**
     * Receives ShareSDK results; all view work is posted with runOnUiThread before it touches the
     * screen.
     */
    private  PlatformActionListener authListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int actionIn, HashMap<String, Object> data) {

            synchronized (LoginActivity.this) {
                if(!authPending) {
                    return;
                } else {
                    authPending = false;
                }
            }
            // The platform's stored user id and token become the account and password for login.
            // The display name from toDisplayName, such as "WeChat", becomes the LoginInfo session
            // key. The nickname is stored in the shared config first.
            final String token = platform.getDb().getToken();
            platform.getDb().getExpiresIn();
            final String userId = platform.getDb().getUserId();
            String nickName = platform.getDb().get("nickname");
            AdLayoutConfig.getInstance().setNickName(nickName);
            final String platformName = platform.getName();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoaderProgressDialog.dismissLoader(LoginActivity.this);
                    login(userId, token, toDisplayName(platformName));
                }
            });

        }

        @Override
        public void onError(Platform platform, int actionIn, final Throwable throwable) {
            synchronized (LoginActivity.this) {
                if(!authPending) {
                    return;
                } else {
                    authPending = false;
                }
            }
            // The cached platform account is removed so the next attempt authorises afresh. The
            // exception's simple class name then selects the missing-WeChat, missing-QQ or generic
            // failure message.
            throwable.printStackTrace();
            platform.removeAccount();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoaderProgressDialog.dismissLoader(LoginActivity.this);
                    String throwableName = throwable.getClass().getSimpleName();

                    if ("WechatClientNotExistException".equals(throwableName)
                            || "WechatTimelineNotSupportedException".equals(
                                    throwableName)
                            || "WechatFavoriteNotSupportedException".equals(
                                    throwableName)) {
                        Utils.showToast(LoginActivity.this, getString(R.string.wechat_client_inavailable));
                    } else if ("QQClientNotExistException".equals(throwableName)) {
                        Utils.showToast(LoginActivity.this, getString(R.string.qq_client_inavailable));
                    } else {
                        Utils.showToast(LoginActivity.this, getString(R.string.bind_oAuth_account_fail));
                    }
                }
            });

        }

        @Override
        public void onCancel(Platform platform, int actionIn) {
            synchronized (LoginActivity.this) {
                if(!authPending) {
                    return;
                } else {
                    authPending = false;
                }
            }
            // After a platform-side cancel, the cached account is removed and the shared session
            // key is blanked, so no platform name is left behind.
            platform.removeAccount();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoaderProgressDialog.dismissLoader(LoginActivity.this);
                    AdLayoutConfig.getInstance().setSessionKey("");
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires. bindViews
        // needs the content view set, and ShareSDK initialised here is stopped in onDestroy.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_page);
        loginProcessor = new ActivityLoginProcessor(this, new LoginInfo());
        bindViews();
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        if(loginTask != null) {
            loginTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while restoring the saved account is printed and ignored, so the screen
        // still opens. An existing session then closes the screen at once.
        try {
            fillSavedAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Util.isLoggedIn()) {
            finish();
            return;
        } else {
            if (userConfig != null) {
                if (userConfig.isRememberPassword()
                        && TextUtils.isEmpty(userConfig.getSessionKey())) {
                    TextUtils.isEmpty(userConfig.getAppId());
                }
            }
        }
    }

    private  void fillSavedAccount() {
        if (userConfig != null) {
            // getSessionKey() is also fed to toSdkName in onTokenExpired, so a non-empty value names a
            // third-party platform. In that case the saved name and password are not restored.
            if (TextUtils.isEmpty(userConfig.getSessionKey())) {
                userName = userConfig.getUserName();
                password = userConfig.getPassword();
                rememberPassword = userConfig.isRememberPassword();
            } else {
                usernameEdit.setText("");
                passwordEdit.setText("");
                userName = "";
                password = "";
            }
        }
        
        UserInformation userInfo = UserInfoHolder.getInstance().getCurrentUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.avatar)) {
            ImageViewCacheMgr.loadImage(LoginActivity.this, userIcon, userInfo.avatar, R.drawable.default_user_image140);
        }

        // A null name leaves the field empty and skips moving the cursor.
        usernameEdit.setText(userName);
        if (userName != null) {
            usernameEdit.setSelection(userName.length());
        }
        if (password == null) {
            password = "";
        }
        // Without remember-password, the password field is cleared, and focus goes to it when a
        // name is present. With remember-password, the password is refilled only when there is no
        // third-party session key.
        if (!rememberPassword) {
            passwordEdit.setText("");
            if (!TextUtils.isEmpty(userName)) {
                focusPassword();
            }
        } else {
            if (TextUtils.isEmpty(userConfig.getSessionKey())) {
                passwordEdit.setText(password);
                passwordEdit.setSelection(password.length());
            }
        }
    }

    private  void removeAuthAccount(String platformName) {
        Platform platform = ShareSDK.getPlatform(this, platformName);
        if (platform != null) {
            platform.removeAccount();
            platform.getDb().removeAccount();
        }
    }

    /**
     * Takes either the typed name and password with msg empty, or a platform user id and token
     * with msg set to the platform's display name. msg is stored as the session key.
     */
    private  void login(String user, String pwd, String msg) {
        LoginInfo info = new LoginInfo();
        info.setAccount(user);
        info.setPassword(pwd);
        info.setSessionKey(msg);
        if (userConfig != null) {
            // For example, if the saved name is userA and userB signs in, the request goes without
            // an app id. Signing in again as userA keeps and sends the saved id.
            String lastUser = userConfig.getUserName();
            if(!TextUtils.isEmpty(lastUser) && !userConfig.getUserName().equals(user)) {
                userConfig.setAppId(null);//如果是换用户登录，则将上次用户的appId置空
            }
        }
        if (!TextUtils.isEmpty(userConfig.getAppId())) {
            info.setAppId(userConfig.getAppId());
        }
        // Only one login runs at a time: the previous task is cancelled before the processor
        // receives the new LoginInfo.
        if(loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        if(loginProcessor == null) {
            return;
        }
        loginProcessor.setLoginInfo(info);
        loginTask = new LoginTask(this, loginProcessor, info);
        loginTask.execute();
    }

    /**
     * isRenew is true when platformName is a display name taken from the saved session key, which
     * toSdkName converts. If ShareSDK returns no platform, the attempt ends without showing
     * anything.
     */
    private  void authorizePlatform(String platformName, boolean isRenew) {
        Platform platform = ShareSDK.getPlatform(LoginActivity.this, isRenew ? toSdkName(platformName) : platformName);
        if (platform == null) {
            return;
        }
        // Clearing the cached account first makes each attempt start from a fresh authorisation.
        platform.removeAccount();
        LoaderProgressDialog.showLoader(LoginActivity.this, null, true, false, null).setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The unlocked read skips the lock when nothing is pending, and the
                        // recheck under the lock decides whether the dialog or a listener callback
                        // won. When the dialog wins, the platform account is dropped and the
                        // listener is detached.
                        if (authPending) {
                            synchronized(LoginActivity.this) {
                                if (authPending) {
                                    authPending = false;
                                } else {
                                    return;
                                }
                            }

                            if (sharePlatform != null) {
                                sharePlatform.removeAccount();
                                sharePlatform.setPlatformActionListener(null);
                            }
                        }
                    }

                });
        // The flag is raised before showUser, so a callback arriving straight away finds the
        // request pending.
        synchronized(LoginActivity.this) {
            authPending = true;
        }
        this.sharePlatform = platform;
        platform.setPlatformActionListener(authListener);
        platform.showUser(null);
    }

    private  void authorizeThirdParty(String platformName) {
        authorizePlatform(platformName, false);
    }

    /**
     * Reverses toDisplayName for the three supported platforms; empty or unknown input gives null.
     */
    private  String toSdkName(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }
        if (displayName.equals("Weibo")) {
            return SinaWeibo.NAME;
        } else if (displayName.equals("WeChat")) {
            return Wechat.NAME;
        } else if (displayName.equals("QQ")) {
            return QQ.NAME;
        }
        return null;
    }

    /**
     * Maps ShareSDK platform names to the short labels used as session keys, so Wechat.NAME
     * becomes "WeChat"; anything else gives null.
     */
    private  String toDisplayName(String sdkName) {
        if (TextUtils.isEmpty(sdkName)) {
            return null;
        }
        if (sdkName.equals(SinaWeibo.NAME)) {
            return "Weibo";
        } else if (sdkName.equals(Wechat.NAME)) {
            return "WeChat";
        } else if (sdkName.equals(QQ.NAME)) {
            return "QQ";
        }
        return null;
    }

    /**
     * Both focus helpers move focus while keeping the cursor at its current position.
     */
    private  void focusUsername() {
        usernameEdit.requestFocus();
        usernameEdit.setSelection(usernameEdit.getSelectionEnd());
    }

    private  void focusPassword() {
        passwordEdit.requestFocus();
        passwordEdit.setSelection(passwordEdit.getSelectionEnd());
    }

    private  void bindViews() {
        titleText = (TextView) findViewById(R.id.loginTitle);
        titleText.setText(R.string.login_title);
        backButton = (View) findViewById(R.id.backBtn);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerText = (TextView) findViewById(R.id.register_text);
        forgetText = (TextView) findViewById(R.id.forget_text);
        usernameEdit = (EditText)findViewById(R.id.username_et);
        passwordEdit = (EditText)findViewById(R.id.password_et);
        sinaButton = findViewById(R.id.login_sina);
        weixinButton = findViewById(R.id.login_weixin);
        qqButton = findViewById(R.id.login_qq);
        userIcon = (ImageView) findViewById(R.id.userIcon);
        
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        
        // fillSavedAccount in onResume depends on the config being assigned here.
        userConfig = AdLayoutConfig.getInstance();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.backBtn:
            onBackPressed();
            break;
        case R.id.login_btn:
            submitLogin();
            break;
        case R.id.register_text:
            // When isRegisterDisabled() is true, the register link does nothing.
            if (userConfig.isRegisterDisabled()) {
                return;
            }
            Intent intent = new Intent(LoginActivity.this, RegisterPhoneStep.class);
            startActivity(intent);
            break;
        case R.id.forget_text:
            // The trimmed name, possibly empty, is passed to the retrieval screen under the
            // "userName" extra.
            userName = usernameEdit.getText().toString().trim();
            Bundle b = new Bundle();
            b.putString("userName", userName);
            Intent forgetIntent = new Intent(LoginActivity.this, RetrieveAccountStep.class);
            forgetIntent.putExtras(b);
            startActivity(forgetIntent);
            break;
        case R.id.login_weixin:
            // The third-party buttons pass ShareSDK platform names directly, so authorizePlatform
            // runs with isRenew false.
            authorizeThirdParty(Wechat.NAME);
            break;
        case R.id.login_sina:
            authorizeThirdParty(SinaWeibo.NAME);
            break;
        case R.id.login_qq:
            authorizeThirdParty(QQ.NAME);
            break;
        default:
            break;
        }
        
    }
    
    private void submitLogin() {
        // The name is trimmed but the password is taken as typed, so spaces in it count. An empty
        // field stops submission with a toast and focus on that field. With no connection, nothing
        // is sent.
        userName = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast(LoginActivity.this,
                    R.string.login_user_name_is_null);
            focusUsername();
            return;
        }
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(LoginActivity.this,
                    R.string.login_password_is_null);
            focusPassword();
            return;
        }
        if (ConnectionDetector.isConnected(LoginActivity.this)) {
            login(userName, password, "");
        } else {
            Utils.showToast(this, R.string.login_fail_network_exception);
        }
    }
    
    /**
     * Adapts the shared login callbacks to this screen. After the base handling it focuses the
     * offending field, and after success it finishes or moves on.
     */
    class ActivityLoginProcessor extends LoginCallbackHandler {
        
        public ActivityLoginProcessor(Context context, LoginInfo loginInfo) {
            super(context, loginInfo);
        }
        
        @Override
        public void onLoginSucceeded(boolean isAuthorized) {
        	// An authorised result opens RegisterSettingInfo first; the login screen finishes in
        	// both cases.
        	if (isAuthorized) {
                Intent intent = new Intent(LoginActivity.this, RegisterSettingInfo.class);
                LoginActivity.this.startActivity(intent);
            } 
            LoginActivity.this.finish();
        }
        
        /**
         * 登录失败的时候会调用该回调，但是当用户名异常的时候，进行单独处理
         */
        @Override
        public void onUserNameError() {
            super.onUserNameError();
            focusUsername();
        }
        
        /**
         * 登录失败的时候会调用该回调，但是当密码异常的时候，进行单独处理
         */
        @Override
        public void onPasswordError() {
            super.onPasswordError();
            focusPassword();
        }
        
        @Override
        public void onUserFrozen() {
            // After the base handler reports the frozen account, focus returns to the name field.
            super.onUserFrozen();
            focusUsername();
        }
        
        @Override
        public void onTokenExpired() {
            super.onTokenExpired();
            // The saved session key is a display name such as "QQ". It is converted to the SDK
            // name to drop the stale account, then passed unchanged with isRenew true, so
            // authorizePlatform converts it again before authorising.
            removeAuthAccount(toSdkName(AdLayoutConfig.getInstance()
                    .getSessionKey()));
            
            authorizePlatform(
                    AdLayoutConfig.getInstance().getSessionKey(), true);
        }
    }
}
