package cn.jiguang.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import cn.jiguang.report.ReportCache;

@RunWith(RobolectricTestRunner.class)
public class JCoreManagerTest {
    public static class DataModule extends JDispatchAction {
        @Override
        public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        }

        @Override
        public Object getDataByCmd(Context context, int cmd) {
            return cmd == 30006 ? Integer.valueOf(7) : null;
        }

        @Override
        public String getSdkVersion(String name) {
            return "1.0.0";
        }
    }

    // Numbered events: the core answers its own numbers (package info, a report body with the base
    // info) and asks the named module for the others.
    @Test
    public void numberedEventsAreRouted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Object info = JCoreManager.onEvent(context, "", 98, null, null, context.getPackageName(), 0);
        assertTrue(info instanceof PackageInfo);
        assertEquals(context.getPackageName(), ((PackageInfo) info).packageName);

        JSONObject body = new JSONObject().put("k", "v");
        Object wrapped = JCoreManager.onEvent(context, "", 26, null, null, body, "tag");
        assertTrue(wrapped instanceof JSONObject);
        assertTrue(((JSONObject) wrapped).length() > 1);

        JCoreManager.addDispatchAction("dataModule", DataModule.class.getName());
        assertEquals(7, JCoreManager.onEvent(context, "dataModule", 30006, null, null));
        assertNull(JCoreManager.onEvent(context, "dataModule", 30007, null, null));
    }

    // Every event is offered to the report cache, which takes the context it reports with (past that its
    // cache switch, a setting of blank name, stays off: README).
    @Test
    public void eventsAreOfferedToTheReportCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field cacheContext = ReportCache.class.getDeclaredField("appContext");
        cacheContext.setAccessible(true);
        cacheContext.set(ReportCache.getInstance(), null);

        JCoreManager.onEvent(context, "module", 3, null, null);

        assertNotNull(cacheContext.get(ReportCache.getInstance()));
    }
}
