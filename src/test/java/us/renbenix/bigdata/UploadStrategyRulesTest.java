package us.renbenix.bigdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.logs.LogsServer;
import us.renbenix.bigdata.filecache.BDPreferences;
import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.bigdata.webapi.type.BDModer;

/**
 * The usage logs' upload strategy: read from the logs server's answer, and the launch rule it
 * leads to: a new log file each launch when logs go up on start, else the saved file goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStrategyRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private BDLogManager running;

    /** This test's own log manager, as in a new process; the one other tests started stays as it was. */
    @Before
    public void newProcess() {
        running = ReflectionHelpers.getStaticField(BDLogManager.class, "instance");
        ReflectionHelpers.setStaticField(BDLogManager.class, "instance", null);
    }

    @After
    public void restore() {
        LogsServer.stop();
        LogsServer.mechanism = "batchInQuantum";
        LogsServer.num = 2.0;
        ReflectionHelpers.setStaticField(BDLogManager.class, "instance", running);
    }

    @Test
    public void strategyIsReadFromTheAnswerAndARefusalGivesNone() throws Exception {
        LogsServer.mechanism = "batchInTime";
        LogsServer.num = 0.5;
        String base = "http://127.0.0.1:" + LogsServer.start(0) + "/bigdata/type?appkey=k&deviceid=";
        BDServiceInfo info = new BDModer().fetchServiceInfo(base + "d1");
        assertEquals("batchInTime", info.getUploadType());
        assertEquals(0.5f, info.getUploadValue(), 0f);
        // the server refuses a request without the device's id
        assertNull(new BDModer().fetchServiceInfo(base));
    }

    @Test
    public void theSavedLogFileGoesOnUnlessLogsGoUpOnStart() {
        Properties settings = new Properties();
        settings.setProperty("pref_upload_file_name", "1700000000000");
        settings.setProperty("pref_upload_on_start", "false");
        BDPreferences.save(context, settings);
        BDLogManager.getInstance().initSingleQueue(context);
        assertEquals("bd_1700000000000.log", BDLogManager.getInstance().getFileNames().get("1700000000000"));

        settings.setProperty("pref_upload_on_start", "true");
        BDPreferences.save(context, settings);
        BDLogManager.getInstance().initSingleQueue(context);
        String key = BDLogManager.getInstance().getSessionKey();
        assertNotEquals("1700000000000", key);
        // kept for the next launch
        assertEquals(key, BDPreferences.load(context).getProperty("pref_upload_file_name"));
    }
}
