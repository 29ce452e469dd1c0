/*
 * Keeps a subclass-defined value of type T in memory, saves the raw response text to a file under
 * cacheKey, and saves the time of the last request in PrefsStore. load hands a RefreshTask to the
 * thread pool. That task may read the file copy and may call the static runLoad. runLoad lets only
 * one caller fetch at a time by using the loading flag, and it queues the callbacks of callers
 * that arrive during a fetch. fetchData tries each host in keys in list order through
 * fetchFromNetwork, and the first valid response updates both the file and value. When the fetch
 * ends, the queued callbacks are answered with the current value.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 可刷新的缓存基类，支持从网络、本地文件、内存三级策略加载数据，
 * 自动处理定时刷新、待处理回调和多主机重试。
 *
 * @param <T> 缓存的数据类型
 */
public abstract class RefreshableCache<T> {

    /** 网络请求的主机列表（按顺序尝试，主机失败后切到下一个） */
    protected final CopyOnWriteArrayList<String> keys;
    /** 内存中缓存的数据值 */
    protected final AtomicReference<T> value;
    /** 是否正在刷新中（CAS 保证只有一个线程刷新） */
    protected final AtomicBoolean loading;
    /** 是否需要立即强制刷新（跳过缓存检查），由 refresh() 方法设置 */
    final AtomicBoolean forceRefresh;
    /** 上次发起刷新请求的时间戳（毫秒） */
    protected final AtomicLong lastRefreshTime;
    /** 刷新进行时到达的回调队列，刷新结束后统一分发 */
    final ConcurrentLinkedQueue<ResultCallback<T>> pendingCallbacks;
    /** 本地文件缓存的存储 key */
    protected final String cacheKey;
    /** 刷新间隔（毫秒） */
    protected final long refreshInterval;
    /** 存储时间戳的 key 前缀 */
    protected final String keyPrefix;
    /** 日志标签，标识当前子类 */
    String tag;

    /**
     * init() runs here, before any subclass constructor body or subclass field initializer, so an
     * init override can rely only on the base fields assigned above, not on its own fields.
     */
    protected RefreshableCache(String tag, String cacheKey, long refreshInterval, String keyPrefix) {
        // 初始化主机列表和缓存引用
        this.keys = new CopyOnWriteArrayList<>();
        this.value = new AtomicReference<>();
        this.loading = new AtomicBoolean(false);
        this.forceRefresh = new AtomicBoolean(false);
        this.lastRefreshTime = new AtomicLong(0L);
        this.pendingCallbacks = new ConcurrentLinkedQueue<>();

        this.cacheKey = cacheKey;
        // 硬编码刷新间隔为 24 小时
        this.refreshInterval = 86400000L;
        this.keyPrefix = keyPrefix;
        this.tag = tag;

        // 调用子类的初始化
        init();

        // 读取上次刷新时间，用于判断是否需要重新拉取配置
        String prefsKey = keyPrefix + XorStringCodec._se_v1("").intern();
        // The key is keyPrefix plus the same suffix that fetchFromNetwork writes. If nothing is
        // stored yet, the value is 0, which means no request has been recorded.
        long lastTime = PrefsStore.getInstance().getLong(prefsKey, 0);
        this.lastRefreshTime.set(lastTime);
        Logger3.logDebug(this.tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(lastTime).toString());
    }

    /**
     * 执行实际加载：无网络时使用默认值；已有刷新在进行时将回调排队；
     * 否则发起网络请求，结束后重置刷新标志并分发排队的回调。
     */
    static <T> void runLoad(RefreshableCache<T> cache, ResultCallback<T> callback) {
        // Becomes true only for the call that wins the loading CAS. The finally block checks it so
        // that a call that only queued its callback, or took the offline path, neither clears
        // another thread's flag nor drains the queue.
        boolean owner = false;
        try {
            // 网络不可用时使用默认值
            if (!NetworkStateHelper.isNetworkConnected()) {
                Logger3.logWarnQuiet(cache.tag, XorStringCodec._se_v1("").intern());
                T defaultValue = cache.fetchValue();
                cache.value.set(defaultValue);
                deliver(callback, defaultValue);
                return;
            }
            // 已有线程在刷新，回调加入等待队列
            if (!cache.loading.compareAndSet(false, true)) {
                Logger3.logDebug(cache.tag, XorStringCodec._se_v1("").intern());
                if (callback != null) {
                    // A null callback is not queued. Queued callbacks receive value as it is when
                    // the queue is drained, not as it was when they arrived.
                    cache.pendingCallbacks.offer(callback);
                }
                return;
            }
            owner = true;
            Logger3.logDebug(cache.tag, XorStringCodec._se_v1("").intern());
            T result;
            // fetchData returns non-null only after fetchFromNetwork has stored a valid parsed
            // value, so value.get() on the next lines returns the fresh data. The returned text
            // itself is not used.
            if (cache.fetchData() != null) {
                Logger3.logDebug(cache.tag, XorStringCodec._se_v1("").intern());
                RetryThrottle.onRefreshSuccess(cache.tag);
                result = cache.value.get();
            } else {
                // 拉取失败时使用内存值，没有则使用默认值
                result = cache.value.get();
                // When fetching fails and memory is still empty, the default is stored as well, so
                // later callers see it without fetching.
                if (result == null) {
                    result = cache.fetchValue();
                    cache.value.set(result);
                }
            }
            deliver(callback, result);
        } catch (Throwable t) {
            // Any throwable reaching here is turned into a null result for the caller instead of
            // being propagated.
            deliver(callback, null);
        } finally {
            // 只有抢到刷新标志的线程在拉取结束后清除它
            if (owner) {
                // The flag is cleared before the queue is drained. If an exception left memory
                // empty, queued callbacks may receive null. An exception thrown by a queued
                // callback escapes the finally block and stops the callbacks still waiting behind
                // it.
                cache.loading.set(false);
                // 分发刷新期间排队的回调
                ResultCallback<T> pending;
                while ((pending = cache.pendingCallbacks.poll()) != null) {
                    pending.onResult(cache.value.get());
                }
            }
        }
    }

    private static <T> void deliver(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 由子类实现的初始化，在构造函数中调用
     */
    protected abstract void init();

    /**
     * 异步加载缓存数据。
     * 优先走内存 → 本地文件 → 网络请求的三级流程。
     *
     * @param listener 数据加载完成后的回调
     */
    public final void load(ResultCallback<T> listener) {
        // When the listener is null, no task is scheduled. After refresh(null), forceRefresh
        // therefore stays set until the next scheduled task consumes it.
        if (listener == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new RefreshTask(this, listener), TaskPriority.BACKGROUND);
    }

    /**
     * 强制刷新：设置 forceRefresh 标志后立即执行加载，不检查时间间隔。
     *
     * @param listener 数据加载完成后的回调
     */
    public final void refresh(ResultCallback<T> listener) {
        // The flag belongs to the cache as a whole, not to this call, so any RefreshTask that
        // reads it first consumes it. The other tasks then follow the normal cache path.
        this.forceRefresh.set(true);
        load(listener);
    }

    /**
     * 校验数据是否有效。
     *
     * @param value 待校验的数据
     * @return 如果数据合法返回 true
     */
    protected abstract boolean isValid(T value);

    /**
     * 从本地文件缓存加载数据到内存。
     */
    protected final void loadFromCache() {
        try {
            // TextUtils.isEmpty treats null and "" alike, so a missing file leaves value unchanged
            // without logging.
            String cacheData = FileStore.readStoredText(cacheKey);
            if (!TextUtils.isEmpty(cacheData)) {
                Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(cacheKey).toString());
                // 解析缓存数据
                T parsed = parse(cacheData);
                // 有效数据更新到内存中
                if (isValid(parsed)) {
                    value.set(parsed);
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                } else {
                    // 无效数据删除文件，避免下次重复读取
                    FileStore.deleteFile(cacheKey);
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                }
            }
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }
    }

    /**
     * 构建请求参数 JSON。
     *
     * @return 参数 JSON 对象，构建失败则返回 null
     */
    protected abstract JSONObject buildParams();

    /**
     * 遍历所有配置的主机地址发起 HTTP 请求，任一成功即返回。
     * 成功获取数据后写入本地文件缓存并更新内存引用，同时更新上次刷新时间戳。
     *
     * @return 成功时返回响应文本，全部失败返回 null
     */
    private String fetchData() {
        try {
            // 网络不可用时直接返回空
            if (!NetworkStateHelper.isNetworkConnected()) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return null;
            }
            // 构建请求参数
            JSONObject jSONObject = buildParams();
            // When buildParams returns null, the fetch stops before any host is contacted.
            if (jSONObject == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern());
                return null;
            }
            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(jSONObject.toString()).toString());
            // 遍历所有主机地址依次尝试
            Iterator<String> it = this.keys.iterator();
            while (it.hasNext()) {
                String host = it.next();
                // 请求指定主机并返回第一个成功的结果
                String result = fetchFromNetwork(host, jSONObject);
                // For example, with keys [A, B], if A answers 500 it returns null and B is tried.
                // A valid response from B ends the loop, and an empty list returns null at once.
                if (result != null) {
                    return result;
                }
            }
            return null;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
            return null;
        }
    }

    /**
     * 从单个主机拉取数据：构建请求 → 更新刷新时间 → 发起 HTTP 请求 →
     * 校验响应状态码 → 解析数据 → 写入缓存文件并更新内存引用。
     *
     * @param host   目标主机地址
     * @param params 请求参数
     * @return 成功返回响应文本，失败返回 null
     */
    private String fetchFromNetwork(String host, JSONObject params) {
        String separator = XorStringCodec._se_v1("").intern();
        try {
            // 构建 HTTP 请求
            HttpRequest2 request = buildRequest(host, params);
            if (request == null) {
                Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).toString());
                return null;
            }

            // 记录发起请求的时间，用于下次刷新间隔判断
            long currentTime = System.currentTimeMillis();
            String timePrefsKey = keyPrefix + XorStringCodec._se_v1("").intern();
            PrefsStore.getInstance().putLong2(timePrefsKey, currentTime);
            lastRefreshTime.set(currentTime);
            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(currentTime).toString());

            // 发起 HTTP 请求
            HttpResponse2 response = HttpRequester.request(request);
            if (response == null) {
                Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).toString());
                return null;
            }
            int statusCode = response.getStatusCode();
            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).append(separator).append(statusCode).toString());

            // 状态码非 200 视为失败
            if (statusCode != 200) {
                Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).append(XorStringCodec._se_v1("").intern()).append(statusCode).toString());
                return null;
            }

            // 获取响应文本内容
            String responseBody = response.getContent();
            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(responseBody).toString());
            if (TextUtils.isEmpty(responseBody)) {
                Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).toString());
                return null;
            }

            // 解析响应数据
            T parsedData = parse(responseBody);
            if (isValid(parsedData)) {
                // 数据有效：写入本地文件并更新内存引用
                FileStore.writeFile(cacheKey, responseBody);
                value.set(parsedData);
                return responseBody;
            }
            // 数据无效时不做处理，返回 null
            return null;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(host).append(separator).append(t.getMessage()).toString());
            return null;
        }
    }

    /**
     * 构建 HTTP 请求对象。
     *
     * @param host   目标主机地址
     * @param params 请求参数
     * @return 构建好的请求对象，构建失败返回 null
     */
    protected abstract HttpRequest2 buildRequest(String host, JSONObject params);

    /**
     * 将原始响应字符串解析为目标类型 T。
     *
     * @param data 原始响应文本
     * @return 解析后的数据对象
     */
    protected abstract T parse(String data);

    /**
     * 获取默认值（无网络，或拉取失败且内存中没有数据时调用）。
     *
     * @return 默认值
     */
    protected abstract T fetchValue();

}
