/*
 * Handles the probe's HTTP result. It runs the probe's completion hook, extracts a value with
 * NetworkProbe.extractMatch, logs the status code, and sends a type-1 NetworkCheckTask report
 * whose code depends on whether a value was found and whether a specific Network was used. Objects
 * that are not a RequestResult are ignored.
 */
package com.getui.gtc.http;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.report.NetworkCheckTask;

final class ProbeResponseCallback implements ResponseCallback {
    final NetworkProbe probe;
    final boolean viaNetwork;

    ProbeResponseCallback(NetworkProbe probe, boolean viaNetwork) {
        this.probe = probe;
        this.viaNetwork = viaNetwork;
    }

    @Override
    public void onResponse(Object object) throws Throwable {
        if (object instanceof RequestResult) {
            RequestResult requestResult = (RequestResult) object;
            final NetworkProbe probe = this.probe;
            final String responseBody = requestResult.body;
            final int code = requestResult.code;
            final RequestConfig probeConfig = requestResult.config;
            final boolean viaNetwork = this.viaNetwork;
            Runnable completionCallback = probe.completionCallback;
            if (completionCallback != null) {
                // Runs before extraction, so the hook fires on success and failure alike.
                completionCallback.run();
            }
            String matchedValue = NetworkProbe.extractMatch(responseBody, probeConfig);
            // Both null and an empty match count as failure.
            boolean ok = !TextUtils.isEmpty(matchedValue);
            String logSuffix = XorStringCodec._se_v1("").intern();
            if (ok) {
                Logger2.debug(new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(code).append(logSuffix).toString());
                // Codes: with a Network, -3 means success and -4 failure; without one, 0 means
                // success and -1 failure. For example, a matched value on a probe without a
                // network reports 0.
                final int tpCode = viaNetwork ? -3 : 0;
                NetworkCheckTask.sendReport(1, new ProbeResult(tpCode, "", matchedValue));
            } else {
                Logger2.debug(new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(code).append(logSuffix).toString());
                final int tpCode = viaNetwork ? -4 : -1;
                // The failure report carries an empty value instead of null.
                NetworkCheckTask.sendReport(1, new ProbeResult(tpCode, "", ""));
            }
        }
    }
}
