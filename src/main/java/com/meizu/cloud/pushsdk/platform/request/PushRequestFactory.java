/*
 * Builds and sends signed requests for a push service. Each public method puts its arguments into
 * an insertion-ordered map and signs that map with ParamSigner. It copies the map, adds the
 * signature to the copy, logs the copy and sends it through an HttpRequests builder, returning
 * whatever execute() yields. The signing key is the caller's app key in every method except the
 * file upload. Endpoint addresses are fields built from a base prefix plus a suffix, and the
 * constructor swaps in a second prefix on international devices. Building the factory also runs
 * HttpRequests.init(), so it must be constructed before any request method is called.
 */
package com.meizu.cloud.pushsdk.platform.request;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.network.HttpRequests;
import com.meizu.cloud.pushsdk.network.result.UploadResult;
import com.meizu.cloud.pushsdk.platform.ParamSigner;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushRequestFactory {

    /**
     * Every path field below is appended to this prefix; field initializers run top to bottom, so
     * it is already set when the paths read it.
     */
    private String basePrefix = XorStringCodec._se_v1("").intern();

    /**
     * Each path is a plain string computed once at construction from the prefix in force at that
     * moment, so reassigning basePrefix afterwards would not change these values.
     */
    private String primaryPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String secondaryPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String tertiaryPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String quaternaryPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String flaggedPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String altPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String uploadPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String alternatePath = basePrefix + XorStringCodec._se_v1("").intern();
    private String fifthPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String sixthPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String seventhPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String eighthPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String ninthPath = basePrefix + XorStringCodec._se_v1("").intern();
    private String tenthPath = basePrefix + XorStringCodec._se_v1("").intern();

    /**
     * Runs HttpRequests.init() first, so the builders used by every request method are initialised
     * as soon as a factory exists.
     */
    public PushRequestFactory(Context context) {
        HttpRequests.init();
        // overseas devices use another base address for every path
        if(MzSystemUtils.isInternational()) {
            // The prefix must be replaced before the paths are rebuilt, because each path
            // concatenates the current basePrefix; doing it afterwards would leave every path on
            // the domestic prefix.
            this.basePrefix = XorStringCodec._se_v1("").intern();
            this.primaryPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.secondaryPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.tertiaryPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.quaternaryPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.flaggedPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.altPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.uploadPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.alternatePath = basePrefix + XorStringCodec._se_v1("").intern();
            this.fifthPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.sixthPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.seventhPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.eighthPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.ninthPath = basePrefix + XorStringCodec._se_v1("").intern();
            this.tenthPath = basePrefix + XorStringCodec._se_v1("").intern();
        }
    }

    /**
     * Signs the app id and push id with app_key and posts them to primaryPath; nothing here
     * catches errors, so failures come back only in the form execute() gives them.
     */
    public UploadResult createPrimaryRequest(String app_id, String app_key, String pushID) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), app_id);
        params.put(XorStringCodec._se_v1("").intern(), pushID);

        // The copy is taken before the signature is added, so the signature is sent but is not
        // among the signed entries; LinkedHashMap keeps the entries in insertion order even though
        // the variable is typed as HashMap.
        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, app_key);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        // Unlike the file upload and createLRequest, this logs the full upload map including the
        // signature, since no key is among its values.
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(primaryPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * status is sent as its decimal text (3 becomes "3") and canPush as one of two fixed strings;
     * both lie inside the signed map, so changing either changes the signature.
     */
    public UploadResult createFlaggedRequest(String appId, String appKey, String pushId, int status, boolean canPush) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), pushId);
        params.put(XorStringCodec._se_v1("").intern(), String.valueOf(status));
        params.put(XorStringCodec._se_v1("").intern(), canPush ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        // The log line starts with the target path, so overseas and domestic addresses can be told
        // apart in the output.
        DebugLogger.i(XorStringCodec._se_v1("").intern(), flaggedPath + XorStringCodec._se_v1("").intern() + upload);
        
        return HttpRequests.post(flaggedPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * The signing key here is a fixed string and app_key travels as an ordinary parameter; the zip
     * file is attached through addFile under a fixed field name and sent to an address that is not
     * one of the path fields.
     */
    public UploadResult<String> createFileUploadRequest(String app_id, String app_key, String app_icon, File zipFile) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), app_id);
        params.put(XorStringCodec._se_v1("").intern(), app_key);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, XorStringCodec._se_v1("").intern());
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        // TextUtils.isEmpty is true for both null and "", so either leaves the icon out; when
        // present it is added after signing and so is not covered by the signature.
        if(!TextUtils.isEmpty(app_icon)) {
            upload.put(XorStringCodec._se_v1("").intern(), app_icon);
        }
        // the app key is kept out of the log
        Map<String, String> logged = new LinkedHashMap<>(upload);
        // removeAll on the values view drops every entry whose value equals app_key, not only the
        // key's own entry; for example, an app id equal to the key would also be missing from the
        // log. The upload map itself is unchanged because logged is a separate copy.
        logged.values().removeAll(Collections.singleton(app_key));
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + logged);
        return HttpRequests.upload(XorStringCodec._se_v1("").intern())
                .addParams(upload)
                .addFile(XorStringCodec._se_v1("").intern(), zipFile)
                .build().execute();
    }

    /**
     * Sends the same three signed fields as unsubscribeAlias, but posts them to uploadPath instead
     * of alternatePath, so the target path is the only thing that tells the server which action is
     * meant.
     */
    public UploadResult subscribeAlias(String appId, String appKey, String notificationId, String taskId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);
        params.put(XorStringCodec._se_v1("").intern(), taskId);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(uploadPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * The boolean is mapped to one of two fixed strings before signing, in the same way canPush is
     * mapped in createFlaggedRequest.
     */
    public UploadResult createGRequest(String appId, String appKey, String notificationId, boolean status) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);
        params.put(XorStringCodec._se_v1("").intern(), status ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        // As in createFlaggedRequest, the path is logged ahead of the parameters.
        DebugLogger.i(XorStringCodec._se_v1("").intern(), altPath + XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(altPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * Uses the get builder rather than post; createERequest and createKRequest do the same, while
     * every other method posts.
     */
    public UploadResult createCRequest(String appId, String appKey, String notificationId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.get(secondaryPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * Mirror of subscribeAlias with the same field order and signing; only the target path
     * differs.
     */
    public UploadResult unsubscribeAlias(String appId, String appKey, String notificationId, String taskId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);
        params.put(XorStringCodec._se_v1("").intern(), taskId);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(alternatePath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * Same two signed fields as createCRequest and createJRequest; what the server does with them
     * depends only on the path (quaternaryPath) and the get method.
     */
    public UploadResult createERequest(String appId, String appKey, String notificationId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.get(quaternaryPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * appKey is both a signed parameter and the signing key, so it appears in the request, which
     * is why the logged copy strips it below; clickTime is passed through exactly as given, with
     * no formatting.
     */
    public UploadResult createLRequest(String appId, String appKey, String notificationId, String clickTime) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), appKey);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);
        params.put(XorStringCodec._se_v1("").intern(), clickTime);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        // the app key is kept out of the log
        Map<String, String> logged = new LinkedHashMap<>(upload);
        // Same value-based removal as in the file upload: any entry equal to appKey is hidden from
        // the log, while upload still carries it.
        logged.values().removeAll(Collections.singleton(appKey));
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + logged);
        return HttpRequests.post(seventhPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * Posts app id and notification id, signed with appKey, to fifthPath.
     */
    public UploadResult createJRequest(String appId, String appKey, String notificationId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(fifthPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * The third value is signed and sent verbatim as a string; any serialisation of its contents
     * must happen in the caller.
     */
    public UploadResult createMRequest(String appId, String appKey, String notificationId, String henReportRequest) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), notificationId);
        params.put(XorStringCodec._se_v1("").intern(), henReportRequest);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.post(eighthPath)
                .addParams(upload)
                .build()
                .execute();
    }

    /**
     * The device identifier is signed together with the app id and sent with the get builder to
     * sixthPath.
     */
    public UploadResult createKRequest(String appId, String appKey, String imei) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(XorStringCodec._se_v1("").intern(), appId);
        params.put(XorStringCodec._se_v1("").intern(), imei);

        HashMap<String, String> upload = new LinkedHashMap<>(params);
        String sign = ParamSigner.sign(params, appKey);
        upload.put(XorStringCodec._se_v1("").intern(), sign);
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upload);
        return HttpRequests.get(sixthPath)
                .addParams(upload)
                .build()
                .execute();
    }
}
