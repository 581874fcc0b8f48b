package com.oblatix.sports.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.settings.AppSettings;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.api.ApiServer;

/**
 * The account screens from the app's start, against the cloud API stand-in: a logged-out app's
 * link to the log-in screen, and from it a phone registers, retrieves a password and logs in; the
 * settings log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void startApi() throws Exception {
        AppHost.startApi();
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    /** The app's own link to the log-in screen (Util.startLoginIfNeeded), from its main screen. */
    private static Activity loginScreenFromTheStart() {
        MainActivity main = (MainActivity) AppHost.startApp();
        Util.startLoginIfNeeded(main);
        Activity login = AppHost.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The phone and code steps shared by registering and retrieving; returns the next screen. */
    private static Activity passCodeSteps(Activity step, String phone) throws Exception {
        type(step, R.id.verify_phone_edit, phone);
        step.findViewById(R.id.verifyBtn).performClick();
        AppHost.runUntil(() -> ApiServer.smsCode(phone) != null, 5000);
        type(step, R.id.verify_code_et, ApiServer.smsCode(phone));
        step.findViewById(R.id.retrieve_verify_next_btn).performClick();
        return AppHost.next(step, 5000);
    }

    @Test
    public void registerByPhoneLogOutAndLogIn() throws Exception {
        Activity login = loginScreenFromTheStart();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Login user name is null", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.register_text).performClick();
        Activity password = passCodeSteps(AppHost.next(login, 5000), "13911112222");
        type(password, R.id.passwd_et, "abc123");
        password.findViewById(R.id.register_complete_btn).performClick();
        assertTrue(AppHost.next(password, 5000) instanceof RegisterSettingInfo);
        assertTrue(Util.isLoggedIn());

        Activity settings = AppHost.open(new Intent(login, AppSettings.class));
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.runUntil(() -> !Util.isLoggedIn(), 5000);

        login = AppHost.open(new Intent(settings, LoginActivity.class));
        type(login, R.id.username_et, "13911112222");
        type(login, R.id.password_et, "wrong9");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.runUntil(() -> "Login password error".equals(ShadowToast.getTextOfLatestToast()), 5000);
        type(login, R.id.password_et, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        final Activity screen = login;
        AppHost.runUntil(screen::isFinishing, 5000);
        assertTrue(Util.isLoggedIn());
    }

    @Test
    public void retrievedPasswordReplacesTheOldOne() throws Exception {
        String phone = "13933334444";
        Activity login = loginScreenFromTheStart();
        login.findViewById(R.id.register_text).performClick();
        Activity password = passCodeSteps(AppHost.next(login, 5000), phone);
        type(password, R.id.passwd_et, "abc123");
        password.findViewById(R.id.register_complete_btn).performClick();
        AppHost.next(password, 5000);
        VideoGoNetSDK.getInstance().setSessionId("");

        login = AppHost.open(new Intent(login, LoginActivity.class));
        login.findViewById(R.id.forget_text).performClick();
        Activity newPassword = passCodeSteps(AppHost.next(login, 5000), phone);
        assertTrue(newPassword instanceof RetrieveSetPasswd);
        type(newPassword, R.id.passwd_et, "xyz789");
        newPassword.findViewById(R.id.retrieve_complete_btn).performClick();
        assertTrue(AppHost.next(newPassword, 5000) instanceof LoginActivity);

        VideoGoNetSDKException refused = null;
        try {
            LoginManager.getInstance().login(phone, "abc123", null);
        } catch (VideoGoNetSDKException e) {
            refused = e;
        }
        assertEquals(101014, refused.getErrorCode());
        assertTrue(LoginManager.getInstance().login(phone, "xyz789", null) != null);
    }
}
