/*
 * Drives the home screen's bottom bar from the app's start against a local cloud API. Each test
 * starts the API, adds users (phone, nickname, then video titles, as the later assertions show)
 * and sets main before any tap. tap clicks a bar cell and returns the visible tab fragment, page
 * finds a child page inside it, and items and data read the adapter wrapped under a grid's or
 * list's headers. The tests cover each tab's content, log-in and log-out on the my page with the
 * home screen paused and resumed, reloading the shown tab without duplicates, and a failed list
 * load that loads on a retry tap.
 */
package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.social.data.adapter.BaseListAdapter;
import com.videogo.restful.bean.resp.UserInformation;
import com.oblatix.sports.social.HomeMyFragment;
import com.oblatix.sports.social.HomeOblatixAttentionFragment;
import com.oblatix.sports.social.HomeOblatixFragment;
import com.oblatix.sports.social.HomeOblatixSelectedFragment;
import com.oblatix.sports.social.HomeOblatixSquareFragment;
import com.oblatix.sports.social.HomeRNMallFragment;
import com.oblatix.sports.social.HomeTalentShowFragment;
import com.oblatix.sports.workshop.WorkshopFragment;

/** The home screen's bottom tabs, from the app's start, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Read by tap, so each test must assign it before its first tap; JUnit makes a new instance
     * for each test.
     */
    private FragmentActivity main;

    /** Taps a bottom tab and returns the fragment it shows, once its view is there. */
    private Fragment tap(int tab) {
        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        // Clicks the bar's child view at the tab's position, passing 0 as the item id.
        bar.performItemClick(bar.getChildAt(tab), tab, 0);
        // Lets the fragment transaction and the new view's creation run before the search below.
        AppHost.run(500);
        // Takes the first fragment in the manager's list that is neither hidden nor without a
        // view; the list's order decides if several qualify.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no tab fragment shown");
    }

    private static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        // Looks only at the tab fragment's direct children and returns the first instance of the
        // type.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The number of items (headers aside) in a page's grid. */
    private static int items(Fragment page) {
        AdapterView<?> grid = (AdapterView<?>) page.getView().findViewById(R.id.gridview);
        // With no adapter yet the count is 0, so runUntil can poll before the page has loaded; the
        // wrapped adapter's count leaves header views out.
        return grid.getAdapter() == null ? 0 : ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The items of a page's list (its adapter's data, headers aside). */
    private static java.util.List<?> data(Fragment page, int listId) {
        AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(listId);
        // Unwraps the header wrapper and casts to BaseListAdapter to reach the list the page
        // loaded, not the views it shows.
        return ((BaseListAdapter<?>) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    @Test
    public void eachTabShowsItsFragmentAndList() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000001", "Rider", "Downhill", "Jump");
        AppHost.addUser("13800000002", "Surfer", "Wave");
        main = (FragmentActivity) AppHost.startApp();

        assertTrue(tap(0) instanceof WorkshopFragment);
        assertTrue(tap(1) instanceof HomeRNMallFragment);

        // The Oblatix tab opens on its selected page: the public videos, newest rules aside.
        final Fragment oblatix = tap(2);
        assertTrue(oblatix instanceof HomeOblatixFragment);
        final HomeOblatixSelectedFragment selected = page(oblatix, HomeOblatixSelectedFragment.class);
        // At least three, not exactly three, and containsAll below, so videos beyond the ones
        // added here do not fail the test.
        AppHost.runUntil(() -> items(selected) >= 3, 10000);
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (Object v : data(selected, R.id.gridview)) {
            titles.add(((OnlineVideoInfo) v).title);
        }
        assertTrue(titles.containsAll(java.util.Arrays.asList("Downhill", "Jump", "Wave")));

        // Its square page lists the video categories.
        AppHost.clickText(oblatix.getView().findViewById(R.id.tabs), "Square");
        // The square page is looked up only after the "Square" tab label is clicked.
        final HomeOblatixSquareFragment square = page(oblatix, HomeOblatixSquareFragment.class);
        AppHost.runUntil(() -> items(square) > 0, 10000);
        assertTrue(AppHost.texts(square.getView()).contains("Cycling"));
        // Its attention page, logged out, asks to log in.
        AppHost.clickText(oblatix.getView().findViewById(R.id.tabs), "Attention");
        AppHost.run(500);
        assertTrue(page(oblatix, HomeOblatixAttentionFragment.class).getView().findViewById(R.id.btn_login).isShown());

        Fragment talents = tap(3);
        assertTrue(talents instanceof HomeTalentShowFragment);
        // The two users added above must both appear; their nicknames are compared, so ordering
        // does not matter.
        AppHost.runUntil(() -> data(talents, R.id.listview).size() >= 2, 10000);
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object u : data(talents, R.id.listview)) {
            names.add(((UserInformation) u).nickname);
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("Rider", "Surfer")));

        // Logged out, the my tab shows its login button and opens the login screen.
        Fragment my = tap(4);
        assertTrue(my instanceof HomeMyFragment);
        assertTrue(my.getView().findViewById(R.id.btn_login).isShown());
        // The intent comes from the tap on the my tab itself, since the page's login button is
        // never clicked in this test.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Log-in from the my page and log-out from its settings, the home screen paused while another screen covers it. */
    @Test
    public void myPageShowsTheProfileAfterLogInAndTheLoginButtonAfterLogOut() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000005", "Diver");
        // The splash and main screens are built here rather than through startApp so the test
        // keeps MainActivity's controller and can pause and resume it as covering screens come and
        // go.
        Activity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                AppHost.nextIntent(splash, 10000)).setup();
        main = home.get();

        // Me opens the log-in screen; back, Me tapped again, then the page's own login button.
        final Fragment my = tap(4);
        // Paused before the covering screen opens, as on a device when another activity comes on
        // top.
        home.pause();
        // The log-in screen is left with back, without logging in.
        AppHost.next(main, 5000).onBackPressed();
        home.resume();
        tap(4);
        // Uses the fragment found by the first tap, so this relies on tab 4 showing the same
        // fragment instance again.
        my.getView().findViewById(R.id.btn_login).performClick();
        home.pause();
        Activity login = AppHost.next(main, 5000);
        ((EditText) login.findViewById(R.id.username_et)).setText("13800000005");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.runUntil(login::isFinishing, 5000);
        home.resume();
        // The nickname appears only after the resume, so this polls for a shown view carrying the
        // text "Diver".
        AppHost.runUntil(() -> {
            View nickname = AppHost.withText(my.getView(), "Diver");
            return nickname != null && nickname.isShown();
        }, 10000);

        my.getView().findViewById(R.id.btn_setting).performClick();
        home.pause();
        Activity settings = AppHost.next(main, 5000);
        settings.findViewById(R.id.btn_logout).performClick();
        // The log-out asks for confirmation; the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // Waits for the log-out to finish before going back, so the resumed page sees the
        // logged-out state.
        AppHost.runUntil(() -> !com.oblatix.sports.common.Util.isLoggedIn(), 5000);
        settings.onBackPressed();
        home.resume();
        AppHost.run(500);
        assertTrue(my.getView().findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void tappingTheShownTabReloadsItsPageWithoutRepeats() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000003", "Skier", "Slope", "Powder");
        main = (FragmentActivity) AppHost.startApp();

        final Fragment oblatix = tap(2);
        final HomeOblatixSelectedFragment selected = page(oblatix, HomeOblatixSelectedFragment.class);
        AppHost.runUntil(() -> items(selected) > 0, 10000);
        // The count after the first load; after a second tap on the shown tab and three seconds of
        // work, an equal count means the reload replaced the items instead of appending them.
        int shown = items(selected);
        tap(2);
        AppHost.run(3000);
        assertEquals(shown, items(selected));

        // Five categories: the first is the header, the live entry is added after the rest.
        AppHost.clickText(oblatix.getView().findViewById(R.id.tabs), "Square");
        final HomeOblatixSquareFragment square = page(oblatix, HomeOblatixSquareFragment.class);
        AppHost.runUntil(() -> items(square) > 0, 10000);
        // Checked before and after the reload tap, so duplicate categories would raise the count
        // above 5.
        assertEquals(5, items(square));
        tap(2);
        AppHost.run(3000);
        assertEquals(5, items(square));
    }

    @Test
    public void aListThatFailedToLoadLoadsOnTapOnceTheApiAnswers() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000004", "Climber", "Wall");
        // Set before the app starts so its first requests fail and the talent list shows the retry
        // prompt.
        System.setProperty("oblatix.api.url", "http://127.0.0.1:1"); // nothing listens there
        main = (FragmentActivity) AppHost.startApp();
        // the device's task list has the home screen on top (errors are shown only on the top screen)
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));

        final Fragment talents = tap(3);
        final String retry = main.getString(R.string.core_tap_to_retry);
        // Waits for the failure to show as the retry prompt's text.
        AppHost.runUntil(() -> AppHost.texts(talents.getView()).contains(retry), 10000);

        // The API is started again before the retry, so the request the retry tap sends can
        // succeed.
        AppHost.startApi();
        AppHost.clickText(talents.getView(), retry);
        AppHost.runUntil(() -> !data(talents, R.id.listview).isEmpty(), 10000);
        // Once the list has data, the retry prompt must be gone from the page.
        assertTrue(!AppHost.texts(talents.getView()).contains(retry));
    }
}
