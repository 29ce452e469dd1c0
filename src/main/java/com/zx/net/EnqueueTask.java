/*
 * Appends one code-and-payload pair to the failed array of an EventQueue. Once Config.initialized
 * is set, each append also saves the whole array through the service as record 321, so the saved
 * copy holds every entry kept so far.
 */
package com.zx.net;

import apkmanager.stringen.v1.Hd0037a65;

import org.json.JSONObject;

public class EnqueueTask implements Runnable {
    public final EventQueue queue;
    public final int code;
    public final String payload;

    public EnqueueTask(EventQueue eq, int c, String message) {
        queue = eq;
        code = c;
        payload = message;
    }

    @Override
    public void run() {
        String queuePrefix = Hd0037a65._se_v1("").intern();
        String addedPrefix = Hd0037a65._se_v1("").intern();
        String overflowPrefix = Hd0037a65._se_v1("").intern();
        try {
            // The cap is checked before adding, so at most ten entries are kept. The eleventh and
            // later ones are logged with the current count and dropped.
            if (queue.failed.length() >= 10) {
                Logger2.info(new StringBuilder(overflowPrefix).append(queue.failed.length()).toString());
                return;
            }
            JSONObject jo = new JSONObject();
            jo.put(Hd0037a65._se_v1("").intern(), code);
            jo.put(Hd0037a65._se_v1("").intern(), payload);
            queue.failed.put(jo);
            Logger2.info(new StringBuilder(addedPrefix).append(jo).toString());
            if (Config.initialized) {
                Logger2.info(new StringBuilder(queuePrefix).append(queue.failed.toString()).toString());
                ServiceHolder.Holder.instance.service.saveRecord(321, queue.failed.toString(), true);
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }
}
