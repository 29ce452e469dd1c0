/*
 * Builds matching lists of primary and backup server URLs from a loaded server config, then
 * queries them one URL at a time on an executor and returns the first successful response. Each
 * request is a BaseRequest task that reports to onResult. onResult records every response, saves
 * the first success through GrsConfig.saveResponse, cancels the other requests and stores a
 * retry-after entry on a service-unavailable reply. query bounds the whole run by the config's
 * timeout, and queryWithFallback tries the backup URLs first, retries with the primary URLs on 404
 * or 401, and reports the collected results and elapsed time. The futures, results and bestResult
 * fields are shared between the querying thread and the callback threads.
 */
package com.huawei.hms.framework.network.grs.g;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class ServerQuery implements com.huawei.hms.framework.network.grs.cache.RequestCallback {
    private static final String TAG = "";
    /**
     * Holds one entry per submitted request, in submission order; onResult compares index i here
     * with index i of both URL lists.
     */
    private final ArrayList<Future<GrsResponse>> futures = new ArrayList();
    /**
     * Holds every response delivered to onResult across both rounds; it is copied for the report.
     */
    private final ArrayList<GrsResponse> results = new ArrayList();
    private final JSONArray statsJson = new JSONArray();
    private final ArrayList<String> primaryUrls = new ArrayList();
    private final ArrayList<String> backupUrls = new ArrayList();
    private final com.huawei.hms.framework.network.grs.g.l.LookupParams initParams;
    private final GrsBaseInfo baseInfo;
    private final Context context;
    private final com.huawei.hms.framework.network.grs.config.GrsConfig grsParams;
    private GrsResponse bestResult;
    private com.huawei.hms.framework.network.grs.g.l.ServerConfig config;
    /**
     * Each URL gets one second before the next is tried; the slow request keeps running, and
     * pickResult may wait on it again.
     */
    private long timeoutSeconds = 1;

    public ServerQuery(com.huawei.hms.framework.network.grs.g.l.LookupParams collector, com.huawei.hms.framework.network.grs.config.GrsConfig grsConfig) {
        this.initParams = collector;
        this.baseInfo = collector.getGrsBaseInfo();
        this.context = collector.getContext();
        this.grsParams = grsConfig;
        buildUrls();
    }

    private void buildUrls() {
        // Without a config both lists stay empty, so a query submits nothing and ends with null.
        com.huawei.hms.framework.network.grs.g.l.ServerConfig grsConfig = com.huawei.hms.framework.network.grs.g.k.ServerConfigLoader.load(context);
        if (grsConfig == null) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        setConfig(grsConfig);
        List<String> urls = grsConfig.getServerUrls();
        if (urls == null || urls.size() <= 0) {
            Logger.v(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        // More than ten URLs throws from the constructor, and RequestController turns that into a
        // null result.
        if (urls.size() > 10) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
        String primaryPathFormat = grsConfig.getPrimaryPathFormat();
        String backupPath = grsConfig.getBackupPath();
        if (urls.size() > 0) {
            for (String url : urls) {
                // A URL is skipped for both lists together, so the primary and backup entries for
                // one server share an index.
                if (!url.startsWith(XorStringCodec._se_v1("").intern())) {
                    Logger.w(TAG, XorStringCodec._se_v1("").intern());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(url);
                    // The primary path gets the local config's app name, or the base info's app
                    // name when the local one is empty.
                    sb.append(String.format(Locale.ROOT, primaryPathFormat, new Object[]{TextUtils.isEmpty(getAppName()) ? this.baseInfo.getAppName() : getAppName()}));
                    String grsReqParamJoint = this.baseInfo.getGrsReqParamJoint(false, false, XorStringCodec._se_v1("").intern(), this.context);
                    String separator = XorStringCodec._se_v1("").intern();
                    // The separator and parameters are appended only when there are parameters, so
                    // a URL without them ends at its path.
                    if (!TextUtils.isEmpty(grsReqParamJoint)) {
                        sb.append(separator);
                        sb.append(grsReqParamJoint);
                    }
                    this.primaryUrls.add(sb.toString());
                    sb = new StringBuilder();
                    sb.append(url);
                    sb.append(backupPath);
                    // The backup parameters use the local app name, which may be empty, while the
                    // primary ones were built with a fixed string.
                    grsReqParamJoint = this.baseInfo.getGrsReqParamJoint(false, false, getAppName(), this.context);
                    if (!TextUtils.isEmpty(grsReqParamJoint)) {
                        sb.append(separator);
                        sb.append(grsReqParamJoint);
                    }
                    this.backupUrls.add(sb.toString());
                }
            }
        }
        Logger.v(TAG, XorStringCodec._se_v1("").intern(), this.primaryUrls, this.backupUrls);
    }

    /**
     * Returns the name from the app's local config, or an empty string when either the record or
     * its config is missing; callers call it again at each use rather than storing it.
     */
    private String getAppName() {
        com.huawei.hms.framework.network.grs.local.model.LocalConfig localConfig;
        String str = "";
        com.huawei.hms.framework.network.grs.f.AppLocalConfig record = com.huawei.hms.framework.network.grs.f.AppLocalConfig.getInstance(this.context.getPackageName(), this.baseInfo);
        if (record != null) {
            localConfig = record.getLocalConfig();
        } else {
            localConfig = null;
        }
        if (localConfig != null) {
            str = localConfig.getName();
            Logger.v(TAG, XorStringCodec._se_v1("").intern(), str);
        }
        return str;
    }

    public GrsResponse query(final ExecutorService executorService, final String str, final com.huawei.hms.framework.network.grs.storage.KeyValueStore keyValueStore) {
        if (this.primaryUrls == null || this.backupUrls == null) {
            return null;
        }
        try {
            final com.huawei.hms.framework.network.grs.g.l.ServerConfig config = getConfig();
            // Ten seconds apply when no config was loaded.
            int queryTimeout = 10;
            if (config != null) {
                queryTimeout = config.getTimeoutSeconds();
            }
            // The run is submitted to another thread so the wait can be bounded; on timeout null
            // is returned, and the submitted run is not cancelled here.
            return executorService.submit(new Callable<GrsResponse>() {
                public GrsResponse call() {
                    return ServerQuery.this.queryWithFallback(executorService, str, keyValueStore);
                }
            }).get(queryTimeout, TimeUnit.SECONDS);
        } catch (CancellationException ex) {
            Logger.i(TAG, XorStringCodec._se_v1("").intern());
            return null;
        } catch (ExecutionException ex) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
            return null;
        } catch (InterruptedException ex) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
            return null;
        } catch (TimeoutException ex) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern());
            return null;
        } catch (Exception ex) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
            return null;
        }
    }

    // Queries the backup urls first; on 404 or 401 retries with the primary urls.
    private GrsResponse queryWithFallback(ExecutorService executorService, String str, com.huawei.hms.framework.network.grs.storage.KeyValueStore keyValueStore) {
        // Start time for the reported duration, which spans both rounds when the fallback runs.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        GrsResponse queryServers = queryServers(executorService, this.backupUrls, str, keyValueStore);
        // A null response counts as code 0, which never triggers the fallback.
        int httpCode = queryServers == null ? 0 : queryServers.getHttpCode();
        Logger.v(TAG, XorStringCodec._se_v1("").intern(), Integer.valueOf(httpCode));
        if (httpCode == HttpURLConnection.HTTP_NOT_FOUND || httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The primary URLs carry an app name, so with neither name set the run ends with null
            // and sends no report.
            if (TextUtils.isEmpty(getAppName()) && TextUtils.isEmpty(this.baseInfo.getAppName())) {
                Logger.i(TAG, XorStringCodec._se_v1("").intern());
                return null;
            }
            // Clearing futures lets pickResult and onResult index only the primary round; results
            // is kept, so the report covers both rounds.
            this.futures.clear();
            Logger.i(TAG, XorStringCodec._se_v1("").intern());
            queryServers = queryServers(executorService, this.primaryUrls, str, keyValueStore);
        }
        com.huawei.hms.framework.network.grs.cache.ReportHelper.report(new ArrayList(this.results), SystemClock.elapsedRealtime() - elapsedRealtime, this.statsJson, this.context);
        return queryServers;
    }

    /**
     * Submits one URL at a time and stops at the first success. For example, with three URLs where
     * the first times out after one second and the second succeeds, the loop breaks with two
     * futures, and pickResult returns the second response at once.
     */
    private GrsResponse queryServers(ExecutorService executorService, ArrayList<String> urls, String str, com.huawei.hms.framework.network.grs.storage.KeyValueStore keyValueStore) {
        GrsResponse responseCache = null;
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            boolean isSuccess;
            // An empty URL counts as a failure, and nothing is submitted for it.
            if (TextUtils.isEmpty(url)) {
                isSuccess = false;
            } else {
                // The index i and this object travel with each request, so its reply arrives
                // through onResult.
                Future submit = executorService.submit(new com.huawei.hms.framework.network.grs.cache.BaseRequest(url, i, this, this.context, str, this.baseInfo, keyValueStore).createTask());
                futures.add(submit);
                // a cancelled or interrupted wait also stops trying further urls
                isSuccess = true;
                try {
                    responseCache = (GrsResponse) submit.get(this.timeoutSeconds, TimeUnit.SECONDS);
                    // A reply that is not a success moves on to the next URL, but responseCache
                    // keeps it in case nothing better arrives.
                    if (responseCache != null && responseCache.isSuccess()) {
                        Logger.i(TAG, XorStringCodec._se_v1("").intern());
                    } else {
                        isSuccess = false;
                    }
                } catch (CancellationException ex) {
                    Logger.i(TAG, XorStringCodec._se_v1("").intern());
                } catch (ExecutionException ex) {
                    Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
                    isSuccess = false;
                } catch (InterruptedException ex) {
                    Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
                } catch (TimeoutException ex) {
                    Logger.w(TAG, XorStringCodec._se_v1("").intern());
                    isSuccess = false;
                }
            }
            if (isSuccess) {
                Logger.v(TAG, XorStringCodec._se_v1("").intern());
                break;
            }
        }
        return pickResult(responseCache);
    }

    /**
     * If the given response is not a success, waits on each submitted future in order, up to 40
     * seconds each, until one yields a success; a future that throws leaves the previous value in
     * place, so the result can be unsuccessful or null. For example, with futures A and B where
     * B's reply failed, A is waited on again, and a success from A ends the loop.
     */
    private GrsResponse pickResult(GrsResponse responseCache) {
        int size = this.futures.size();
        for (int i = 0; i < size && (responseCache == null || !responseCache.isSuccess()); i++) {
            try {
                responseCache = this.futures.get(i).get(40000, TimeUnit.MILLISECONDS);
            } catch (CancellationException ex) {
                Logger.i(TAG, XorStringCodec._se_v1("").intern());
            } catch (ExecutionException ex) {
                Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
            } catch (InterruptedException ex) {
                Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
            } catch (TimeoutException ex) {
                // A future that misses its 40 seconds is cancelled, which interrupts its thread if
                // it is still running.
                Logger.w(TAG, XorStringCodec._se_v1("").intern());
                if (!this.futures.get(i).isCancelled()) {
                    this.futures.get(i).cancel(true);
                }
            }
        }
        return responseCache;
    }

    public com.huawei.hms.framework.network.grs.g.l.ServerConfig getConfig() {
        return this.config;
    }

    public void setConfig(com.huawei.hms.framework.network.grs.g.l.ServerConfig grsConfig) {
        this.config = grsConfig;
    }

    @Override
    public synchronized void onResult(GrsResponse responseCache) {
        this.results.add(responseCache);
        if (this.bestResult == null || !this.bestResult.isSuccess()) {
            // The retry-after entry uses the key that RequestController checks before starting a
            // task, so later lookups for these parameters return null while the entry is active.
            if (responseCache.isServiceUnavailable()) {
                Logger.i(TAG, XorStringCodec._se_v1("").intern());
                com.huawei.hms.framework.network.grs.h.RetryAfterCache.put(this.baseInfo.getGrsParasKey(false, true, this.context), new com.huawei.hms.framework.network.grs.h.RetryAfterCache.Entry(responseCache.getRetryAfter(), SystemClock.elapsedRealtime()));
            } else if (responseCache.isSuccess()) {
                this.bestResult = responseCache;
                // Reached only for the first success, so the response is saved once.
                this.grsParams.saveResponse(this.baseInfo, responseCache, this.context, this.initParams);
                for (int i = 0; i < this.futures.size(); i++) {
                    // Cancels each outstanding request whose primary and backup URLs at the same
                    // index both differ from the winner's URL.
                    if (!this.primaryUrls.get(i).equals(responseCache.getUrl()) && !this.backupUrls.get(i).equals(responseCache.getUrl()) && !this.futures.get(i).isCancelled()) {
                        Logger.i(TAG, XorStringCodec._se_v1("").intern());
                        this.futures.get(i).cancel(true);
                    }
                }
            } else {
                Logger.v(TAG, XorStringCodec._se_v1("").intern());
            }
        } else {
            Logger.v(TAG, XorStringCodec._se_v1("").intern());
        }
    }
}
