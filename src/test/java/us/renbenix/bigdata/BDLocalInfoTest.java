package us.renbenix.bigdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The log URLs' net field: a connected network whose type has no name is "unknown", not a crash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BDLocalInfoTest {

    @Test
    public void networkWithoutTypeNameIsUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's NetworkInfo carries no type name, as a vendor's network may not.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        assertEquals("unknown", new BDLocalInfo().getNetworkType(context));
    }
}
