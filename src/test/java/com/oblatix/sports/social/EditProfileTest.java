package com.oblatix.sports.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile editor opened as the my page opens it (with the user's information), against the
 * cloud API stand-in: a one-letter nickname is refused, a new one is saved to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();

    @Before
    public void account() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13955500001", "Annika");
        LoginManager.getInstance().login("13955500001", "123456", null);
    }

    @After
    public void logOut() {
        sdk.setSessionId("");
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewNicknameIsSavedButNotAOneLetterOne() throws Exception {
        Activity main = AppHost.startApp();
        Activity edit = AppHost.open(new Intent(main, EditUserInfoActivity.class)
                .putExtra("valuse", (Parcelable) sdk.getUserInformation("")));
        EditText nickname = firstEdit(edit.findViewById(R.id.layout_setting));
        assertEquals("Annika", nickname.getText().toString());
        nickname.setText("A");
        edit.findViewById(R.id.text_select).performClick();
        assertEquals(edit.getString(R.string.too_low_nickname), ShadowToast.getTextOfLatestToast());
        nickname.setText("Annika Two");
        edit.findViewById(R.id.text_select).performClick();
        AppHost.runUntil(() -> "Annika Two".equals(sdk.getUserInformation("").nickname), 5000);
    }
}
