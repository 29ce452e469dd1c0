package com.getui.gtc.logupload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.store.ConfigStore;

import java.io.File;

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

        LogUploader.start(null);

        assertNull(ConfigStore.LocalStore.getInstance().logUploadConfig.get());
        assertFalse(cache.exists());
    }
}
