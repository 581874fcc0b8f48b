package us.renbenix.bigdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.bigdata.log.BDLogManager;

/** The usage-statistics SDK: events go through its queue and writer thread into its log files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class BDStatisticsTest {

    private static String logText(Context context) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("bd_") && f.getName().endsWith(".log")) {
                    text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    private static String waitForLog(Context context, String part) throws Exception {
        for (int i = 0; i < 100; i++) {
            String text = logText(context);
            if (text.contains(part)) {
                return text;
            }
            Thread.sleep(50);
        }
        return logText(context);
    }

    @Test
    public void editorEventIsWrittenToTheLogFileThenRotatedOutForUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // As the image editor logs its opening.
        BDStatistics.logEvent(context, "id_1_1");
        String text = waitForLog(context, "event_id:id_1_1");
        // "<time> uid:<uid> event_id:<id>", lowercased by the log manager
        assertTrue(text, text.matches("(?s)\\d+ uid:\\S* event_id:id_1_1\\n"));

        // The file being written is never handed to the uploader.
        assertNull(BDLogFileManager.getInstance().getPendingLogBytes(context));

        // Past the upload size (in KB) the writer moves to a new file; the full one becomes pending.
        BDLogManager.getInstance().setUploadRate(0.0001f);
        BDStatistics.logEvent(context, "ID_1_2");
        text = waitForLog(context, "event_id:id_1_2");
        assertTrue(text, text.contains("event_id:id_1_2"));
        byte[] pending = BDLogFileManager.getInstance().getPendingLogBytes(context);
        assertNotNull(pending);
        String sent = new String(pending, StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("event_id:id_1_1"));
        assertFalse(sent, sent.contains("event_id:id_1_2"));

        // A failed upload keeps the file; a successful one deletes it.
        BDLogFileManager.getInstance().handleUploadFailure();
        BDLogFileManager.getInstance().clearAllLogs();
        assertNotNull(BDLogFileManager.getInstance().getPendingLogBytes(context));
        BDLogFileManager.getInstance().clearAllLogs();
        assertNull(BDLogFileManager.getInstance().getPendingLogBytes(context));
        assertTrue(logText(context).matches("(?s)\\d+ uid:\\S* event_id:id_1_2\\n"));
    }
}
