package com.oblatix.sports.app;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.widget.RoundProgressBar;

/**
 * The app's start, as its host runs it: the stand-in cloud API on this machine (seeded through
 * its own calls with two users and their videos), the launcher activity from the manifest with
 * its handlers run until it hands on, each screen it opens followed and printed (its visible
 * texts and views), then each bottom tab of the home screen tapped and printed once its list is
 * there. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13900000001", "Rider", "Downhill", "Jump");
        AppHost.addUser("13900000002", "Surfer", "Wave");
        Activity screen = AppHost.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), LoadingPageActivity.class));
        while (!(screen instanceof MainActivity)) {
            AppHost.print(screen);
            Activity next = AppHost.next(screen, 10000);
            if (screen instanceof LoadingPageActivity) {
                System.out.println("  splash progress: "
                        + ((RoundProgressBar) screen.findViewById(R.id.skip_progress)).getProgress() + " of 3000 ms");
            }
            screen = next;
        }
        AppHost.print(screen);

        // Each tab's fragment once its list shows (the my tab, logged out, its login button).
        String[] shows = {"", "React Native", "Downhill", "Surfer", screen.getString(R.string.core_login)};
        GridView bar = (GridView) screen.findViewById(R.id.home_bottom_bar);
        final View content = screen.findViewById(R.id.home_fragment_layout);
        for (int tab = 1; tab < shows.length; tab++) {
            bar.performItemClick(bar.getChildAt(tab), tab, 0);
            final String text = shows[tab];
            AppHost.runUntil(() -> AppHost.texts(content).contains(text), 10000);
            if (tab == 2) { // the Oblatix tab: its square page as well as the selected one
                AppHost.clickText(content, "Square");
                AppHost.runUntil(() -> AppHost.texts(content).contains("Cycling"), 10000);
            }
            AppHost.print("MainActivity, tab " + AppHost.texts(bar).split("\n")[tab], content);
        }
    }
}
