/*
 * Checks that Logger writes to logcat even when file logging is off, and writes its log file only
 * once the property file in the app's files directory enables it. Both files are deleted and
 * PropertyLogController's cached keys are cleared first. The test then writes the property file,
 * clears the cache again and checks that a second Logger creates the log file.
 */
package com.getui.gtc.base.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.getui.gtc.base.log.filter.PropertyLogController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Nulls the static enabledKeys field through reflection, so a value cached earlier in the
     * process does not decide which half of the test sees file logging on.
     */
    private static void reloadProperties() throws Exception {
        Field f = PropertyLogController.class.getDeclaredField("enabledKeys");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void logcatGetsTheFormattedLineAndTheFileOnlyWhenThePropertyFileEnablesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File logFile = new File(app.getExternalFilesDir(null), app.getPackageName());
        File props = new File(app.getFilesDir(), app.getPackageName());
        // Both files start absent, so the first Logger sees no property file, and the final
        // existence check can only pass if the second Logger created the file.
        props.delete();
        logFile.delete();

        reloadProperties();
        Logger off = new Logger(app);
        off.e("dropped");
        off.filelog(Log.INFO, null, "dropped too", null);
        assertFalse(logFile.exists());
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Logcat entries are scanned rather than indexed because other output may come first,
            // and the message is matched by prefix because the logged line is formatted.
            seen |= item.type == Log.ERROR && item.msg.startsWith("dropped");
        }
        assertTrue("logcat line", seen);

        FileOutputStream out = new FileOutputStream(props);
        out.write("=true\n".getBytes());
        out.close();
        reloadProperties();
        Logger on = new Logger(app);
        // With logcat off, the log file existing afterwards can only come from the file path.
        on.setLogcatEnable(false);
        on.d("kept");
        assertTrue(logFile.exists());
    }
}
