/*
 * Checks that LogUploader.start, given no upload order, clears the stored log upload config and
 * deletes the cached log file in the app's external files directory. The config and the file are
 * both set up beforehand, so their removal can only come from this call.
 */
package com.getui.gtc.logupload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.store.ConfigStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void startWithoutAnUploadOrderDropsTheCachedOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GtcProvider.setContext(app);
        ConfigStore.LocalStore.getInstance().logUploadConfig.set(new JSONObject().put("url", "http://127.0.0.1:1/"));
        File cache = new File(app.getExternalFilesDir(null), app.getPackageName());
        cache.getParentFile().mkdirs();
        cache.createNewFile();

        // a new process: the upload starts once per process, and other tests may have started it
        Field started = LogUploader.class.getDeclaredField("started");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);

        LogUploader.start(null);

        assertNull(ConfigStore.LocalStore.getInstance().logUploadConfig.get());
        assertFalse(cache.exists());
    }
}
