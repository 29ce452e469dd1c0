/*
 * Looks up PackageInfo through a service object obtained by reflection rather than through a
 * Context's PackageManager. getPackageInfoForUid asks that service for the package names of a uid
 * and, when exactly one name comes back, passes it on to getPackageInfo. getPackageInfo calls
 * queryPackageInfo and throws NameNotFoundException when the result is null. queryPackageInfo
 * chooses its path by SDK level: on API 33 and above it sends a raw binder transaction, and below
 * that it invokes a reflected three-argument method. The service, the reflected methods and a
 * resolved int are cached in unsynchronized static fields, so concurrent first calls may each
 * repeat the reflection.
 */
package com.getui.gtc.dim.pkginfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.lang.reflect.Method;

/**
 * 获取包信息
 */
public final class PackageInfoFetcher {

    /**
     * Whichever of getPackageInfoForUid or queryPackageInfo runs first assigns this field, and
     * later calls reuse the object.
     */
    private static Object service;
    private static Method packageInfoMethod;
    private static Method packageNamesMethod;
    /**
     * Integer.MIN_VALUE marks the value as not resolved yet, so a resolved value equal to
     * MIN_VALUE would never stay cached.
     */
    private static int cachedUid = Integer.MIN_VALUE;

    /**
     * Computes an int from the process uid through a reflected method. Only a successful result is
     * cached.
     */
    private static int resolveUid() {
        if (cachedUid != Integer.MIN_VALUE) {
            return cachedUid;
        }
        try {
            Class<?> cls = Class.forName(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)));
            Method method = cls.getDeclaredMethod(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)), int.class);
            method.setAccessible(true);
            // The argument is the calling process's own uid, so the result is the same on every
            // call and can be cached.
            cachedUid = (int) method.invoke(cls, android.os.Process.myUid());
            return cachedUid;
        } catch (Throwable e) {
            Logger2.log(e);
        }
        // A failure returns 0 without setting cachedUid, so the next call retries the reflection.
        return 0;
    }

    public static PackageInfo getPackageInfoForUid(int uid) {
        PackageInfo pi = null;
        try {
            if (service == null) {
                Class<?> cls = Class.forName(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)));
                service = cls.getMethod(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT))).invoke(null);
            }
            if (packageNamesMethod == null) {
                packageNamesMethod = service.getClass().getMethod(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)), int.class);
            }
            String[] pkgNames = (String[]) packageNamesMethod.invoke(service, uid);
            // Zero names, a null array, or several packages sharing the uid all leave pi null,
            // because only a single name gives an unambiguous package.
            if (pkgNames != null && pkgNames.length == 1) {
                // A NameNotFoundException thrown here is caught and logged below, so this method
                // reports a missing package as null rather than throwing.
                pi = getPackageInfo(pkgNames[0], 0);
            }
        } catch (Throwable e) {
            Logger2.log(e);
        }
        return pi;
    }

    public static PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The third argument comes from resolveUid. If that resolution failed, the value passed is
        // 0.
        PackageInfo pi = queryPackageInfo(packageName, flags, resolveUid());
        if (pi == null) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return pi;
    }

    private static PackageInfo queryPackageInfo(String packageName, int flags, int uid) {
        PackageInfo pi = null;
        try {
            if (service == null) {
                Class<?> cls = Class.forName(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)));
                service = cls.getMethod(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT))).invoke(null);
            }
            // API 33 and above take the binder path. packageInfoMethod is only looked up and
            // cached on the older path.
            if (Build.VERSION.SDK_INT >= 33) {
                pi = queryPackageInfoViaBinder(packageName, flags);
            } else {
                if (packageInfoMethod == null) {
                    packageInfoMethod = service.getClass().getMethod(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.DEFAULT)), String.class, int.class, int.class);
                }
                pi = (PackageInfo) packageInfoMethod.invoke(service, packageName, flags, uid);
            }
        } catch (Throwable t) {
            Logger2.log(t);
        }
        return pi;
    }

    private static PackageInfo queryPackageInfoViaBinder(String packageName, int flags) {
        PackageInfo pi = null;
        try {
            // The cast assumes the reflected service implements IInterface. If it does not, the
            // ClassCastException is caught below and null is returned.
            IInterface binderService = (IInterface) service;
            IBinder binder = binderService.asBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token is taken from the binder's own descriptor, so it matches the interface
                // the remote side checks against.
                data.writeInterfaceToken(binder.getInterfaceDescriptor());
                data.writeString(packageName);
                // flags is widened to a long. The remote reader expects a string, then a long,
                // then an int, in that order.
                data.writeLong(flags);
                data.writeInt(resolveUid());
                // Flag 0 makes this a synchronous call that blocks until the reply parcel is
                // filled.
                binder.transact(3, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply. The outer catch
                // logs it and null is returned.
                reply.readException();
                // A non-zero marker means a PackageInfo follows in the reply, and zero means none
                // was returned.
                if (reply.readInt() != 0) {
                    pi = PackageInfo.CREATOR.createFromParcel(reply);
                }
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            Logger2.log(t);
        }
        return pi;
    }
}
