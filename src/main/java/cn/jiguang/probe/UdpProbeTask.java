package cn.jiguang.probe;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Set;
import java.util.concurrent.Callable;

// Sends the probe request (ProbeManager.getPayload) as one UDP datagram and reads the server's
// configuration from the reply. Either to a fixed target, or to the next endpoint of a filter with the
// answer handed to a ThrottledTaskRunner.
public class UdpProbeTask implements Callable<ProbeConfig> {
    private final ProbeManager manager;
    private final ThrottledTaskRunner runner;
    private final EndpointFilter filter;
    private final Endpoint target;
    private final Set<String> filtered;

    public UdpProbeTask(ProbeManager manager, ThrottledTaskRunner runner, EndpointFilter filter) {
        this.manager = manager;
        this.runner = runner;
        this.filter = filter;
        this.target = null;
        this.filtered = null;
    }

    public UdpProbeTask(ProbeManager manager, Endpoint target, Set<String> filtered) {
        this.manager = manager;
        this.runner = null;
        this.filter = null;
        this.target = target;
        this.filtered = filtered;
    }

    @Override
    public ProbeConfig call() throws Exception {
        Endpoint endpoint = target != null ? target : filter.nextEndpoint(manager.resolveState());
        if (endpoint == null || endpoint.address == null) return null;
        byte[] payload = manager.getPayload(filtered);
        DatagramSocket socket = new DatagramSocket();
        try {
            byte[] reply = SessionManager.sendUdpAndReceive(socket, new DatagramPacket(payload, payload.length, endpoint.address, endpoint.port));
            byte[] body = SessionManager.unpackResponse(reply);
            ProbeConfig config = new ProbeConfig(new String(body, "UTF-8"));
            config.probeTarget = endpoint;
            if (runner != null) runner.setResult(config);
            return config;
        } finally {
            socket.close();
        }
    }
}
