package com.huawei.appgallery.serviceverifykit.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit;
import com.huawei.appgallery.serviceverifykit.cert.Base64Helper;
import com.huawei.appgallery.serviceverifykit.cert.ByteUtils;
import com.huawei.appgallery.serviceverifykit.cert.CertificateVerifier;
import com.huawei.appgallery.serviceverifykit.cert.log.Logger2;
import com.huawei.appgallery.serviceverifykit.model.VerifyResult;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the components matching the configured intent and verifies their
 * signatures and metadata.
 */
public class ServiceVerifier {

    private Context context;

    private String action;

    private String certSubject;

    private String certIssuer;

    private String checkKey;

    private String checkValue;

    /** a map recorded package names and signatures  . */
    private Map<String, String[]> packageSignatures = new HashMap<String, String[]>();

    /** a map recorded package name and priority  . */
    private Map<String, Integer> packageVersions = new HashMap<String, Integer>();

    private int queryFlags;

    /** the package names to match against . */
    private List<String> allowedPackages = new ArrayList<String>();

    /** the metadata key/value items to check . */
    private List<ServiceVerifyKit.CheckItem> checkItems = new ArrayList<ServiceVerifyKit.CheckItem>();

    private int checkMode = 0;
    
    private int packageVersion = 0;
    
    private int matchMode = 0;
    
    /** whether the package name in the list of allowed apps. */
    private int whitelistMatch = 0;
    
    /** result of matching the check items; 0 when not checked or nothing matched . */
    private int checkResult = 0;

    private String vendorMetaKey;

    private String vendorHelperClass;

    private String manufacturer;

    private Intent intent;

    private ServiceVerifyKit.Builder.ComponentType componentType;

    public ServiceVerifier(Context context) {
        this.context = context;
    }

    /**
     * Adds the integer-valued priority metadata entry to the base priority; when
     * the entry is missing or cannot be read, 1000 is added instead.
     */
    private int resolvePriority(Bundle meta, int basePriority) {
        String priorityStr = XorStringCodec._se_v1("").intern();
        if (meta.containsKey(priorityStr)) {
            try {
                basePriority += meta.getInt(priorityStr);
            } catch (Exception e) {
                Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + meta.getString(priorityStr)
                                + XorStringCodec._se_v1("").intern());
                return basePriority + 1000;
            }
        } else {
            basePriority += 1000;
        }
        return basePriority;
    }

    /**
     * Applies the configured check items against the component metadata.
     * <p>Returns {@code 1} when every item matches (mode 1), the number of matched
     * items (mode 2), or {@code 0} on mismatch/unknown mode.
     */
    private int checkItemsMatch(Bundle meta, int checkMode,
                                List<ServiceVerifyKit.CheckItem> checkItems) {
        int match = 0;
        for (ServiceVerifyKit.CheckItem item : checkItems) {
            if (checkMode == 1) { //all
                if (meta.containsKey(item.getKey())
                        && meta.get(item.getKey()).toString().equals(item.getValue())) {
                    match = 1;
                } else {
                    match = 0;
                    break;
                }
            } else if (checkMode == 2) { //any
                if (meta.containsKey(item.getKey())
                        && meta.get(item.getKey()).toString().equals(item.getValue())) {
                    match++;
                }
            } else {
                Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern());
            }
        }
        return match;
    }

    /**
     * Checks the vendor metadata of the component against the target manufacturer.
     * <p>Returns {@code 0} when the {@link #vendorMetaKey} key is not present,
     * {@code 1} on a case-insensitive match, and {@code -1} otherwise.
     */
    private int checkManufacturer(Bundle meta, String manufacturer) {
        if (meta.containsKey(vendorMetaKey)) {
            String targetManufacturer = meta.getString(vendorMetaKey);
            if (targetManufacturer.equalsIgnoreCase(manufacturer)) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /** Returns 1 when {@code packageName} occurs in {@code allowedPackages}, otherwise 0. */
    private int containsPackage(String packageName, List<String> allowedPackages) {
        int match = 0;
        for (String packageNameItem : allowedPackages) {
            if (packageNameItem.equals(packageName)) {
                match = 1;
            }
        }
        return match;
    }

    /**
     * Builds the {@link VerifyResult} for one verified component.
     * <p>Package identity is established by certificate verification when the check
     * key or value metadata is present (match mode 0, priority from the resolved
     * info), otherwise by signature digest matching against the configured white
     * list (match mode 1). Returns {@code null} when the metadata is missing or the
     * identity check fails.
     */
    private VerifyResult buildVerifiedResult(PackageInfo packInfo,
                                             String signature, String packageName,
                                             int resolvePriority) {
        Bundle applicationMetaData = packInfo.applicationInfo.metaData;
        if (applicationMetaData != null) {
            int manufacturerCheckResult = checkManufacturer(applicationMetaData, manufacturer);
            if (applicationMetaData.containsKey(checkKey) || applicationMetaData.containsKey(checkValue)) {
                if (!checkSignMetaData(applicationMetaData, packageName, signature)) {
                    Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                            XorStringCodec._se_v1("").intern() + packageName);
                    return null;
                }
                matchMode = 0;
                this.packageVersion = resolvePriority;
            } else {
                if (!isSignatureAllowed(packageName, signature)) {
                    Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                            XorStringCodec._se_v1("").intern() + packageName);
                    return null;
                }
                matchMode = 1;
                this.packageVersion = packageVersions.get(packageName);
            }
            if (!allowedPackages.isEmpty()) {
                this.whitelistMatch = containsPackage(packageName, allowedPackages);
            }
            if (!checkItems.isEmpty()) {
                this.checkResult = checkItemsMatch(applicationMetaData, checkMode, checkItems);
            }
            resolvePriority = resolvePriority(applicationMetaData, this.packageVersion);
            VerifyResult verifyResult = new VerifyResult(packageName, resolvePriority,
                    this.matchMode, manufacturerCheckResult, this.whitelistMatch, this.checkResult);
            return verifyResult;
        } else {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + packageName
                    + XorStringCodec._se_v1("").intern());
            return null;
        }
    }

    private String getPackageName(ResolveInfo resolveInfo) {
        String packageName = "";
        if (componentType == ServiceVerifyKit.Builder.ComponentType.ACTIVITY
                || componentType == ServiceVerifyKit.Builder.ComponentType.BROADCAST) {
            packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        } else {
            packageName = resolveInfo.serviceInfo.applicationInfo.packageName;
        }
        return packageName;
    }

    /** Reflectively invokes a static method taking one String with the given argument; returns "" on failure. */
    private static String invokeStaticLookup(String methodName) {
        String value = "";
        Class<?> targetClass = null;
        try {
            targetClass = Class.forName(XorStringCodec._se_v1("").intern());
            Method getMethod = targetClass.getMethod(XorStringCodec._se_v1("").intern(),
                    new Class[] {
                            String.class
                    });
            value = (String) getMethod.invoke(null, methodName);
        } catch (ClassNotFoundException e) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
        } catch (Exception e) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
        }
        return value;
    }

    /** Dispatches to {@code queryIntentServices}, {@code queryIntentActivities} or
     * {@code queryBroadcastReceivers} according to {@link #componentType}. */
    private List<ResolveInfo> queryComponents(PackageManager pm) {
        Intent queryIntent = null;
        List<ResolveInfo> resolveInfos = null;
        if (componentType == null) {
            queryIntent = new Intent(this.action);
            resolveInfos = pm.queryIntentServices(queryIntent, queryFlags);
        } else if (componentType == ServiceVerifyKit.Builder.ComponentType.ACTIVITY) {
            resolveInfos = pm.queryIntentActivities(intent, queryFlags);
        } else if (componentType == ServiceVerifyKit.Builder.ComponentType.BROADCAST) {
            resolveInfos = pm.queryBroadcastReceivers(intent, queryFlags);
        } else {
            queryIntent = intent;
            resolveInfos = pm.queryIntentServices(queryIntent, queryFlags);
        }
        return resolveInfos;
    }

    /**
     * Verifies every resolved component: resolves its package info, digests the
     * first signature when present, and collects the {@link VerifyResult}s that
     * pass {@link #buildVerifiedResult}.
     */
    private List<VerifyResult> verifyResolvedPackages(List<ResolveInfo> resolveInfos,
                                                      PackageManager pm, int flags) {
        String packmgrTag = XorStringCodec._se_v1("").intern();
        String packmgrException = XorStringCodec._se_v1("").intern();
        List<VerifyResult> list = new ArrayList<VerifyResult>();
        VerifyResult verifyResult;
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = getPackageName(resolveInfo);
            PackageInfo packInfo;
            try {
                packInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.INSTANCE.log(packmgrTag, packmgrException + packageName
                        + XorStringCodec._se_v1("").intern());
                continue;
            }
            if (packInfo.applicationInfo == null) {
                Logger2.INSTANCE.log(packmgrTag, packmgrException + packageName
                        + XorStringCodec._se_v1("").intern());
                continue;
            }
            if (packInfo.signatures != null && packInfo.signatures.length > 0) {
                byte[] byteCert = packInfo.signatures[0].toByteArray();
                if (byteCert.length == 0) {
                    Logger2.INSTANCE.log(packmgrTag, packmgrException + packageName
                            + XorStringCodec._se_v1("").intern());
                    continue;
                }

                MessageDigest messageDigest = null;
                try {
                    messageDigest = MessageDigest.getInstance(XorStringCodec._se_v1("").intern());
                } catch (NoSuchAlgorithmException e) {
                    Logger2.INSTANCE.log(packmgrTag, packmgrException + packageName
                            + XorStringCodec._se_v1("").intern());
                    continue;
                }
                byte[] digestCert = messageDigest.digest(byteCert);
                verifyResult = buildVerifiedResult(packInfo,
                        ByteUtils.bytesToString(digestCert, true), packageName, resolveInfo.priority);
                if (verifyResult != null) {
                    list.add(verifyResult);
                }
            } else {
                Logger2.INSTANCE.log(packmgrTag, packmgrException + packageName
                        + XorStringCodec._se_v1("").intern());
                continue;
            }
        }
        return list;
    }

    /**
     * Checks the package name joined with the signature digest against the
     * signature and certificate chain carried in {@link #checkKey} /
     * {@link #checkValue}.
     */
    private boolean checkSignMetaData(Bundle meta, final String packageName, String signDigest) {
        boolean checkResult = true;
        if (!(meta.containsKey(checkKey) && meta.containsKey(checkValue))) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + packageName
                            + XorStringCodec._se_v1("").intern());
            return false;
        }
        final String checkApp = packageName + XorStringCodec._se_v1("").intern() + signDigest;
        checkResult = verifyCertificate(checkApp, meta.getString(checkKey), meta.getString(checkValue));
        if (!checkResult) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
        }
        return checkResult;
    }

    /** Returns {@code true} when {@code signature} equals one of the configured
     * {@link #packageSignatures} entries for {@code packageName}. */
    private boolean isSignatureAllowed(final String packageName, String signature) {
        if (packageSignatures.containsKey(packageName)) {
            String[] packageSignatureArray = packageSignatures.get(packageName);
            if (packageSignatureArray != null) {
                for (String packageSignature : packageSignatureArray) {
                    if (signature.equals(packageSignature)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses the certificate chain, checks it against the root certificate loaded
     * for the context, checks subject and issuer of the first certificate, then
     * verifies the signature over {@code checkData}.
     */
    private boolean verifyCertificate(final String checkData, final String checkSign,
            final String checkCert) {
        if (TextUtils.isEmpty(checkSign) || TextUtils.isEmpty(checkCert)) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        List<X509Certificate> certificates = CertificateVerifier.parseCertificateChain(checkCert);
        if (certificates.size() == 0) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        if (!CertificateVerifier.verifyChain(CertificateVerifier.loadCertificateFromAssets(context), certificates)) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        final X509Certificate eeCertificate = certificates.get(0);
        boolean targetSubject = CertificateVerifier.matchesSubject(eeCertificate, certSubject);
        if (!targetSubject) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        boolean targetSubjectPrincipal = CertificateVerifier.matchesSubjectAttribute(eeCertificate, certIssuer);
        if (!targetSubjectPrincipal) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        byte[] data = null;
        try {
            data = checkData.getBytes(XorStringCodec._se_v1("").intern());
        } catch (UnsupportedEncodingException e) {
            Logger2.INSTANCE.logException(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(), e);
        }
        byte[] signature = Base64Helper.decode(checkSign);
        boolean verifieSignature = CertificateVerifier.verifySignature(eeCertificate, data, signature);
        if (!verifieSignature) {
            Logger2.INSTANCE.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return verifieSignature;
    }

    /**
     * Runs the full pipeline: query matching components, determine the
     * manufacturer name (from {@link Build#MANUFACTURER} or a reflective lookup),
     * and verify everything with signature and metadata flags added to
     * {@code queryFlags}.
     *
     * @return the verified results, or {@code null} when no component resolved.
     */
    public List<VerifyResult> getVerifiedServices() {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = null;
        resolveInfos = queryComponents(pm);
        int resultSize = resolveInfos.size();
        if (resultSize == 0) {
            return null;
        }
        if (TextUtils.isEmpty(vendorHelperClass)) {
            this.manufacturer = Build.MANUFACTURER;
        } else {
            this.manufacturer = ServiceVerifier.invokeStaticLookup(vendorHelperClass);
        }
        return verifyResolvedPackages(resolveInfos, pm,
                PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | queryFlags);
    }

    /** Stores the resolved build configuration consumed by the query and check steps. */
    public void setConfig(String action, String subject, String issuer,
                          String checkKey, String checkValue,
                          Map<String, String[]> packageSignatures,
                          Map<String, Integer> packageVersions, int queryFlags,
                          List<String> allowedPackages,
                          List<ServiceVerifyKit.CheckItem> checkItems, int checkMode,
                          String vendorMetaKey, String vendorHelperClass,
                          Intent intent,
                          ServiceVerifyKit.Builder.ComponentType componentType) {

        this.action = action;
        this.certSubject = subject;
        this.certIssuer = issuer;
        this.checkKey = checkKey;
        this.checkValue = checkValue;
        this.packageSignatures = packageSignatures;
        this.packageVersions = packageVersions;
        this.queryFlags = queryFlags;
        this.allowedPackages = allowedPackages;
        this.checkItems = checkItems;
        this.checkMode = checkMode;
        this.vendorMetaKey = vendorMetaKey;
        this.vendorHelperClass = vendorHelperClass;
        this.intent = intent;
        this.componentType = componentType;
    }
}
