/*
 * Holds one process-wide coordinator that sets up the client id, dynamic config and background
 * tasks, then funnels all later work onto a single background HandlerThread. The constructor runs
 * the setup calls on the caller's thread and posts a task that registers this module, plus any
 * stub classes it can load, with the shared StubCache. Each public method posts its work to the
 * same handler, so that work runs one task at a time, in posting order, after the registration
 * task. removeEntries deletes strategy rules by id from the stored configs and cleans the matching
 * stubs.
 */
package com.getui.gtc.core;

import android.os.Handler;
import android.os.HandlerThread;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.report.TaskBootstrap;
import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.dyc.DycManager;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.dyc.config.ConfigApi;
import com.getui.gtc.entity.StrategyConfig;
import com.getui.gtc.plugin.StubCache;
import com.getui.gtc.server.ServerManager;

import java.util.Arrays;
import java.util.Map;

/**
 * 主类
 */
public final class GtcManager2 {
    /**
     * Bound to the looper of the thread started in the constructor, so every posted Runnable runs
     * on that one thread, one at a time.
     */
    private final Handler handler;

    /**
     * Shared StubCache singleton that receives SdkInfo updates and stub cleanup from the posted
     * tasks.
     */
    final StubCache sdkService;

    /**
     * Holder idiom: instance is built when InstanceHolder is first initialized, and class
     * initialization runs once, so there is one GtcManager2.
     */
    public static final class InstanceHolder {
        private static final GtcManager2 instance = new GtcManager2((byte) 0);

        public static GtcManager2 getInstance() {
            return instance;
        }
    }

    private GtcManager2() {
        // The thread is started before the Handler is built because getLooper needs a running
        // thread to return its looper.
        HandlerThread thread = new HandlerThread(Hd0037a65._se_v1("").intern());
        thread.start();

        handler = new Handler(thread.getLooper());

        // 初始化
        this.sdkService = StubCache.InstanceHolder.getInstance();
        // These run on the caller's thread before the registration task is posted, so
        // ClientIdManager.init comes before that task reads packageName and clientId.
        ClientIdManager.init();
        DycManager.getInstance();
        TaskBootstrap.Runner.startTasks();

        // sdk注册支持，存在的stub类都会被加入
        handler.post(new Runnable() {
            @Override
            public final void run() {
                final String EXTRA_STUB_CLASS = Hd0037a65._se_v1("").intern();
                final String MAIN_STUB_CLASS = Hd0037a65._se_v1("").intern();

                try {
                    SdkInfo.Builder builder = new SdkInfo.Builder().moduleName(Hd0037a65._se_v1("").intern())
                            .version(Hd0037a65._se_v1("").intern())
                            .appid(ClientIdManager.packageName).cid(ClientIdManager.clientId)
                            .psUrl(String.format(Hd0037a65._se_v1("").intern(),
                                    ServerManager.getServer(Hd0037a65._se_v1("").intern())));

                    // A stub is added only if Class.forName finds its class; a missing class is
                    // logged and skipped without stopping registration. The main stub is checked
                    // before the extra one.
                    try {
                        Class.forName(MAIN_STUB_CLASS);
                        builder.addStub(MAIN_STUB_CLASS, false);
                    } catch (ClassNotFoundException e) {
                        Logger2.info(Hd0037a65._se_v1("").intern());
                    }

                    try {
                        Class.forName(EXTRA_STUB_CLASS);
                        builder.addStub(EXTRA_STUB_CLASS, false);
                    } catch (ClassNotFoundException e) {
                        Logger2.info(Hd0037a65._se_v1("").intern());
                    }

                    sdkService.update(builder.build());
                } catch (Throwable e) {
                    // Catching Throwable logs any failure instead of letting it end the handler
                    // thread.
                    Logger2.error(e);
                }
            }
        });
    }

    /**
     * Takes a dummy byte and only delegates to the private constructor.
     */
    GtcManager2(byte ignored) {
        this();
    }

    /**
     * 获取clientId
     *
     * @param callback 回调
     * @return 当前的clientId
     */
    public final String fetchClientId(final GtcIdCallback callback) {
        // The callback is added later on the handler thread, not inside this call.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    ClientIdManager.addCallback(callback);
                } catch (Exception e) {
                    Logger2.warn(e);
                }
            }
        });

        // Returns the clientId held at call time, which can be read before the posted callback
        // registration has run.
        Logger2.info(new StringBuilder(Hd0037a65._se_v1("").intern()).append(ClientIdManager.clientId).toString());
        return ClientIdManager.clientId;
    }

    /**
     * 在工作线程中处理模式值
     *
     * @param mode 模式
     */
    public final void setMode(final int mode) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The mode is passed unchanged to TaskBootstrap.Runner.onResultCode on the
                    // handler thread.
                    TaskBootstrap.Runner.onResultCode(mode);
                } catch (Throwable e) {
                    Logger2.error(e);
                }
            }
        });
    }

    /**
     * 注册sdk
     *
     * @param info sdk信息
     */
    public final void registerSdk(final SdkInfo info) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Queued behind the constructor's own registration, so this update reaches
                    // sdkService after it.
                    sdkService.update(info);
                } catch (Throwable e) {
                    Logger2.error(e);
                }
            }
        });
    }

    /**
     * 从配置中删除指定id的条目，并清理对应的缓存
     *
     * @param ids 条目id
     */
    public final void removeEntries(final int[] ids) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // A null array makes the task a no-op.
                    if (ids == null) {
                        return;
                    }

                    Logger2.info(new StringBuilder(Hd0037a65._se_v1("").intern()).append(Arrays.toString(ids)).toString());

                    for (int id : ids) {
                        // Configs are reloaded for each id, so a rule removed and saved for an
                        // earlier id is seen by later ids.
                        Map<String, Map<String, String>> configs = ConfigApi.getAllConfigs(GtcProvider.context());
                        if (configs == null) {
                            // A null config map ends the task, skipping every remaining id.
                            return;
                        }

                        // Only the first config entry holding a rule for this id is changed,
                        // because of the break after saving it.
                        for (Map.Entry<String, Map<String, String>> entry : configs.entrySet()) {
                            Map<String,String> config = entry.getValue();
                            if (config == null) {
                                continue;
                            }

                            StrategyConfig scfg = StrategyConfig.parse(config);
                            if (scfg == null) {
                                continue;
                            }

                            StrategyConfig.Rule rule = scfg.getItem(id);
                            if (rule == null) {
                                continue;
                            }

                            Logger2.info(new StringBuilder(Hd0037a65._se_v1("").intern()).append(id).append(
                                    Hd0037a65._se_v1("").intern()).toString());

                            // 清理缓存器
                            sdkService.cleanStub(rule.type);

                            // 从配置项移除
                            scfg.items.remove(id);
                            // Replaces the stored strategy with the JSON of the reduced rule set,
                            // then saves the whole config back under the same key.
                            config.put(Hd0037a65._se_v1("").intern(), scfg.toJson());
                            ConfigApi.putConfig(GtcProvider.context(), entry.getKey(), config);
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable stops the loop, so ids after the failing one are not
                    // processed.
                    Logger2.error(e);
                }
            }
        });
    }
}
