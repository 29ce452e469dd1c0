/*
 * Reports a push token to a remote endpoint at most once per 24 hours of a saved success time, on
 * a background executor. send hands a ReportTask to JCoreHelper's normal executor. The task builds
 * a JSON payload of the token, package name and detected ROM type, then signs and encrypts it. It
 * posts the payload to each host in the shared static host list in turn, until one answers with
 * HTTP 200 and a decrypted response whose code is 2000. On that success it stores the current time
 * and passes the response's nested object to the listener; if every host fails it calls onFail,
 * but an exception ends the run with neither callback.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.http.HttpRequestConfig;
import cn.jpush.android.http.HttpRequester;
import cn.jpush.android.http.RequestConfig;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.receiver.SafeRunnable;
import cn.jpush.android.receiver.StringDecoder;

import java.util.LinkedList;

import org.json.JSONObject;

public class ReportSender {

    private static final String aesKey = new String(new byte[]{});
    private static final String aesIv = new String(new byte[]{});
    private static final String primaryHost = StringDecoder.decode(new byte[]{});
    private static final String backupHost = StringDecoder.decode(new byte[]{});

    /**
     * Shared, mutable and static: seeded with the primary then the backup host, then possibly
     * replaced by test hosts or reordered by sortIpv6First on each run, so those changes carry
     * over to later tasks.
     */
    private static LinkedList<String> hostList = new LinkedList<>();

    static {
        hostList.clear();
        hostList.add(primaryHost);
        hostList.add(backupHost);
    }

    /**
     * Returns at once; all work, including the daily throttle check, runs inside ReportTask on the
     * executor.
     */
    public static void send (Context context, String token, ReportListener listener) {
        JCoreHelper.normalExecutor(context, null, new ReportTask(context, token, listener));
    }

    private static class ReportTask extends SafeRunnable {

        private Context appContext;
        private ReportListener listener;
        private String token;

        public ReportTask (Context appContext, String token, ReportListener listener) {
            this.appContext = appContext;
            this.tag = XorStringCodec.xorTransform("").intern();
            this.listener = listener;
            this.token = token;
        }

        /**
         * Replaces the whole host list only when the test-environment flag is on and the metadata
         * holds a non-empty host string that splits to a non-null list; otherwise the hosts stay
         * as they were. Because hostList is static, a replacement also applies to later tasks.
         */
        private void applyTestHosts() {
            // 测试环境下，用元数据中配置的地址替换上报地址
            Bundle jpMetadata = JPushConstants.getBundle();
            if (JConstants.isTestEnv() && jpMetadata != null) {
                String testHosts = jpMetadata.getString(XorStringCodec.xorTransform("").intern());
                if (!TextUtils.isEmpty(testHosts) && AdUtil.splitToList(testHosts) != null) {
                    hostList.clear();
                    hostList.addAll(AdUtil.splitToList(testHosts));
                    Logger.d(XorStringCodec.xorTransform("").intern(),
                            XorStringCodec.xorTransform("").intern() + hostList);
                }
            }
        }

        @Override
        public void execute() {
            String headField = XorStringCodec.xorTransform("").intern();
            String TAG = XorStringCodec.xorTransform("").intern();
            try {
                // 获取服务器上报时间戳
                if ((System.currentTimeMillis() - PrefsCache.getTimestamp(appContext)) < 1000 * 3600 * 24) {
                    Logger.d(TAG, XorStringCodec.xorTransform("").intern());
                    return;
                }
                // 获取romType
                byte romType = ThirdPushManager2.getInstance().detectRom(appContext);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(XorStringCodec.xorTransform("").intern(), token);
                jsonObject.put(XorStringCodec.xorTransform("").intern(), appContext.getPackageName());
                jsonObject.put(XorStringCodec.xorTransform("").intern(), romType);

                // The signature chains two digests: first of the JSON text, then of the token
                // joined with that upper-cased digest, so it depends on both the token and the
                // payload.
                String infoDigest = ActionUtil.digestString(jsonObject.toString()).toUpperCase();
                String signature = ActionUtil.digestString(token + infoDigest).toUpperCase();
                if (TextUtils.isEmpty(signature)) {
                    Logger.w(TAG, XorStringCodec.xorTransform("").intern());
                    return;
                }

                // Flag 10 is Base64.NO_WRAP (2) combined with URL_SAFE (8), giving a single-line,
                // URL-safe value that fits in a header.
                String authValue = Base64.encodeToString(
                        (token + XorStringCodec.xorTransform("").intern() + signature).getBytes(), 10);
                if (TextUtils.isEmpty(authValue)) {
                    Logger.w(TAG, XorStringCodec.xorTransform("").intern());
                    return;
                }

                // The same JSON is encrypted with the static key and IV for the body; the response
                // is later decrypted with the same pair.
                String uinfo = CryptoUtil.encryptToBase64(jsonObject.toString().getBytes(), aesKey, aesIv);

                // Hosts are overridden and ordered before the loop, so both the test override and
                // the IPv6 preference decide which host is tried first.
                applyTestHosts();
                AdUtil.sortIpv6First(appContext, hostList);

                for (String host : hostList) {
                    HttpRequestConfig requestConfig = new HttpRequestConfig(host);
                    requestConfig.setMethod(XorStringCodec.xorTransform("").intern());
                    requestConfig.setHeader(XorStringCodec.xorTransform("").intern(), headField);
                    requestConfig.setHeader(XorStringCodec.xorTransform("").intern(), headField);
                    requestConfig.setHeader(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                    requestConfig.setHeader(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() +
                            authValue);
                    requestConfig.setHeader(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                    requestConfig.setBody(uinfo);
                    Logger.d(TAG, XorStringCodec.xorTransform("").intern() + host +
                            XorStringCodec.xorTransform("").intern() + jsonObject.toString());
                    RequestConfig mRequestResult = HttpRequester.request(appContext, requestConfig);
                    int statusCode = mRequestResult.getStatusCode();
                    Logger.d(TAG, XorStringCodec.xorTransform("").intern() + statusCode);
                    // A non-200 status moves on to the next host; a 200 whose body is empty, fails
                    // to decrypt, or carries a code other than 2000 also falls through to the next
                    // host.
                    if (200 != statusCode) {
                        continue;
                    }
                    // The value read through getUrl is treated as the encrypted response body.
                    String result = mRequestResult.getUrl();
                    Logger.d(TAG, XorStringCodec.xorTransform("").intern() + result);
                    if (!TextUtils.isEmpty(result)) {
                        String decryResult = "";

                        try {
                            decryResult = new String(CryptoUtil.decryptBytes(result, aesKey, aesIv));
                        } catch (Throwable t) {
                            Logger.w(TAG, XorStringCodec.xorTransform("").intern() + t.getMessage());
                        }

                        // With a null listener the response is never parsed, so no host can
                        // succeed, every host is tried and the timestamp is never saved.
                        if (null != listener && !TextUtils.isEmpty(decryResult)) {
                            Logger.d(TAG, XorStringCodec.xorTransform("").intern() + decryResult);
                            JSONObject response = new JSONObject(decryResult);

                            // The timestamp is saved only here, so the 24-hour throttle counts
                            // from a confirmed success. If the nested object is missing, toString
                            // throws and the outer catch logs it without calling the listener.
                            if (2000 == response.optInt(XorStringCodec.xorTransform("").intern())) {
                                // 保存服务器上报时间戳
                                PrefsCache.saveLongField(appContext, System.currentTimeMillis());
                                listener.onSuccess(appContext,
                                        response.optJSONObject(XorStringCodec.xorTransform("").intern()).toString());
                                // 成功则返回
                                return;
                            }
                        }
                    }
                }

                // Reached only after every host was tried without a success.
                if (null != listener) listener.onFail();
            } catch (Throwable t) {
                // Any exception, including a JSON parse error, ends the run after logging; neither
                // onSuccess nor onFail is called.
                Logger.w(TAG, XorStringCodec.xorTransform("").intern() + t.getMessage());
            }
        }
    }

}
