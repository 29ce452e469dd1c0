/*
 * Looks up PackageInfo for a package by reaching the system package service through reflection,
 * with class and method names stored Base64-encoded. getPackageInfo gets a user id from resolveUid
 * and passes it to fetchPackageInfo. That method caches the service object in packageService. It
 * then calls a reflected three-argument method below API 33, or sends a hand-built binder
 * transaction through queryPackageViaBinder. Errors are caught at each level and come back only as
 * null, which getPackageInfo turns into NameNotFoundException. The static fields are shared caches
 * with no synchronization.
 */
package com.igexin.push.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.igexin.log.core.PushLogger;

import java.lang.reflect.Method;

public final class PackageInfoFetcher {
    /**
     * Integer.MIN_VALUE means not yet resolved; only a successful reflective call replaces it.
     */
    private static int cachedUid;
    private static String placeholder;
    private static Object packageService;

    static {
        cachedUid = Integer.MIN_VALUE;
        placeholder = "";
    }

    private static int resolveUid() {
        if (cachedUid != Integer.MIN_VALUE) return cachedUid;

        // Without a context, 0 is returned and nothing is cached, so a later call tries again.
        if (GtcProvider.context() == null) return 0;

        try {
            String className = new String(Base64.decode(
                    XorStringCodec._se_v1("").intern(), Base64.DEFAULT));
            Class<?> cls = Class.forName(className);
            String method = new String(Base64.decode(
                    XorStringCodec._se_v1("").intern(), Base64.DEFAULT));
            // Looks up a method with one int parameter and calls it with this process's uid; cls
            // is passed as the receiver, which reflection ignores if the method is static.
            Method mid = cls.getDeclaredMethod(method, Integer.TYPE);
            mid.setAccessible(true);
            int uid = (Integer) mid.invoke(cls, android.os.Process.myUid());
            cachedUid = uid;
            return uid;
        } catch (Throwable t) {
            // Any reflective failure gives 0 and is not cached.
            return 0;
        }
    }

    /**
     * Fills the request parcel by hand in a fixed order: interface token, package name, flags
     * widened to a long, then the user id. The reply holds an exception header, then a non-zero
     * int if a PackageInfo follows.
     */
    private static PackageInfo queryPackageViaBinder(Object pkgMgrProxy, String packageName, int flags) {
        PackageInfo info = null;
        try {
            IBinder binder = ((IInterface) pkgMgrProxy).asBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(binder.getInterfaceDescriptor());
                data.writeString(packageName);
                data.writeLong(flags);
                data.writeInt(resolveUid());
                // raw binder call, used instead of the reflective lookup from API 33 on
                binder.transact(3, data, reply, 0);
                // Rethrows any exception sent back by the remote side; the outer catch logs it and
                // the method returns null.
                reply.readException();
                if (reply.readInt() != 0) {
                    info = PackageInfo.CREATOR.createFromParcel(reply);
                }
            } finally {
                // Both parcels are recycled in finally whether or not the transaction throws.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
        return info;
    }

    public static PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = fetchPackageInfo(packageName, flags, resolveUid());
        // Null covers every failure below, not only an unknown package, so all of them surface as
        // NameNotFoundException.
        if (info == null) {
            throw new PackageManager.NameNotFoundException(
                    packageName + XorStringCodec._se_v1("").intern());
        }
        return info;
    }

    private static PackageInfo fetchPackageInfo(String packageName, int flags, int uid) {
        PackageInfo info = null;
        try {
            // The service object comes from a static no-argument method and is then reused; if
            // that call fails it stays null and is looked up again next time.
            if (packageService == null) {
                Class<?> providerClass = Class.forName(new String(Base64.decode(
                        XorStringCodec._se_v1("").intern(), Base64.DEFAULT)));
                Method getMethod = providerClass.getMethod(new String(Base64.decode(
                        XorStringCodec._se_v1("").intern(), Base64.DEFAULT)), (Class<?>[]) null);
                packageService = getMethod.invoke(null, (Object[]) null);
            }

            // TIRAMISU is API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = queryPackageViaBinder(packageService, packageName, flags);
            } else {
                String getPackageInfoMethod = new String(Base64.decode(
                        XorStringCodec._se_v1("").intern(), Base64.DEFAULT));
                Method legacyGetInfo = packageService.getClass().getMethod(getPackageInfoMethod,
                        String.class, Integer.TYPE, Integer.TYPE);
                // The uid parameter is used only on this path; the binder path calls resolveUid
                // again itself.
                info = (PackageInfo) legacyGetInfo.invoke(packageService, packageName, flags, uid);
            }
        } catch (Throwable t) {
        }
        // Exceptions from either path are dropped here without logging, leaving info null.
        return info;
    }
}
