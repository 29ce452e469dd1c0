/*
 * Checks that ActionCenter routes module calls. A module class added to ActionManager by name is
 * loaded when JCommonService starts the core. The test then sends ActionCenter a packet, a timeout
 * and an event, and each call is recorded as a string in a static list. The expected strings show
 * the order of calls and what each handler received.
 */
package cn.jiguang.control2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.response.PacketHeader;
import cn.jpush.android.service.JCommonService;

@RunWith(RobolectricTestRunner.class)
public class ModuleActionTest {
    /**
     * Static because the core creates the module itself; the list is never cleared, so it relies
     * on this being the only test that records into it.
     */
    static final List<String> calls = new ArrayList<>();

    public static class TestModule extends JDispatchAction {
        @Override
        public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
            // Records the body size as bytes remaining, so it reflects the buffer position the
            // router passes along, not only its capacity.
            calls.add("packet:" + name + ":" + cmd + ":" + buffer.remaining());
        }

        @Override
        public boolean isSupportedCMD(String name, int cmd) {
            // Only command 77 is claimed, and the packet below uses that command so the router
            // picks this module.
            return cmd == 77;
        }

        @Override
        public void dispatchTimeOutMessage(Context context, String name, long rid, int cmd) {
            calls.add("timeout:" + name + ":" + rid + ":" + cmd);
        }

        @Override
        public void onEvent(Context context, String name, int event, int netType, String status) {
            calls.add("event:" + name + ":" + event);
        }

        @Override
        public String getSdkVersion(String name) {
            return "1.2.3";
        }
    }

    // The core service starts the core, which loads the module the host added by class name; packets of
    // a command it supports, timeouts and events are routed to it.
    @Test
    public void coreStartLoadsModuleAndRoutesToIt() {
        ActionManager.addAction("testModule", TestModule.class.getName());
        Robolectric.buildService(JCommonService.class).create().get();
        ActionCenter center = ActionCenter.getInstance();
        // The module was loaded by the service start above, not by the addAction call alone.
        assertTrue(center.hasAction("testModule"));

        Context context = RuntimeEnvironment.getApplication();
        byte[] raw = new byte[24];
        // A 24-byte header is filled with length 24 as a short, version 1, then command 77 at byte
        // 3; the other bytes stay zero.
        ByteBuffer.wrap(raw).putShort((short) 24).put((byte) 1).put((byte) 77);
        // A 5-byte zero body gives remaining 5, hence "packet:testModule:77:5".
        center.handlePacket(context, new PacketHeader(false, raw), ByteBuffer.wrap(new byte[5]));
        // The timeout is aimed at the module by name, with rid 42 and command 9 passed through
        // unchanged.
        center.dispatchTimeOut(context, "testModule", 42L, 9);
        // The event is not given a module name, yet the recorded string names testModule, so it is
        // handed to the loaded module.
        center.onEvent(context, 1, 0, "ok");

        // The indexes also check the order: packet, then timeout, then event.
        assertEquals("packet:testModule:77:5", calls.get(0));
        assertEquals("timeout:testModule:42:9", calls.get(1));
        assertEquals("event:testModule:1", calls.get(2));
    }
}
