/*
 * Looks up PackageInfo for the running app and for other packages, and derives values from it: a
 * label, signature digests, install times, an install-type code, requested permissions, service
 * names and a bitmask of resolvable services. getPackageInfo picks query flags, checks a cache
 * keyed by package and flags, then calls queryPackageInfo. That method tries PackageManager first
 * and falls back to a raw binder transaction on a service object reached by reflection. Package
 * info, labels and digests live in three static maps shared by all callers; the first two are
 * pruned once they reach 100 entries. Most methods swallow failures and return null, "", 0 or -1.
 */
package cn.jiguang.commons.config;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUtils2 {
    /**
     * Resolved once by reflection in queryPackageInfoRemote; volatile so the double-checked
     * initialisation there publishes the object to other threads.
     */
    private static volatile Object service;

    /**
     * Keyed by package name, a separator and the flag value, so one package queried with different
     * flags gets separate entries.
     */
    private static final ConcurrentHashMap<String, PackageInfo> packageInfoCache = new ConcurrentHashMap<>();
    /**
     * Keyed by package name, a separator and the algorithm name; only non-empty digests are
     * stored, so failed digests are retried on the next call.
     */
    private static final ConcurrentHashMap<String, String> signatureCache = new ConcurrentHashMap<>();
    /**
     * Keyed by bare package name.
     */
    private static final ConcurrentHashMap<String, String> labelCache = new ConcurrentHashMap<>();
    /**
     * Flag mask for the own package when no extra flags are given; null until the first such
     * lookup.
     */
    private static final AtomicReference<Integer> cachedFlags = new AtomicReference<>(null);
    /**
     * Empty until getSelfPackageName fills it from the context; not synchronized, so concurrent
     * first calls may each assign it.
     */
    private static String selfPackageName = "";

    // 1: system app, 2: updated system app, 0: source path contains the package name, 3: other path, -1: unknown
    private static int resolveInstallType(ApplicationInfo applicationInfo, boolean checkPath) {
        if (applicationInfo == null) {
            return -1;
        }

        try {
            // The system flag is checked first, so an updated system app gives 2 and any other
            // system app gives 1 whatever checkPath is.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    return 2;
                }
                return 1;
            }

            // With checkPath false, sourceDir is null and every non-system app returns -1, so
            // codes 0 and 3 only appear when checkPath is true.
            String sourceDir = checkPath && applicationInfo != null ? applicationInfo.sourceDir : null;

            if (TextUtils.isEmpty(sourceDir)) {
                return -1;
            }

            // Returns 0 only when the path starts with none of the three prefixes and also
            // contains the package name; every other non-empty path gives 3.
            if (!sourceDir.startsWith(XorStringCodec._se_v1("").intern()) &&
                    !sourceDir.startsWith(XorStringCodec._se_v1("").intern()) &&
                    !sourceDir.startsWith(XorStringCodec._se_v1("").intern()) &&
                    sourceDir.contains(applicationInfo.packageName)) {
                return 0;
            }
            return 3;

        } catch (Throwable e) {
            return -1;
        }
    }

    public static boolean isSystemType(int type) {
        // Codes 0 and -1 count as non-system, while 3 (a non-system app whose path failed the
        // check) counts as system alongside 1 and 2.
        return type == 1 ||
                type == 2 ||
                type == 3;
    }

    /**
     * A cached label wins; otherwise the label is loaded, sanitized and cached. If loading throws
     * or yields empty text, the sanitized package name is cached and returned instead, so null
     * only comes back for null info, a missing applicationInfo or an empty package name.
     */
    public static String getAppName(PackageInfo packageInfo) {
        if (packageInfo == null) return null;
        String packageName = packageInfo.packageName;
        if (packageInfo.applicationInfo == null || TextUtils.isEmpty(packageName)) return null;

        String cachedName = labelCache.get(packageName);
        if (cachedName != null) return cachedName;

        try {
            String appName = packageInfo.applicationInfo.loadLabel(AppContext.get().getPackageManager()).toString();
            appName = sanitizeAppName(appName);

            if (!TextUtils.isEmpty(appName)) {
                cacheAppName(packageName, appName);
                return appName;
            }

        } catch (Throwable ignored) {
        }

        String fallbackName = sanitizeAppName(packageName);
        cacheAppName(packageName, fallbackName);
        return fallbackName;
    }

    public static String getSelfAppName() {
        return getAppName(getSelfPackageInfo());
    }

    public static String getPrimarySignatureDigest(PackageInfo packageInfo, boolean enabled) {
        // The three digest getters differ only in the algorithm name; when disabled they return ""
        // without touching the cache.
        if (!enabled) return "";
        return getSignatureHash(packageInfo, CipherConfig.ALGORITHM_A);
    }

    public static String getSecondarySignatureDigest(PackageInfo packageInfo, boolean enabled) {
        if (!enabled) return "";
        return getSignatureHash(packageInfo, CipherConfig.ALGORITHM_B);
    }

    public static String getTertiarySignatureDigest(PackageInfo packageInfo, boolean enabled) {
        if (!enabled) return "";
        return getSignatureHash(packageInfo, CipherConfig.ALGORITHM_C);
    }

    public static long getLastUpdateTime(PackageInfo packageInfo, boolean enabled) {
        // 0 stands for both disabled and missing info; the same holds for getFirstInstallTime.
        if (!enabled) return 0;
        return packageInfo != null ? packageInfo.lastUpdateTime : 0;
    }

    public static long getFirstInstallTime(PackageInfo packageInfo, boolean enabled) {
        if (!enabled) return 0;
        return packageInfo != null ? packageInfo.firstInstallTime : 0;
    }

    public static int getInstallType(PackageInfo packageInfo, boolean checkPath) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return -1;
        }
        return resolveInstallType(packageInfo.applicationInfo, checkPath);
    }

    public static String[] getRequestedPermissions(PackageInfo packageInfo, boolean enabled) {
        if (!enabled) return null;
        return packageInfo != null ? packageInfo.requestedPermissions : null;
    }

    public static int getQueryFlags(boolean shouldScan) {
        // Flags for another package with no extra flags; they depend on the limiter answers for
        // ids 1038 and 1300 at the time of the call.
        return buildQueryFlags(false, shouldScan, 0, false);
    }

    private static int buildQueryFlags(boolean isSelf, boolean shouldScan, int inputFlags, boolean useFixed) {
        // For the own package, useFixed returns the input unchanged; otherwise the base signature
        // flags, 0x108f and the input are OR-ed together.
        if (isSelf) {
            return useFixed ? inputFlags : getBaseFlags() | 0x108f | inputFlags;
        }

        // Other packages always get GET_SERVICES; signature flags are added only when id 1038 is
        // allowed, and GET_PERMISSIONS only when id 1300 is allowed.
        FrequencyLimiter limiter = FrequencyLimiter.getInstance();
        boolean shouldPackages = limiter.tryAcquire(1038, shouldScan);
        boolean shouldDebugPermission = limiter.tryAcquire(1300, shouldScan);

        int computedFlags = PackageManager.GET_SERVICES;

        if (shouldPackages) {
            computedFlags |= getBaseFlags();
        }
        if (shouldDebugPermission) {
            computedFlags |= PackageManager.GET_PERMISSIONS;
        }

        // Caller flags are merged after removing any signature or permission bits the limiter
        // refused, so extraFlags cannot add them back. For example, input GET_PERMISSIONS with
        // only 1038 allowed gives GET_SERVICES plus the base flags.
        if (inputFlags != 0) {
            int filteredFlags = inputFlags;

            if (!shouldPackages) {
                // On P and above both signature flags are cleared, matching the two bits
                // getBaseFlags sets there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    filteredFlags &= ~(PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES);
                } else {
                    filteredFlags &= ~PackageManager.GET_SIGNATURES;
                }
            }

            if (!shouldDebugPermission) {
                filteredFlags &= ~PackageManager.GET_PERMISSIONS;
            }

            computedFlags |= filteredFlags;
        }

        return computedFlags;
    }

    public static PackageInfo getSelfPackageInfo() {
        return getPackageInfo(AppContext.get().getPackageName(), false, 0, false);
    }

    public static PackageInfo getPackageInfoBasic(String packageName, boolean shouldScan) {
        // shouldScan is not passed on; the lookup always runs with false and no extra flags.
        return getPackageInfo(packageName, false, 0, false);
    }

    public static PackageInfo getPackageInfoWithFlags(String packageName, boolean shouldScan, int extraFlags) {
        return getPackageInfo(packageName, shouldScan, extraFlags, false);
    }

    /**
     * The own package first gets a fixed mask: the cached mask when extraFlags is 0, otherwise
     * mask plus extraFlags. If that finds nothing, or for any other package, a second mask is
     * used: extraFlags as-is when bypassFilters is set and extraFlags is non-zero, otherwise
     * buildQueryFlags. For the own package that second mask is just extraFlags. Each lookup checks
     * the cache first and stores only non-null results.
     */
    public static PackageInfo getPackageInfo(String packageName, boolean shouldScan, int extraFlags, boolean bypassFilters) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            boolean isSelf = TextUtils.equals(packageName, getSelfPackageName());
            int finalFlags;
            PackageInfo result = null;

            if (isSelf) {
                if (extraFlags == 0) {
                    Integer cachedValue = cachedFlags.get();
                    if (cachedValue == null) {
                        finalFlags = getBaseFlags() | 0x108f;
                        // When two threads compute the mask at once, compareAndSet keeps one value
                        // and the losing thread reads the stored one.
                        if (!cachedFlags.compareAndSet(null, finalFlags)) {
                            finalFlags = cachedFlags.get();
                        }
                    } else {
                        finalFlags = cachedValue;
                    }
                } else {
                    finalFlags = getBaseFlags() | 0x108f | extraFlags;
                }

                String cacheKey = buildCacheKey(packageName, finalFlags);
                result = packageInfoCache.get(cacheKey);

                if (result == null) {
                    result = queryPackageInfo(packageName, finalFlags);
                    if (result != null) {
                        trimPackageInfoCache();
                        packageInfoCache.put(cacheKey, result);
                    }
                }
            }

            if (result == null) {
                int finalFlagsComposite = bypassFilters && extraFlags != 0
                        ? extraFlags
                        : buildQueryFlags(isSelf, shouldScan, extraFlags, true);

                String cacheKey = buildCacheKey(packageName, finalFlagsComposite);
                result = packageInfoCache.get(cacheKey);

                if (result == null) {
                    result = queryPackageInfo(packageName, finalFlagsComposite);
                    if (result != null) {
                        trimPackageInfoCache();
                        packageInfoCache.put(cacheKey, result);
                    }
                }
            }

            return result;

        } catch (Throwable e) {
            // Any failure, including one from the context or cache, is logged and ends in null.
            Logger3.logError(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + packageName, e);
            return null;
        }
    }

    private static int getBaseFlags() {
        // On P and above both signature flags are requested, because getSignatureHash reads
        // signingInfo there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES;
        }
        return PackageManager.GET_SIGNATURES;
    }

    private static String buildCacheKey(String packageName, int flags) {
        return packageName + XorStringCodec._se_v1("").intern() + flags;
    }

    /**
     * Empty names or labels are never stored, so getAppName recomputes them on the next call.
     */
    private static void cacheAppName(String packageName, String appName) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
            return;
        }
        trimAppNameCache();
        labelCache.put(packageName, appName);
    }

    public static boolean isSelfPackage(String name) {
        return TextUtils.equals(name, getSelfPackageName());
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }
        // Path checking runs only when the limiter allows id 1033; otherwise a non-system app
        // resolves to -1 and counts as non-system.
        boolean shouldCheckFunctions = FrequencyLimiter.getInstance().tryAcquire(1033, false);
        return isSystemType(resolveInstallType(packageInfo.applicationInfo, shouldCheckFunctions));
    }

    /**
     * On P and above the signatures come from signingInfo: the APK content signers when there are
     * several signers, else the signing certificate history. Below P the legacy signatures array
     * is used. Only the first signature is digested and formatted as colon-separated hex.
     */
    private static String getSignatureHash(PackageInfo packageInfo, String algorithmType) {
        if (packageInfo == null) {
            return "";
        }

        String cacheKey = packageInfo.packageName + XorStringCodec._se_v1("").intern() + algorithmType;
        String cachedHash = signatureCache.get(cacheKey);

        if (cachedHash != null) {
            return cachedHash;
        }

        Signature[] signatures = null;

        if (packageInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (packageInfo.signingInfo != null) {
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        signatures = packageInfo.signingInfo.getApkContentsSigners();
                    } else {
                        signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                    }
                }
            } else {
                signatures = packageInfo.signatures;
            }
        }

        // Also reached when the info was fetched without signature flags, since the signing data
        // is then absent.
        if (signatures == null || signatures.length == 0) {
            return "";
        }

        try {
            byte[] signatureBytes = signatures[0].toByteArray();
            byte[] digestBytes = null;
            // An algorithm name matching none of the three leaves digestBytes null and yields "".
            if (TextUtils.equals(algorithmType, CipherConfig.ALGORITHM_A)) {
                digestBytes = HashUtils.digestPrimary(signatureBytes);
            } else if (TextUtils.equals(algorithmType, CipherConfig.ALGORITHM_B)) {
                digestBytes = HashUtils.digestSecondary(signatureBytes);
            } else if (TextUtils.equals(algorithmType, CipherConfig.ALGORITHM_C)) {
                digestBytes = HashUtils.digestTertiary(signatureBytes);
            }

            if (digestBytes == null) {
                return "";
            }

            String resultHash = HashUtils.toColonHex(digestBytes, ':');
            signatureCache.put(cacheKey, resultHash);
            return resultHash;

        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns one name per ServiceInfo in order; services are only present when the query flags
     * included GET_SERVICES, otherwise an empty array comes back.
     */
    public static String[] getServiceNames(PackageInfo packageInfo) {
        try {
            if (packageInfo == null || packageInfo.services == null || packageInfo.services.length == 0) {
                return new String[0];
            }

            ServiceInfo[] services = packageInfo.services;
            String[] serviceNames = new String[services.length];
            if (services != null && services.length > 0) {
                for (int i = 0; i < services.length; i++) {
                    serviceNames[i] = services[i].name;
                }
            }
            return serviceNames;

        } catch (Throwable ignored) {
            return new String[0];
        }
    }

    /**
     * Adds 2, 1 and 4 when SERVICE_A, SERVICE_B and SERVICE_C resolve inside packageName, so the
     * result ranges over 0 to 7. For example, only A and C resolving gives 6. A failure part-way
     * keeps the values already added.
     */
    public static int getComponentFlags(String packageName, boolean shouldCheck) {
        if (!shouldCheck) {
            return 0;
        }

        int flags = 0;
        try {
            PackageManager packageManager = AppContext.get().getPackageManager();

            Intent baseIntent = new Intent();
            baseIntent.setClassName(packageName, CipherConfig.SERVICE_A);
            ResolveInfo baseService = packageManager.resolveService(baseIntent, 0);
            if (baseService != null) {
                flags += 2;
            }

            Intent extensionIntent = new Intent();
            extensionIntent.setClassName(packageName, CipherConfig.SERVICE_B);
            ResolveInfo extensionService = packageManager.resolveService(extensionIntent, 0);
            if (extensionService != null) {
                flags += 1;
            }

            Intent auxiliaryIntent = new Intent();
            auxiliaryIntent.setClassName(packageName, CipherConfig.SERVICE_C);
            ResolveInfo auxiliaryService = packageManager.resolveService(auxiliaryIntent, 0);
            if (auxiliaryService != null) {
                flags += 4;
            }

        } catch (Throwable ignored) {
        }
        return flags;
    }

    /**
     * The remote path runs only when PackageManager throws or returns null, and its result is
     * accepted only with a non-empty packageName.
     */
    private static PackageInfo queryPackageInfo(String packageName, int flags) {
        try {
            PackageInfo info = AppContext.get().getPackageManager().getPackageInfo(packageName, flags);
            if (info != null) {
                return info;
            }
        } catch (Throwable ignored) {
        }

        try {
            PackageInfo info = queryPackageInfoRemote(packageName, flags);
            if (info != null && !TextUtils.isEmpty(info.packageName)) {
                return info;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    // Queries the package info directly over the binder interface obtained by reflection
    private static PackageInfo queryPackageInfoRemote(String packageName, int flags) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Double-checked locking: the service is obtained once by invoking a static
            // no-argument method whose class and method names are decoded from Base64.
            if (service == null) {
                synchronized (PackageUtils2.class) {
                    if (service == null) {
                        String className = new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT));
                        String methodName = new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT));

                        Class<?> targetClass = Class.forName(className);
                        Method method = targetClass.getMethod(methodName);

                        service = method.invoke(null);
                    }
                }
            }

            // The object must implement IInterface; otherwise the cast throws and the catch
            // returns null.
            IInterface iinterface = (IInterface) service;
            IBinder iBinder = iinterface.asBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                String interfaceToken = iBinder.getInterfaceDescriptor();
                // The parcel must match the remote method's arguments in order: interface token,
                // package name, flags written as a long, then an int 0. The reply is read as an
                // exception header, then a presence int, then the PackageInfo.
                data.writeInterfaceToken(interfaceToken);
                data.writeString(packageName);
                data.writeLong(flags);
                data.writeInt(0);
                iBinder.transact(3, data, reply, 0);

                reply.readException();
                int result = reply.readInt();
                return result != 0 ? PackageInfo.CREATOR.createFromParcel(reply) : null;

            } finally {
                // Recycling in finally returns both parcels even when transact or parsing throws.
                data.recycle();
                reply.recycle();
            }

        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + packageName
                            + "" + e.getMessage());
            return null;
        }
    }

    private static String getSelfPackageName() {
        if (!TextUtils.isEmpty(selfPackageName)) {
            return selfPackageName;
        }
        selfPackageName = AppContext.get().getPackageName();
        return selfPackageName;
    }

    private static void trimPackageInfoCache() {
        // Once the map holds 100 entries, every key not starting with the own package name plus a
        // suffix is dropped in one pass, so own-package entries survive.
        if (packageInfoCache.size() < 100) {
            return;
        }

        String cacheDomain = AppContext.get().getPackageName() + XorStringCodec._se_v1("").intern();
        Iterator<String> iterator = packageInfoCache.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.startsWith(cacheDomain)) {
                iterator.remove();
            }
        }

        Logger3.logDebug(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern());
    }

    private static void trimAppNameCache() {
        // Same rule as trimPackageInfoCache, applied to labelCache, whose keys are bare package
        // names.
        if (labelCache.size() < 100) {
            return;
        }

        String cacheDomain = getSelfPackageName() + XorStringCodec._se_v1("").intern();
        Iterator<String> iterator = labelCache.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.startsWith(cacheDomain)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the pattern's matches from input. When the default-encoding bytes exceed 30, it
     * returns the cleaned text cut to the character count of the first 30 bytes decoded with a
     * named charset. For example, 30 bytes decoding to 10 characters give the first 10 cleaned
     * characters. Input of 30 bytes or less is returned as given. An exception leaves input
     * unchanged.
     */
    private static String sanitizeAppName(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        Pattern pattern = Pattern.compile(XorStringCodec._se_v1("").intern());
        Matcher matcher = pattern.matcher(input);
        String processed = matcher.replaceAll("");

        try {
            byte[] bytes = input.getBytes();
            if (bytes.length > 30) {
                String limitedPart = new String(bytes, 0, 30, XorStringCodec._se_v1("").intern());
                input = processed.substring(0, limitedPart.length());
            }
        } catch (Throwable ignored) {
        }

        return input;
    }
}
