/*
 * Exercises the account screens end to end against ApiServer: registering a phone through the code
 * steps, following the suggested people, logging out and back in, retrieving a forgotten password,
 * and changing the password from the settings. Every test begins logged out, because the @Before
 * hook clears the SDK session id and the static loader dialog. Verification codes are read back
 * from ApiServer.smsCode once the send has reached it. The retrieve and modify tests end with
 * passwordChanged, which logs in directly through LoginManager, so the change is checked at the
 * API and not only on screen.
 */
package com.oblatix.sports.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.settings.AppSettings;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;

import org.junit.After;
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
 * settings log out and modify the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void startApi() throws Exception {
        AppHost.startApi();
        // Clears any session left by another test class, so each test starts logged out.
        VideoGoNetSDK.getInstance().setSessionId("");
        // the loader dialog is a static of the app; one left by an earlier test belongs to a gone window
        java.lang.reflect.Field loader = com.oblatix.sports.widget.LoaderProgressDialog.class.getDeclaredField("instance");
        loader.setAccessible(true);
        // A static field is set with a null receiver. setAccessible lets the test write a field
        // that is not normally reachable from outside the class.
        loader.set(null, null);
    }

    /** The app's own link to the log-in screen (Util.startLoginIfNeeded), from its main screen. */
    private static Activity loginScreenFromTheStart() {
        MainActivity main = (MainActivity) AppHost.startApp();
        // The main screen is fresh and logged out, so this call should open LoginActivity. The
        // assert below fails otherwise.
        Util.startLoginIfNeeded(main);
        Activity login = AppHost.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Sets the text directly without any key events. Only listeners on text changes see the input.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The phone and code steps shared by registering and retrieving; returns the next screen. */
    private static Activity passCodeSteps(Activity step, String phone) throws Exception {
        type(step, R.id.verify_phone_edit, phone);
        step.findViewById(R.id.verifyBtn).performClick();
        // The code is sent asynchronously. Waiting until ApiServer has recorded it keeps the next
        // line from reading null.
        AppHost.runUntil(() -> ApiServer.smsCode(phone) != null, 5000);
        type(step, R.id.verify_code_et, ApiServer.smsCode(phone));
        // Registering and retrieving use the same view ids for these steps, which lets one helper
        // serve both.
        step.findViewById(R.id.retrieve_verify_next_btn).performClick();
        return AppHost.next(step, 5000);
    }

    /** Leaves the stand-in running for the tests after, with the app logged out. */
    @After
    public void logOut() {
        // @After runs even when a test fails, so a failed log-in does not leave the next test
        // logged in.
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    @Test
    public void registerByPhoneLogOutAndLogIn() throws Exception {
        AppHost.addUser("13811115555", "Ann"); // someone the last step offers to follow
        Activity login = loginScreenFromTheStart();
        login.findViewById(R.id.login_btn).performClick();
        // Tapping log in with empty fields is refused with the user name toast.
        assertEquals("Enter your user name", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.register_text).performClick();
        Activity password = passCodeSteps(AppHost.next(login, 5000), "13911112222");
        type(password, R.id.passwd_et, "abc123");
        password.findViewById(R.id.register_complete_btn).performClick();
        Activity info = AppHost.next(password, 5000);
        assertTrue(info instanceof RegisterSettingInfo);
        // Completing the password step already logs the new account in, before any profile is
        // filled.
        assertTrue(Util.isLoggedIn());

        // the profile steps (a nickname saved, the details skipped), then the last step follows
        // the people it lists, each ticked, and hands back to the log-in screen
        AppHost.first(info.findViewById(R.id.layout_setting), EditText.class).setText("Rider");
        info.findViewById(R.id.text_select).performClick();
        Activity details = AppHost.next(info, 5000);
        // text_back on the details screen skips the details and still moves on to the follow list.
        details.findViewById(R.id.text_back).performClick();
        Activity focus = AppHost.next(details, 5000);
        ListView people = focus.findViewById(R.id.focusList);
        // Waits until every listed person has a child view, so the whole list is laid out before
        // the follow step runs.
        AppHost.runUntil(() -> people.getCount() > 0 && people.getChildCount() == people.getCount(), 5000);
        focus.findViewById(R.id.text_select).performClick();
        Intent done = AppHost.nextIntent(focus, 5000);
        // The latest toast is the assertion message, so a missing intent reports what the screen
        // said.
        assertNotNull(ShadowToast.getTextOfLatestToast(), done);
        assertEquals(LoginActivity.class.getName(), done.getComponent().getClassName());
        // The follow count read from the API must equal the number of people listed, meaning every
        // listed person was followed.
        assertEquals(people.getCount(), VideoGoNetSDK.getInstance().getUserInformation(null).countFollow);

        Activity settings = AppHost.open(new Intent(login, AppSettings.class));
        settings.findViewById(R.id.btn_logout).performClick();
        // right_btn confirms the log-out dialog. The log-out then finishes asynchronously, hence
        // the wait below.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.runUntil(() -> !Util.isLoggedIn(), 5000);

        login = AppHost.open(new Intent(settings, LoginActivity.class));
        type(login, R.id.username_et, "13911112222");
        type(login, R.id.password_et, "wrong9");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password gives a toast and leaves the screen open, so the same screen retries
        // below.
        AppHost.runUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 5000);
        type(login, R.id.password_et, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        final Activity screen = login;
        // A successful log-in finishes the screen. The method reference needs a final copy because
        // login is reassigned.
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
        // This registration only creates the account. The session is cleared next so the forget
        // link starts logged out.
        AppHost.next(password, 5000);
        VideoGoNetSDK.getInstance().setSessionId("");

        login = AppHost.open(new Intent(login, LoginActivity.class));
        login.findViewById(R.id.forget_text).performClick();
        Activity newPassword = passCodeSteps(AppHost.next(login, 5000), phone);
        // From the forget link, the code steps lead to RetrieveSetPasswd instead of the register
        // password screen.
        assertTrue(newPassword instanceof RetrieveSetPasswd);
        type(newPassword, R.id.passwd_et, "xyz789");
        newPassword.findViewById(R.id.retrieve_complete_btn).performClick();
        assertTrue(AppHost.next(newPassword, 5000) instanceof LoginActivity);

        passwordChanged(phone, "abc123", "xyz789");
    }

    @Test
    public void modifyPasswordFromTheSettings() throws Exception {
        String phone = "13977778888";
        // Registers the account through the SDK controller directly, skipping the screens. The
        // verify call uses the code ApiServer recorded for the send.
        com.videogo.register.onestep.OneStepRegisterHttpCtrl ctrl = com.videogo.register.onestep.OneStepRegisterHttpCtrl.getInstance();
        ctrl.sendVerifyCode(phone);
        ctrl.verifyCode(phone, ApiServer.smsCode(phone));
        ctrl.register(phone, "abc123", null, 0, "seven");
        Activity main = AppHost.startApp();
        Activity settings = AppHost.open(new Intent(main, AppSettings.class));
        android.view.ViewGroup rows = (android.view.ViewGroup) settings.findViewById(R.id.person_settings_layout);
        // The password row is found by its key text, and every row whose key matches is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView key = (TextView) rows.getChildAt(i).findViewById(R.id.text_key);
            if (key != null && settings.getString(R.string.modify_oblatix_account_password).contentEquals(key.getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        Activity password = AppHost.next(settings, 5000);
        assertTrue(password instanceof com.oblatix.sports.social.settings.PswSecurityActivity);
        type(password, R.id.old_pwd_edit, "abc123");
        type(password, R.id.new_pwd_edit, "111111");
        type(password, R.id.input_again_edit, "111111");
        password.findViewById(R.id.text_select).performClick();
        // 111111 is the same in both fields, so this toast comes from the repeated-character rule
        // alone.
        assertEquals("The password can't be one character repeated", ShadowToast.getTextOfLatestToast());
        type(password, R.id.new_pwd_edit, "qwe456");
        type(password, R.id.input_again_edit, "qwe457");
        password.findViewById(R.id.text_select).performClick();
        String differ = password.getString(R.string.password_no_equals);
        // Entries that differ are reported, and the screen stays open for another try.
        AppHost.runUntil(() -> differ.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(password.isFinishing());
        type(password, R.id.input_again_edit, "qwe456");
        password.findViewById(R.id.text_select).performClick();
        // Matching entries are accepted, and the screen finishes once the change goes through.
        AppHost.runUntil(password::isFinishing, 5000);

        // Clearing the session lets passwordChanged log in afresh.
        VideoGoNetSDK.getInstance().setSessionId("");
        passwordChanged(phone, "abc123", "qwe456");
    }

    /** The old password is refused (wrong password) and the new one logs in. */
    private static void passwordChanged(String phone, String old, String now) throws Exception {
        VideoGoNetSDKException refused = null;
        try {
            // login throws when the API refuses the log-in. The exception is kept so its error
            // code can be checked.
            LoginManager.getInstance().login(phone, old, null);
        } catch (VideoGoNetSDKException e) {
            refused = e;
        }
        // 101014 is the error code this test expects for the refused old password.
        assertEquals(101014, refused.getErrorCode());
        // A non-null result from login with the new password means the API accepted it.
        assertTrue(LoginManager.getInstance().login(phone, now, null) != null);
    }
}
