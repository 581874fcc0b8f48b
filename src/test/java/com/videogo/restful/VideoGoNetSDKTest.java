/*
 * Runs the account flow of the SDK against a local API server that is started before each test and
 * stopped after it. The register helper asks for a verification code, confirms it with the code
 * the server reports for that phone, then registers. The first test logs out, logs back in through
 * LoginManager and reads the profile through VideoGoNetSDK, checking that UserInfoHolder follows
 * the session. The second test runs each refused call through assertRefused and compares the error
 * code it gets.
 */
package com.videogo.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.oblatix.sports.app.DomorApplication;
import com.videogo.login.LoginManager;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.bean.resp.RegisterRespInfo;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.user.UserInfoHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.api.ApiServer;

/**
 * The account jobs through the SDK against the cloud API stand-in: register with an SMS code, log
 * in, read the profile back; and the API's refusals.
 */
@RunWith(RobolectricTestRunner.class)
// the SDK reads its context and session through the app (DomorApplication and its MemoryProvider)
@Config(application = com.oblatix.sports.KeptApplication.class)
public class VideoGoNetSDKTest {

    /**
     * Both tests register this phone. That only works if each test's server starts with no
     * accounts, because a registered phone is refused a code with 101006.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void startServer() throws Exception {
        com.oblatix.sports.AppHost.startApi();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
        // The API address property is cleared together with stopping the server, so that nothing
        // later in this JVM reads the address of a stopped server.
        System.clearProperty("oblatix.api.url");
    }

    private RegisterRespInfo register(String phone, String password) {
        OneStepRegisterHttpCtrl ctrl = OneStepRegisterHttpCtrl.getInstance();
        ctrl.sendVerifyCode(phone);
        // The code can only be read from the server after sendVerifyCode has issued it, so the
        // order is send, verify, then register.
        ctrl.verifyCode(phone, ApiServer.smsCode(phone));
        return ctrl.register(phone, password, null, 0, "Rider");
    }

    @Test
    public void registersLogsInAndReadsTheProfileBack() {
        assertEquals(PHONE, register(PHONE, "secret1").getRegisterAccount());
        // Logging out here means the login below is the step that creates the session the
        // assertions check.
        VideoGoNetSDK.getInstance().logout();

        String userId = LoginManager.getInstance().login(PHONE, "secret1", null);

        assertNotNull(userId);
        UserInformation me = VideoGoNetSDK.getInstance().getUserInformation(null);
        assertEquals(userId, me.userId);
        assertEquals(PHONE, me.username);
        assertEquals("Rider", me.nickname);
        // the screens' profile holder follows the session
        assertEquals(userId, UserInfoHolder.getInstance().getUserInfo().userId);
        VideoGoNetSDK.getInstance().logout();
        assertNull(UserInfoHolder.getInstance().getUserInfo());
    }

    @Test
    public void refusesAWrongPasswordATakenPhoneAndABadCode() {
        register(PHONE, "secret1");
        VideoGoNetSDK.getInstance().logout();
        assertRefused(101014, () -> LoginManager.getInstance().login(PHONE, "secret2", null));
        // a registered phone gets no registration code
        assertRefused(101006, () -> OneStepRegisterHttpCtrl.getInstance().sendVerifyCode(PHONE));
        // Registering a phone that never had a code verified gets 101011, the same code as a wrong
        // code on the next line.
        assertRefused(101011, () -> OneStepRegisterHttpCtrl.getInstance().register("13800000002", "x", null, 0, ""));
        assertRefused(101011, () -> OneStepRegisterHttpCtrl.getInstance().verifyCode(PHONE, "bad"));
        // a profile read without a session
        assertRefused(106002, () -> VideoGoNetSDK.getInstance().getUserInformation(null));
    }

    /**
     * fail throws an AssertionError rather than a VideoGoNetSDKException, so a call that succeeds
     * passes straight through the catch and fails the test.
     */
    private static void assertRefused(int code, Runnable call) {
        try {
            call.run();
            fail("expected error " + code);
        } catch (VideoGoNetSDKException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
