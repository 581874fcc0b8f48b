package com.oblatix.sports.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile editor opened as the my page opens it (with the user's information), against the
 * cloud API stand-in: a one-letter nickname is refused, a new one is saved to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
    /** The stand-in keeps its accounts between tests, so each test has its own. */
    private final String phone = String.format("1395550%04d", (System.nanoTime() / 1000) % 10000);

    @Before
    public void account() throws Exception {
        AppHost.startApi();
        AppHost.addUser(phone, "Annika");
        LoginManager.getInstance().login(phone, "123456", null);
    }

    @After
    public void logOut() {
        sdk.setSessionId("");
        // The app's loader dialog is a static one: a loader still up when a test ends would be
        // dismissed by the next test, on a main looper Robolectric has reset.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void aNewNicknameIsSavedButNotAOneLetterOne() throws Exception {
        Activity main = AppHost.startApp();
        Activity edit = AppHost.open(new Intent(main, EditUserInfoActivity.class)
                .putExtra("valuse", (Parcelable) sdk.getUserInformation("")));
        EditText nickname = AppHost.first(edit.findViewById(R.id.layout_setting), EditText.class);
        assertEquals("Annika", nickname.getText().toString());
        nickname.setText("A");
        edit.findViewById(R.id.text_select).performClick();
        assertEquals(edit.getString(R.string.too_low_nickname), ShadowToast.getTextOfLatestToast());
        nickname.setText("Annika Two");
        edit.findViewById(R.id.text_select).performClick();
        AppHost.runUntil(() -> "Annika Two".equals(sdk.getUserInformation("").nickname), 5000);
    }

    /** The my tab, tapped in the home screen's bottom bar; its page once it shows the user's nickname. */
    private static View myPage(Activity main, String nickname) throws Exception {
        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        bar.performItemClick(bar.getChildAt(4), 4, 0);
        AppHost.run(500);
        AppHost.runUntil(() -> main.findViewById(R.id.text_nickname) != null
                && nickname.contentEquals(((android.widget.TextView) main.findViewById(R.id.text_nickname)).getText()), 10000);
        return main.getWindow().getDecorView();
    }

    /** Taps a picker dialog's save button (its top bar's right text). */
    private static void pick(android.app.Dialog dialog) {
        dialog.findViewById(R.id.text_select).performClick();
    }

    @Test
    public void ageLocationAndInterestsAreSavedAndShownOnTheMyPage() throws Exception {
        Activity main = AppHost.startApp();
        myPage(main, "Annika");
        main.findViewById(R.id.btn_follow).performClick(); // the my page's edit button
        Activity edit = AppHost.next(main, 5000);
        View rows = edit.findViewById(R.id.layout_setting);

        AppHost.clickText(rows, edit.getString(R.string.account_interest));
        GridView interests = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        AppHost.run(100);
        interests.performItemClick(interests.getChildAt(0), 0, 1);
        interests.performItemClick(interests.getChildAt(2), 2, 3);
        pick(ShadowDialog.getLatestDialog());

        AppHost.clickText(rows, edit.getString(R.string.account_age));
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        birthday.add(java.util.Calendar.YEAR, -30);
        birthday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(
                birthday.get(java.util.Calendar.YEAR), birthday.get(java.util.Calendar.MONTH),
                birthday.get(java.util.Calendar.DAY_OF_MONTH));
        pick(ShadowDialog.getLatestDialog());

        AppHost.clickText(rows, edit.getString(R.string.account_location));
        ((kankan.wheel.widget.WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_province)).setCurrentItem(19);
        ((kankan.wheel.widget.WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_city)).setCurrentItem(1);
        pick(ShadowDialog.getLatestDialog());
        String shown = AppHost.texts(rows);
        org.junit.Assert.assertTrue(shown, shown.contains("Cycling,Skiing\n") && shown.contains("30\n")
                && shown.contains("Guangdong Shenzhen\n"));

        edit.findViewById(R.id.text_select).performClick();
        AppHost.runUntil(edit::isFinishing, 5000); // saved, and the profile it holds is the saved one
        assertEquals("Guangdong##~~##Shenzhen", sdk.getUserInformation("").location);
        assertEquals("Cycling##~~##Skiing", sdk.getUserInformation("").interest);
        assertEquals(30, com.oblatix.sports.common.Util.yearsSince(sdk.getUserInformation("").birthday));

        // back on the home screen, the my page shows them
        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        bar.performItemClick(bar.getChildAt(0), 0, 0);
        AppHost.run(200);
        View page = myPage(main, "Annika");
        AppHost.runUntil(() -> AppHost.texts(page).contains("Cycling,Skiing\n") && AppHost.texts(page).contains("30\n")
                && AppHost.texts(page).contains("Guangdong Shenzhen\n"), 5000);
    }

    /**
     * Plays the gallery and the crop screen (other apps) for a screen that asked for a picture:
     * the gallery hands back a photo file, the crop writes it to the output the screen names.
     */
    private static void pickAndCrop(Activity screen, java.io.File photo) throws Exception {
        Intent gallery = AppHost.nextIntent(screen, 2000);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        org.robolectric.Shadows.shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent crop = AppHost.nextIntent(screen, 2000);
        assertEquals(android.net.Uri.fromFile(photo), crop.getData());
        java.io.File out = new java.io.File(((android.net.Uri) crop.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        org.robolectric.Shadows.shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void avatarAndBackgroundPickedFromAFileAreSavedToTheStandIn() throws Exception {
        // the device's storage is there
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File photo = com.oblatix.sports.TestMedia.photo(new java.io.File(
                org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg"));
        Activity main = AppHost.startApp();
        View page = myPage(main, "Annika");

        main.findViewById(R.id.image_person_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_gallery).performClick();
        pickAndCrop(main, photo);
        AppHost.runUntil(() -> !sdk.getUserInformation("").backgroundImage.isEmpty(), 5000);
        AppHost.runUntil(() -> main.findViewById(R.id.bgHint).getVisibility() == View.GONE
                && ((android.widget.ImageView) main.findViewById(R.id.image_person_bg)).getDrawable() != null, 5000);

        main.findViewById(R.id.btn_follow).performClick(); // the my page's edit button
        Activity edit = AppHost.next(main, 5000);
        AppHost.clickText(edit.findViewById(R.id.layout_setting), edit.getString(R.string.account_avatar));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_gallery).performClick();
        ShadowToast.reset();
        pickAndCrop(edit, photo);
        AppHost.runUntil(() -> edit.getString(R.string.account_head_upload_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(sdk.getUserInformation("").avatar.isEmpty());
        edit.findViewById(R.id.text_select).performClick(); // saved
        myPage(main, "Annika");
        // the my page shows the 64 x 48 photo fetched from the stand-in (not its placeholder)
        AppHost.runUntil(() -> ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) main
                .findViewById(R.id.image_user_img)).getDrawable()).getBitmap().getWidth() == 64, 5000);
    }
}
