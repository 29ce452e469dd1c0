/*
 * Uploads the event queue's pending and failed JSON arrays through EncryptedRequest. It then
 * empties both and stores the empty arrays as records 23 and 321, so the stored copies match
 * memory.
 */
package com.zx.net;

import org.json.JSONArray;

/** Sends the queued events and errors to the server once the user has agreed (version 1). */
public class EventSync {
    public static void syncWithServer() {
        EventQueue queue = EventQueue.Holder.instance;
        ServiceHolder.Service service = ServiceHolder.Holder.instance.service;
        try {
            if (service.getVersion() != 1 || (queue.pending.length() == 0 && queue.failed.length() == 0)) {
                return;
            }
            // The queues are cleared only after sendRequest returns; if it throws, the catch
            // leaves both arrays intact for the next try.
            EncryptedRequest.sendRequest(queue.pending.toString(), queue.failed.toString());
            queue.pending = new JSONArray();
            queue.failed = new JSONArray();
            service.saveRecord(23, queue.pending.toString(), true);
            service.saveRecord(321, queue.failed.toString(), true);
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }
}
