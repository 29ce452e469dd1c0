/*
 * Picks one device-identifier source for the upper-cased Build.MANUFACTURER in a static
 * initializer, then serves it through checkSupported and getIdentifier. Sources follow the
 * IdSource contract: isSupported probes whether a vendor component is present, shouldCheck
 * prepares a connection, and getIdentifier reads and caches the value. The service-based sources
 * bind through ServiceConnector, which waits up to one second on a latch for onServiceConnected
 * and then wraps the binder in BinderProxy for a raw transact call. The provider-based sources
 * query or call a ContentProvider, and ReflectiveSource loads a class by name and invokes a method
 * on it. appContext and ready are package-level state that the static entry points read before
 * delegating to the chosen source.
 */
package com.getui.gtc.dim.channel;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;
import com.getui.gtc.dim.pkginfo.PackageInfoFetcher;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 根据设备厂商选择获取设备标识的方式
 */
public class IdentifierManager {
    /**
     * Chosen once by the static initializer. It stays null when the manufacturer matches no case,
     * which makes checkSupported return false and getIdentifier return null.
     */
    final static IdSource source;
    /**
     * Upper-cased at class load so the hash and equals checks below compare against a single
     * letter case.
     */
    public static final String manufacturer = android.os.Build.MANUFACTURER.toUpperCase();
    /**
     * Must be set before any lookup; both static entry points return false or null while it is
     * null.
     */
    static Context appContext;
    /**
     * Gate for getIdentifier: even with a context and a source present, no lookup happens until
     * this is true.
     */
    static boolean ready;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static IdentifierManager instance;

    /**
     * Lazy singleton. The outer null test skips locking once the instance exists, and the inner
     * test under the class lock stops two racing threads from both constructing one.
     */
    public static IdentifierManager getInstance() {
        if (instance == null) {
            synchronized (IdentifierManager.class) {
                if (instance == null)
                    instance = new IdentifierManager();
            }
        }

        return instance;
    }

    static {
        // 按厂商名的哈希值及内容选出对应的标识来源
        int vendorIndex = -1;
        // The hash narrows the candidates quickly, but every case still confirms with equals
        // because different names can share a hash code; a hash match with a different name leaves
        // vendorIndex at -1.
        switch (manufacturer.hashCode()) {
            case -2053026509:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 0;
                break;
            case -1881642058:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 1;
                break;
            case -1712043046:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 2;
                break;
            case -1706170181:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 3;
                break;
            case -1134767290:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 4;
                break;
            case -602397472:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 5;
                break;
            case 89198:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 6;
                break;
            case 89200:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 7;
                break;
            case 2018896:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 8;
                break;
            case 2255112:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 9;
                break;
            case 2432928:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 10;
                break;
            case 2634924:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 11;
                break;
            case 68924490:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 12;
                break;
            case 73239724:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 13;
                break;
            case 74632627:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 14;
                break;
            case 77852109:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 15;
                break;
            case 630905871:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 16;
                break;
            case 1670208650:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 17;
                break;
            case 1972178256:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 18;
                break;
            case 2141820391:
                if (manufacturer.equals(XorStringCodec.xorTransform("").intern()))
                    vendorIndex = 19;
                break;
            // An unknown manufacturer falls through here with vendorIndex still -1.
            default:
                break;
        }

        IdSource tmpSource;
        // Several vendor indices map to one source class. For example, indices 0, 6, 7 and 16 all
        // get DefaultServiceSource, and 1, 5 and 10 all get PackageSignatureSource.
        switch (vendorIndex) {
            case 0:
            case 6:
            case 7:
            case 16:
                tmpSource = new DefaultServiceSource();
                break;
            case 1:
            case 5:
            case 10:
                tmpSource = new PackageSignatureSource();
                break;
            case 2:
                tmpSource = new ServiceIntentSource();
                break;
            case 3:
            case 4:
            case 15:
                tmpSource = new ReflectiveSource();
                break;
            case 8:
                tmpSource = new EncodedServiceSource();
                break;
            case 9:
            case 11:
                tmpSource = new ProviderDefaultSource();
                break;
            case 12:
                tmpSource = new BoundServiceSource();
                break;
            case 13:
                tmpSource = new ProviderCursorSource();
                break;
            case 14:
                tmpSource = new ProviderSupport();
                break;
            case 17:
                tmpSource = new FixedVersionSource();
                break;
            case 18:
            case 19:
                tmpSource = new PlainServiceSource();
                break;
            // Reached for vendorIndex -1, so source ends up null.
            default:
                tmpSource = null;
                break;
        }
        // Assigned through a temporary because the static final field may be written only once in
        // the initializer.
        source = tmpSource;
    }

    /**
     * Returns false for a missing context or source and swallows any probe failure, so callers
     * always get a plain boolean and never an exception.
     */
    static boolean checkSupported() {
        boolean supported = false;
        try {
            if (appContext == null || source == null)
                return false;

            // Delegates to the source's own probe; ServiceBase, ProviderBase and ProviderSupport
            // memoise their first completed answer.
            supported = source.isSupported(appContext);
        } catch (Throwable ignore) {
        }

        return supported;
    }

    /**
     * Any exception from the source is swallowed and reported as null, the same value returned
     * when not ready or unsupported.
     */
    public static String getIdentifier() {
        String id = null;
        try {
            if (appContext == null)
                return null;

            if (source != null && ready)
                id = source.getIdentifier(appContext);
        } catch (Throwable ignore) {
        }

        return id;
    }

    /**
     * Shared base for service-bound sources: shouldCheck binds, and getIdentifier then sends one
     * transaction through the connector's proxy and caches the reply. Subclasses change the bind
     * target through the constructor and the call's arguments and transaction code through the
     * protected hooks.
     */
    static class ServiceBase implements IdSource {
        /**
         * checked and available memoise the package probe so later isSupported calls can skip the
         * package lookup.
         */
        private boolean checked = false;
        private final String packageName, className, action, descriptor;
        /**
         * Package-visible so BoundServiceSource can fill it from its asynchronous callback.
         */
        String cachedId;
        private boolean available = false;
        ServiceConnector connector;
        /**
         * One-shot latch shared with the connector: once the first onServiceConnected counts it
         * down, later awaits return at once.
         */
        private final CountDownLatch connectedLatch = new CountDownLatch(1);

        public ServiceBase(String pkgName, String clzName, String acName, String desc) {
            packageName = pkgName;
            className = clzName;
            action = acName;
            descriptor = desc;
        }

        /**
         * Base sources send no action; BinderProxy.callRemote leaves empty arguments out of the
         * parcel.
         */
        protected String getAction() {
            return null;
        }

        @Override
        public boolean isSupported(Context context) {
            if (checked)
                return available;

            if (context != null && !TextUtils.isEmpty(packageName)) {
                try {
                    PackageInfo info = PackageInfoFetcher.getPackageInfo(packageName, 0);
                    // From API 28 the long version code is read, and before that the int
                    // versionCode; either way a version of at least 1 counts as installed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        return info.getLongVersionCode() >= 1;
                    available = info.versionCode > 0;
                } catch (Throwable ignore) {
                    // A lookup failure, such as the package not being installed, is reported as
                    // unsupported.
                    return false;
                }
            } else
                available = false;

            checked = true;
            return available;
        }

        /**
         * Becomes the transaction code in callRemote; FixedVersionSource and EncodedServiceSource
         * return 2 instead.
         */
        protected int getSourceType() {
            return 1;
        }

        @Override
        public String getIdentifier(Context context) {
            // Queries only while nothing is cached; a non-empty id is returned without touching
            // the binder.
            if (TextUtils.isEmpty(cachedId)) {
                // Requires shouldCheck to have bound and produced a proxy first; otherwise the
                // still null or empty cachedId is returned.
                if (connector == null || connector.proxy == null)
                    return cachedId;

                try {
                    cachedId = connector.proxy.callRemote(getPackageName(context),
                            getSignature(context), getAction(), getSourceType());
                    // Unbinds only after a non-empty result, so an empty reply keeps the
                    // connection open for another attempt.
                    if (!TextUtils.isEmpty(cachedId) && connector != null)
                        context.unbindService(connector);
                } catch (Throwable ignore) {
                }
            }

            return cachedId;
        }

        protected String getSignature(Context context) {
            return null;
        }

        protected String getPackageName(Context context) {
            return null;
        }

        @Override
        public boolean shouldCheck(Context context) {
            if (context == null || TextUtils.isEmpty(packageName))
                return false;
            else {
                // The connector is created once and reused, so after a successful bind it keeps
                // its proxy and a later call returns true without rebinding.
                if (connector == null)
                    connector = new ServiceConnector(descriptor, connectedLatch);

                Intent intent = new Intent();
                // With no class name the intent targets only the package; otherwise it names the
                // exact component.
                if (TextUtils.isEmpty(className))
                    intent.setPackage(packageName);
                else
                    intent.setComponent(new ComponentName(packageName, className));

                if (!TextUtils.isEmpty(action))
                    intent.setAction(action);

                // Blocks the calling thread for up to one second while waiting for the connection.
                return connector.bindAndWait(context, intent);
            }
        }
    }

    /**
     * Reads the identifier from the first row of a ContentProvider query. supported and cachedId
     * are static, so all ProviderBase subclass instances in the process share one support flag and
     * one cached id, while checked belongs to each instance.
     */
    public static class ProviderBase implements IdSource {
        protected static boolean supported;
        protected boolean checked = false;
        private String authority, path;
        private static String cachedId;
        /**
         * Passed as the fourth argument of query, which is selectionArgs rather than the
         * projection; ProviderCursorSource sets it before each lookup.
         */
        String[] projection;

        public ProviderBase(String authority, String path) {
            this.authority = authority;
            this.path = path;
        }

        @Override
        public boolean isSupported(Context context) {
            if (checked)
                return supported;

            if (context == null)
                return false;

            try {
                PackageManager pm = context.getPackageManager();
                // Supported only when the package manager resolves the authority to an installed
                // provider.
                supported = pm != null && pm.resolveContentProvider(authority, 0) != null;
            } catch (Throwable ignore) {
                supported = false;
            }

            checked = true;
            return supported;
        }

        @Override
        public String getIdentifier(Context context) {
            if (TextUtils.isEmpty(cachedId)) {
                // The URI is a fixed prefix, the authority, a fixed separator and the path, joined
                // in that order.
                Uri providerUri = Uri.parse(XorStringCodec.xorTransform("").intern() + authority
                        + XorStringCodec.xorTransform("").intern() + path);

                Cursor cursor = null;

                try {
                    cursor = context.getContentResolver().query(providerUri, null, null, projection, null);

                    if (cursor != null) {
                        // Only the first row is read, and the column is found by name. An empty
                        // cursor or a missing column makes getString throw, and the catch turns
                        // that into a null id.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(XorStringCodec.xorTransform("").intern());
                        cachedId = cursor.getString(columnIndex);
                    }
                } catch (Throwable ignore) {
                    cachedId = null;
                } finally {
                    // The cursor is closed on every path, including after a failure.
                    if (cursor != null)
                        cursor.close();
                }
            }

            return cachedId;
        }

        @Override
        public final boolean shouldCheck(Context context) {
            return true;
        }
    }

    /**
     * Loads a class by name and calls a method on a fresh instance of it, passing the Context.
     * cachedId is static and shared across instances.
     */
    public static final class ReflectiveSource implements IdSource {
        private Class<?> clazz = null;
        private static String cachedId;

        @Override
        public final boolean isSupported(Context context) {
            boolean supported = false;
            try {
                // The loaded class is kept for getIdentifier, which needs isSupported to have
                // succeeded first. Otherwise clazz is null and the lookup ends in the catch with a
                // null id.
                clazz = Class.forName(XorStringCodec.xorTransform("").intern());
                supported = true;
            } catch (Throwable ignore) {
            }

            return supported;
        }

        @Override
        public final String getIdentifier(Context context) {
            if (TextUtils.isEmpty(cachedId)) {
                try {
                    Object instance = clazz.newInstance();
                    Method method = clazz.getMethod(XorStringCodec.xorTransform("").intern(), Context.class);
                    // String.valueOf turns a null return into the text "null", which is non-empty
                    // and so is cached like any other result.
                    cachedId = String.valueOf(method.invoke(instance, context));
                } catch (Throwable ig) {
                    cachedId = null;
                }
            }

            return cachedId;
        }

        @Override
        public final boolean shouldCheck(Context context) {
            return true;
        }
    }

    /**
     * Provider source that uses ContentProviderClient.call instead of a cursor query, with
     * per-instance cache and support state.
     */
    static final class ProviderSupport implements IdSource {
        private boolean supported = false;
        private boolean checked = false;
        private String cachedId = null;

        private ProviderSupport() {
        }

        @Override
        public final boolean isSupported(Context context) {
            if (this.checked) {
                return this.supported;
            } else if (context == null) {
                return false;
            } else {
                try {
                    PackageManager pm = context.getPackageManager();
                    this.supported = pm != null && pm.resolveContentProvider(XorStringCodec.xorTransform("").intern(), 0) != null;
                } catch (Throwable ignore) {
                    this.supported = false;
                }
                this.checked = true;
                return this.supported;
            }
        }

        @Override
        public final String getIdentifier(Context context) {
            try {
                if (TextUtils.isEmpty(this.cachedId)) {
                    Uri uri = Uri.parse(XorStringCodec.xorTransform("").intern());
                    // The client is null when no provider answers; bundle then stays null and the
                    // cached value is returned unchanged.
                    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                    Bundle bundle = null;
                    if (client != null) {
                        bundle = client.call(XorStringCodec.xorTransform("").intern(), null, null);

                        try {
                            // The client is released through a method looked up by reflection. Any
                            // failure there is ignored so the bundle already received is still
                            // used.
                            Class<?> clazz = Class.forName(XorStringCodec.xorTransform("").intern());
                            Method method = clazz.getMethod(XorStringCodec.xorTransform("").intern());
                            method.invoke(client);
                        } catch (Throwable ignore) {
                        }
                    }

                    if (bundle == null) {
                        return this.cachedId;
                    }

                    // A status of 0 marks success. A missing status key defaults to -1 and leaves
                    // cachedId as it was.
                    int pr = bundle.getInt(XorStringCodec.xorTransform("").intern(), -1);
                    if (pr == 0) {
                        this.cachedId = bundle.getString(XorStringCodec.xorTransform("").intern());
                    }
                }
            } catch (Throwable ignore) {
                this.cachedId = null;
            }

            return this.cachedId;
        }

        @Override
        public final boolean shouldCheck(Context context) {
            return true;
        }
    }

    /**
     * Binds to an explicit component with no action and keeps the base hooks, so it calls with
     * transaction code 1 and no arguments.
     */
    public static final class ServiceIntentSource extends ServiceBase {
        public ServiceIntentSource() {
            super(
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(), null,
                    XorStringCodec.xorTransform("").intern()
            );
        }
    }

    /**
     * Same binding shape as ServiceIntentSource: package plus class name, no action, and
     * transaction code 1.
     */
    public static final class DefaultServiceSource extends ServiceBase {
        public DefaultServiceSource() {
            super(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(), null,
                    XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * Binds with a package and an action but no class name, so the intent targets the package
     * rather than one component.
     */
    public static final class PlainServiceSource extends ServiceBase {
        public PlainServiceSource() {
            super(XorStringCodec.xorTransform("").intern(), null,
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * Binds to an explicit component like the default sources but calls with transaction code 2.
     */
    public static final class FixedVersionSource extends ServiceBase {
        public FixedVersionSource() {
            super(
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(),
                    null,
                    XorStringCodec.xorTransform("").intern()
            );
        }

        @Override
        protected final int getSourceType() {
            return 2;
        }
    }

    /**
     * Each constructor argument goes through XorStringCodec.xorTransform and then Base64 decoding
     * before it reaches ServiceBase.
     */
    public static final class EncodedServiceSource extends ServiceBase {
        public EncodedServiceSource() {
            super(
                    decode(XorStringCodec.xorTransform("").intern()),
                    decode(XorStringCodec.xorTransform("").intern()),
                    decode(XorStringCodec.xorTransform("").intern()),
                    decode(XorStringCodec.xorTransform("").intern())
            );
        }

        private static String decode(String s) {
            // The decoded bytes are turned into text with the platform default charset.
            return new String(Base64.decode(s, Base64.DEFAULT));
        }

        @Override
        protected final int getSourceType() {
            return 2;
        }
    }

    /**
     * Carries the binder from the onServiceConnected callback to the thread waiting in
     * bindAndWait, using the latch shared with ServiceBase.
     */
    public static final class ServiceConnector implements ServiceConnection {
        private String descriptor;
        private CountDownLatch connectedLatch;
        IBinder binder;
        BinderProxy proxy;

        ServiceConnector(String desc, CountDownLatch latch) {
            descriptor = desc;
            connectedLatch = latch;
        }

        /**
         * Returns true at once when a proxy already exists.
         */
        final boolean bindAndWait(Context context, Intent intent) {
            if (context == null)
                return false;
            else if (proxy != null)
                return true;

            try {
                boolean isBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                // Waits at most one second. If the connection has not arrived, binder is still
                // null, asInterface returns null, and the bind result is returned anyway.
                connectedLatch.await(1, TimeUnit.SECONDS);

                proxy = BinderProxy.asInterface(binder, descriptor);
                return isBound;
            } catch (Throwable ignore) {
            }

            return false;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                binder = iBinder;
                connectedLatch.countDown();
            } catch (Throwable ignore) {
            }
        }

        /**
         * Clears both fields so the next bindAndWait binds again and getIdentifier stops using a
         * dead proxy.
         */
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            binder = null;
            proxy = null;
        }
    }

    /**
     * Sends the calling app's package name, a hex digest of its first signing certificate and a
     * fixed action with every call.
     */
    public static final class PackageSignatureSource extends ServiceBase {
        /**
         * Caches for the calling app's own package name and digest, kept apart from the bind
         * target held privately by ServiceBase.
         */
        private String packageName, signature;

        public PackageSignatureSource() {
            super(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }

        @Override
        protected final String getAction() {
            return XorStringCodec.xorTransform("").intern();
        }

        @Override
        protected final String getPackageName(Context context) {
            if (TextUtils.isEmpty(packageName))
                packageName = context.getPackageName();

            return packageName;
        }

        @Override
        protected final String getSignature(Context context) {
            if (TextUtils.isEmpty(signature)) {
                try {
                    packageName = getPackageName(context);
                    // GET_SIGNATURES fills packageInfo.signatures, and only the first entry is
                    // hashed.
                    PackageInfo packageInfo = PackageInfoFetcher.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;

                    if (signatures != null && signatures.length > 0) {
                        byte[] byteArray = signatures[0].toByteArray();
                        MessageDigest messageDigest = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
                        byte[] digestBytes = messageDigest.digest(byteArray);
                        StringBuilder builder = new StringBuilder();

                        for (byte b : digestBytes) {
                            // ORing with 256 sets a ninth bit so the hex text always has three
                            // digits, and substring(1, 3) keeps the low two. Example: byte 0x0A
                            // becomes 0x10A, "10a", then "0a"; byte -1 masks to 0xFF, becomes
                            // "1ff", then "ff".
                            builder.append(Integer.toHexString(255 & b | 256).substring(1, 3));
                        }

                        // The digest stays null when there are no signatures or hashing fails, and
                        // callRemote then leaves it out.
                        signature = builder.toString();
                    }
                } catch (Throwable ignore) {
                }
            }

            return signature;
        }
    }

    /**
     * Client-side wrapper that writes the interface token and arguments by hand and reads back one
     * string reply.
     */
    public static final class BinderProxy implements IInterface {
        private IBinder remote;
        private String descriptor;

        private BinderProxy(IBinder remote, String descriptor) {
            this.remote = remote;
            this.descriptor = descriptor;
        }

        static BinderProxy asInterface(IBinder binder, String descriptor) {
            if (binder == null)
                return null;
            else {
                // A binder in this process that already carries a BinderProxy for the descriptor
                // is reused as is; otherwise a new wrapper is built around the remote binder.
                IInterface iin = binder.queryLocalInterface(descriptor);
                return iin instanceof BinderProxy
                        ? (BinderProxy) iin : new BinderProxy(binder, descriptor);
            }
        }

        /**
         * Arguments are written in the fixed order package, signature, action, each only when
         * non-empty, so the remote side gets fewer strings when some are missing. strategy is used
         * as the transaction code.
         */
        final String callRemote(String packageName, String signature, String action, int strategy) {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            String identifier;

            try {
                _data.writeInterfaceToken(descriptor);
                if (!TextUtils.isEmpty(packageName)) {
                    _data.writeString(packageName);
                }

                if (!TextUtils.isEmpty(signature)) {
                    _data.writeString(signature);
                }

                if (!TextUtils.isEmpty(action)) {
                    _data.writeString(action);
                }

                remote.transact(strategy, _data, _reply, 0);
                // readException rethrows an error reported by the remote side; it lands in the
                // catch and yields an empty string.
                _reply.readException();
                identifier = _reply.readString();
            } catch (Throwable ignore) {
                try {
                    _data.recycle();
                    _reply.recycle();
                } catch (Exception ignored) {
                }
                // An empty string on failure is treated by getIdentifier the same as no result, so
                // nothing is cached and no unbind happens.
                identifier = "";
            }

            return identifier;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }
    }

    /**
     * Asks the bound service asynchronously: it sends a callback binder with transaction 2 and
     * waits for the service to call back with a Bundle that holds the id.
     */
    public static final class BoundServiceSource extends ServiceBase {
        /**
         * One-shot: after the first callback counts it down, later waits in getIdentifier return
         * immediately.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        public BoundServiceSource() {
            super(XorStringCodec.xorTransform("").intern(),
                    null, XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }

        /**
         * Same installed-version test as ServiceBase.isSupported, applied to a fixed package and
         * returning false on any lookup failure.
         */
        public static boolean checkVersion() {
            try {
                PackageInfo info = PackageInfoFetcher.getPackageInfo(XorStringCodec.xorTransform("").intern(), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    return info.getLongVersionCode() >= 1;
                else
                    return info.versionCode > 0;
            } catch (Throwable ignore) {
            }

            return false;
        }

        @Override
        public final String getIdentifier(Context context) {
            // 采用直接阻塞方式获取ID
            if (!TextUtils.isEmpty(cachedId))
                return cachedId;

            // Like the base, this needs a bound proxy from shouldCheck, although the transaction
            // itself goes through connector.binder.
            if (connector == null || connector.proxy == null)
                return cachedId;

            try {
                IBinder binder = connector.binder;
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public final void onResult(int code, Bundle bundle) {
                        if (code == 0 && bundle != null)
                            cachedId = bundle.getString(XorStringCodec.xorTransform("").intern());
                        latch.countDown();
                    }
                };

                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(XorStringCodec.xorTransform("").intern());
                    // The callback is passed as a strong binder so the service can reach its
                    // onTransact from its own process.
                    parcel.writeStrongBinder(resultCallback.asBinder());
                    binder.transact(2, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                // Waits up to one second for onResult. On timeout cachedId may still be empty, and
                // the connection stays bound.
                latch.await(1, TimeUnit.SECONDS);
                if (!TextUtils.isEmpty(cachedId) && connector != null) {
                    context.unbindService(connector);
                }
            } catch (Throwable ignore) {
            }

            return cachedId;
        }

        /**
         * Local Binder stub that receives the service's reply and hands the status code and Bundle
         * to onResult.
         */
        abstract static class ResultCallback extends Binder implements IInterface {

            public ResultCallback() {
                // attachInterface registers this object under the descriptor so a local
                // queryLocalInterface returns it directly.
                attachInterface(this, XorStringCodec.xorTransform("").intern());
            }

            public abstract void onResult(int i, Bundle bundle);

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                String descriptor = XorStringCodec.xorTransform("").intern();
                // Code 2 carries the result, INTERFACE_TRANSACTION is answered with the
                // descriptor, and any other code goes to Binder's default handling.
                if (code != 2) {
                    if (code != INTERFACE_TRANSACTION)
                        return super.onTransact(code, data, reply, flags);
                    reply.writeString(descriptor);
                    return true;
                }

                data.enforceInterface(descriptor);
                int i = data.readInt();
                Bundle bundle;
                // A non-zero int flags that a Bundle follows, matching the usual AIDL encoding of
                // a nullable Parcelable.
                if (data.readInt() != 0)
                    bundle = Bundle.CREATOR.createFromParcel(data);
                else
                    bundle = null;
                onResult(i, bundle);
                reply.writeNoException();
                return true;
            }
        }
    }


    /**
     * ProviderBase with a fixed authority and path and no selection arguments.
     */
    public static final class ProviderDefaultSource extends ProviderBase {
        public ProviderDefaultSource() {
            super(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }
    }

    public static final class ProviderCursorSource extends ProviderBase {
        public ProviderCursorSource() {
            super(XorStringCodec.xorTransform("").intern(), "");
        }

        @Override
        public final boolean isSupported(Context context) {
            // When the authority does not resolve, a second URI is queried instead. Support then
            // requires a non-empty column value equal to a fixed expected string.
            if (!super.isSupported(context)) {
                Uri InsideUri = Uri.parse(XorStringCodec.xorTransform("").intern());
                try {
                    Cursor cursor = context.getContentResolver().query(InsideUri, null, null, new String[]{XorStringCodec.xorTransform("").intern()}, null);
                    if (cursor == null)
                        return false;

                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(XorStringCodec.xorTransform("").intern());
                    if (columnIndex >= 0) {
                        String data = cursor.getString(columnIndex);
                        // An empty value returns false without setting checked, so the next call
                        // probes again.
                        if (TextUtils.isEmpty(data))
                            return false;

                        supported = XorStringCodec.xorTransform("").intern().equals(data);
                    } else
                        supported = false;
                } catch (Throwable ignore) {
                    supported = false;
                    return false;
                }
            } else
                supported = true;

            checked = true;
            return supported;
        }

        @Override
        public final String getIdentifier(Context context) {
            // Sets the selection arguments for the inherited query before each lookup. Because
            // cachedId is shared, a value cached earlier is returned without any query.
            projection = new String[]{XorStringCodec.xorTransform("").intern()};
            return super.getIdentifier(context);
        }
    }

    /**
     * Contract the manager relies on: isSupported probes for the vendor component, shouldCheck
     * prepares any connection, and getIdentifier reads the value, returning null or empty when
     * none is available.
     */
    interface IdSource {
        boolean isSupported(Context context);

        String getIdentifier(Context context);

        boolean shouldCheck(Context context);
    }
}
