/*
 * Holds service intents for push messages and releases them when a broadcast with a fixed action
 * arrives. The constructor takes the application context and registers the receiver at once.
 * enqueue keeps one pending intent per package name by dropping an earlier match, and the
 * receiver's onReceive calls flushPending. Flushing strips the sound title, sound, lights and
 * vibration from every queued message except the last one. It then hands each intent to the serial
 * executor, whose task waits one second before starting it as a service.
 */
package com.meizu.cloud.pushsdk.handler.pending;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.executor.SerialExecutor;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingIntentQueue {
    /**
     * Application context from the constructor; used both to register the receiver and to start
     * the queued services.
     */
    private Context context;
    private BroadcastReceiver receiver;
    /**
     * Created by the first enqueue with a non-empty package name and null until then, which
     * flushPending treats as empty.
     */
    private List<Intent> pendingIntents;

    public PendingIntentQueue(Context context) {
        this.context = context.getApplicationContext();
        this.registerReceiver();
    }

    private void flushPending() {
        if (this.pendingIntents == null || this.pendingIntents.size() == 0) {
            return;
        }
        // The size is read before the loop because iterator.remove shrinks the list; with 3
        // intents, forTime 0 and 1 are silenced and forTime 2 keeps its alerts.
        int pendingSize = this.pendingIntents.size();
        int forTime = 0;
        Iterator<Intent> iterator = this.pendingIntents.iterator();

        while (iterator.hasNext()) {
            Intent pendingIntent = iterator.next();
            // Only the last pending message keeps its sound, lights and vibration
            if (forTime != pendingSize - 1) {
                this.silenceNotification(pendingIntent);
            }

            this.sendDelayed(pendingIntent);
            // Each intent leaves the list once it is handed to the executor, so a later flush does
            // not send it again.
            iterator.remove();
            ++forTime;
        }
    }

    private void sendDelayed(final Intent intent) {
        SerialExecutor.getInstance().execute(new Runnable() {
            public void run() {
                String tag = XorStringCodec._se_v1("")
                        .intern();
                String prefix = XorStringCodec._se_v1("")
                        .intern();

                try {
                    // Each task sleeps one second before starting its service; any exception,
                    // including an interrupted sleep or a failing startService, is logged and that
                    // intent is not retried.
                    Thread.sleep(1000L);
                    DebugLogger.d(tag, prefix + intent);
                    context.startService(intent);
                } catch (Exception e) {
                    DebugLogger.e(tag, XorStringCodec._se_v1("")
                            .intern() + e.getMessage());
                }

            }
        });
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XorStringCodec._se_v1("")
                .intern());
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // The action is compared case-insensitively, unlike the exact equals used in
                    // the handlers' matches methods.
                    if (XorStringCodec._se_v1("")
                            .intern().equalsIgnoreCase(intent.getAction())) {
                        PendingIntentQueue.this.flushPending();
                        return;
                    }
                }
            };
        }

        this.context.registerReceiver(this.receiver, intentFilter);
    }

    private void silenceNotification(Intent intent) {
        MessageV3 messageV3 = (MessageV3) intent.getParcelableExtra(XorStringCodec._se_v1("")
                .intern());
        // An intent without a message, or a message missing either settings object, is sent on
        // with its alerts unchanged.
        if (messageV3 == null) {
            return;
        }

        AdvanceSetting advanceSetting = messageV3.getAdvanceSetting();
        AdvanceSettingEx advanceSettingEx = messageV3.getAdvanceSettingEx();
        if (advanceSetting == null || advanceSettingEx == null) {
            return;
        }

        advanceSettingEx.setSoundTitle(null);
        advanceSetting.getNotifyType().setSound(false);
        advanceSetting.getNotifyType().setLights(false);
        advanceSetting.getNotifyType().setVibrate(false);
    }

    /**
     * A null intent or an empty package name queues nothing, and the list is not created in that
     * case.
     */
    public void enqueue(Intent intent, String packageName) {
        if (intent == null) {
            return;
        }

        if (!TextUtils.isEmpty(packageName)) {
            // Drop an older pending intent of the same package before queueing the new one
            if (this.pendingIntents != null) {
                Iterator<Intent> iterator = this.pendingIntents.iterator();

                search:
                while (true) {
                    Intent next;
                    MessageV3 messageV3;
                    do {
                        if (!iterator.hasNext()) {
                            break search;
                        }

                        next = iterator.next();
                        messageV3 = (MessageV3) next.getParcelableExtra(XorStringCodec._se_v1("")
                                .intern());
                    } while (messageV3 == null);

                    // Package names compare case-insensitively; messages with no upload package
                    // name never match and stay queued.
                    if (messageV3.getUploadDataPackageName() != null && packageName.equalsIgnoreCase(messageV3.getUploadDataPackageName())) {
                        // Only the first match is removed, and the loop exits right after, so the
                        // iterator is not advanced over the changed list.
                        this.pendingIntents.remove(next);
                        break;
                    }
                }
            } else {
                this.pendingIntents = new ArrayList<>();
            }

            // The new intent goes to the end, so it is the one flushPending leaves with its alerts
            // unless more are added later.
            this.pendingIntents.add(intent);
            DebugLogger.d(XorStringCodec._se_v1("")
                    .intern(), XorStringCodec._se_v1("")
                    .intern() + this.pendingIntents);
        }
    }
}
