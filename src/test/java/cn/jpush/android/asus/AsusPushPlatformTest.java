/*
 * Checks that AsusPushPlatform still delivers a command after a bind that returned no binder. A
 * fake package with one service is installed and bind is answered with null. stopPush then starts
 * a connection, and the test waits until one is bound. The bind answer is then switched to a
 * PushService stub, and resumePush must leave exactly one recorded command, CMD_RESUME.
 */
package cn.jpush.android.asus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.asus.push.DataBuffer;
import cn.asus.push.IAIDLCallback;
import cn.asus.push.IAIDLInvoke$Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsusPushPlatformTest {

    /**
     * Binder stub that records the cmd of each asyncCall; the list is locked because calls can
     * arrive off the test thread while the test polls it.
     */
    static class PushService extends IAIDLInvoke$Stub {
        final List<String> commands = new ArrayList<String>();

        @Override
        public void asyncCall(DataBuffer buf, IAIDLCallback callback) {
            synchronized (commands) {
                commands.add(buf.cmd);
            }
        }
    }

    // The maker's push service first connects without a binder, then with one: the later command still reaches it.
    @Test
    public void aCommandReachesTheServiceAfterAConnectWithoutABinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service's package, shared user and service names are hidden (blank)
        ServiceInfo service = new ServiceInfo();
        service.name = "";
        service.packageName = "";
        PackageInfo info = new PackageInfo();
        info.packageName = "";
        info.sharedUserId = "";
        info.services = new ServiceInfo[]{service};
        // Installing the package lets package-manager lookups find the service.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName("", "");
        // With a null service, the first bind connects without a binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, null);

        AsusPushPlatform platform = new AsusPushPlatform();
        platform.stopPush(app);
        // Waits up to 5 s for the first connection, so the null-binder connect happens before the
        // answer is switched.
        long bound = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getBoundServiceConnections().isEmpty() && System.currentTimeMillis() < bound) {
            Thread.sleep(10);
        }
        PushService pushService = new PushService();
        // Binds made from now on receive the stub.
        shadowOf(app).setComponentNameAndServiceForBindService(component, pushService);
        platform.resumePush(app);

        // Polls for up to 10 s, running main-looper tasks, and stops once any command has been
        // recorded.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (pushService.commands) {
                if (!pushService.commands.isEmpty()) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        synchronized (pushService.commands) {
            // One command, and not two: the stub was not bound when stopPush ran.
            assertEquals(1, pushService.commands.size());
            assertEquals(AsusPushPlatform.CMD_RESUME, pushService.commands.get(0));
        }
    }
}
