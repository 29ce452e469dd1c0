/*
 * Resolves a device identifier by choosing one IdSource implementation in a static initializer,
 * based on the upper-cased Build.MANUFACTURER, and then driving it in a fixed order on each getId
 * call. First initialize checks that the vendor package or provider exists. Then isSupported
 * prepares the channel; for binder sources this binds a service and waits on a shared latch.
 * Finally getId reads the value. Binder sources extend BaseIdSource and send up to three strings
 * through IdBinderProxy.transactString, using getVersion as the transaction code. Results and
 * capability flags are mostly kept in static fields, so a non-empty identifier is computed once
 * per process and then reused.
 */
package com.zx.net;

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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads a device identifier through a manufacturer specific source
 * (bound service, content provider or reflection).
 */
public class DeviceIdHelper {

    /**
     * Double-checked locking on this volatile field creates only one instance, even when several
     * threads race on first use.
     */
    public volatile static DeviceIdHelper instance;
    /**
     * Holds the application context from the most recent call that passed a non-null context;
     * shared by all callers.
     */
    public static Context appContext;
    /**
     * Becomes true once the chosen source's isSupported reports true. A later call changes it only
     * if that call's initialize succeeds.
     */
    public static boolean initialized;

    /**
     * Chosen once by the static initializer and never reassigned. It is null when the manufacturer
     * matches none of the listed names, and then getId returns null on every call.
     */
    public static final IdSource source;

    public static DeviceIdHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (instance == null) {
                    instance = new DeviceIdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * <p>Summary: Get Device Identifier, maybe null</p>
     * <p>CAUTION: Don't call this method on MainThread, binding the service may wait up to one second.</p>
     *
     * @param context an instance of Context
     * @return device identifier
     */
    public String getId(Context context) {
        // Every call with a non-null context runs initialize and isSupported again, so a binder
        // source may bind again. When initialize returns false or throws, initialized keeps
        // whatever value an earlier call left.
        if (source != null && context != null) {
            appContext = context.getApplicationContext();
            boolean available;
            if (appContext != null) {
                try {
                    available = source.initialize(appContext);
                } catch (Throwable ignored) {
                    available = false;
                }
            } else {
                available = false;
            }
            if (available) {
                initialized = source.isSupported(appContext);
            }
        }
        if (initialized) {
            try {
                // The inner checks guard the static fields. Any Throwable from the source's getId
                // falls through to the final null return.
                if (appContext != null && source != null && initialized) {
                    return source.getId(appContext);
                }
                return null;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * getId calls these in order: initialize, then isSupported only if initialize returned true,
     * then getId only after isSupported has succeeded on this or an earlier call.
     */
    public interface IdSource {

        /**
         * Checks whether the source is present on the device, e.g. package or provider exists.
         * @param context an instance of Context
         * @return is initialized
         */
        boolean initialize(Context context);

        /**
         * Prepares the source, e.g. binds its service.
         * @param context an instance of Context
         * @return is supported
         */
        boolean isSupported(Context context);

        /**
         * get device identifier
         * @param context an instance of Context
         * @return ID
         */
        String getId(Context context);
    }

    /**
     * Connects bindService to a caller that blocks. bindAndWait starts the bind and waits on the
     * latch, and onServiceConnected stores the binder and releases the latch. The proxy built from
     * that binder is what BaseIdSource.getId transacts with.
     */
    public static class ServiceConnector implements ServiceConnection {

        public IdBinderProxy proxy;

        public IBinder binder;

        public String descriptor;

        /**
         * For BaseIdSource this is the static initLatch. Once any connection counts it down it
         * stays at zero, so later waits return at once.
         */
        public CountDownLatch connectedLatch;

        public ServiceConnector(String descriptor, CountDownLatch latch) {
            this.descriptor = descriptor;
            this.connectedLatch = latch;
        }

        public boolean bindAndWait(Context context, Intent intent) {
            // A proxy left from an earlier connection means no new bind or wait takes place.
            if (proxy != null) {
                return true;
            }
            try {
                boolean bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                // Waits at most one second and ignores the await result. On timeout binder is
                // still null, so proxy becomes null, yet the method can still return true from
                // bindService.
                connectedLatch.await(1L, TimeUnit.SECONDS);
                IdBinderProxy connected;
                if (binder == null) {
                    connected = null;
                } else {
                    // queryLocalInterface returns an in-process object when the service runs in
                    // this process. Only an IdBinderProxy found that way is reused; otherwise the
                    // raw binder is wrapped in a new proxy.
                    IInterface iInterface = binder.queryLocalInterface(descriptor);
                    connected = iInterface instanceof IdBinderProxy ? ((IdBinderProxy) iInterface) : new IdBinderProxy(binder, descriptor);
                }
                proxy = connected;
                return bound;
            } catch (Throwable e) {
                return false;
            }
        }

        /**
         * ServiceConnection callbacks arrive on the main thread. That is why getId must not run
         * there: the callback could not fire until the one-second wait ends.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binder = service;
                connectedLatch.countDown();
            } catch (Throwable ignored) { }
        }

        /**
         * Clearing proxy makes the next bindAndWait bind again instead of returning early.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            proxy = null;
            binder = null;
        }

    }

    /**
     * Client-side wrapper that marshals calls to the remote binder by hand. Each request starts
     * with the interface token so the service can check the descriptor.
     */
    public static class IdBinderProxy implements IInterface {

        public IBinder remoteBinder;

        public String descriptor;

        public IdBinderProxy(IBinder binder, String descriptor) {
            this.remoteBinder = binder;
            this.descriptor = descriptor;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String transactString(String pkg, String signature, String queryAction, int n) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String txt = "";
            try {
                data.writeInterfaceToken(descriptor);
                // Empty or null arguments are skipped rather than written, so later strings move
                // forward in the parcel. With no package but a signature, for example, the
                // signature is the first string the service reads.
                if (!TextUtils.isEmpty(pkg)) {
                    data.writeString(pkg);
                }
                if (!TextUtils.isEmpty(signature)) {
                    data.writeString(signature);
                }
                if (!TextUtils.isEmpty(queryAction)) {
                    data.writeString(queryAction);
                }
                // n is the transaction code; its caller passes getVersion, which is 1 or 2. Flags
                // 0 makes a blocking two-way call.
                remoteBinder.transact(n, data, reply, 0);
                // readException rethrows an exception reported by the service, and the catch below
                // turns it into an empty result.
                reply.readException();
                txt = reply.readString();
            } catch (Throwable error) {
                // On any failure both parcels are recycled and the result is the empty string,
                // which callers treat as no identifier.
                try {
                    data.recycle();
                    reply.recycle();
                } catch (Exception ignored) {
                }
                txt = "";
            }
            return txt;
        }
    }

    /**
     * Binder-based source. It binds to a service described by the four constructor strings and
     * asks it for a string through IdBinderProxy. Subclasses only change the constructor values,
     * the version and the three input hooks.
     */
    public static class BaseIdSource implements IdSource {

        public final String action;
        public final String component;
        public final String actionName;
        public final String packageName;

        /**
         * service connector
         */
        public ServiceConnector connector;

        /**
         * Static, so one identifier is shared by every BaseIdSource subclass and reused for the
         * whole process once it is non-empty.
         */
        public static String cachedId;

        /**
         * supportedFlag and initializedFlag are static and are written only by initialize. On API
         * 28 and above they are never set, so the package check runs on every call.
         */
        public static boolean supportedFlag;

        public static boolean initializedFlag;

        /**
         * a lock
         */
        public final static CountDownLatch initLatch = new CountDownLatch(1);

        /**
         * @param action package of the service
         * @param component class name of the service, or null to bind by package
         * @param actionName intent action, or null
         * @param packageName interface descriptor of the binder
         */
        public BaseIdSource(String action, String component, String actionName, String packageName) {
            this.action = action;
            this.component = component;
            this.actionName = actionName;
            this.packageName = packageName;
        }

        /**
         * Used as the binder transaction code in getId. Sources that speak the other protocol
         * override it to return 2.
         */
        public int getVersion() {
            return 1;
        }

        @Override
        public boolean isSupported(Context context) {
            if (context != null && !TextUtils.isEmpty(action)) {
                // The connector is created once and reused, so the same ServiceConnection object
                // is bound and later unbound.
                if (connector == null) {
                    connector = new ServiceConnector(packageName, initLatch);
                }
                Intent intent = new Intent();
                // With no class name the intent names only the package held in action, and the
                // system resolves the service. Otherwise it targets the exact component.
                if (TextUtils.isEmpty(component)) {
                    intent.setPackage(action);
                } else {
                    intent.setComponent(new ComponentName(action, component));
                }
                if (!TextUtils.isEmpty(actionName)) {
                    intent.setAction(actionName);
                }
                // Returns whether bindService accepted the request, not whether a proxy was
                // obtained; getId checks the proxy itself.
                return connector.bindAndWait(context, intent);
            }
            return false;
        }

        /**
         * third string argument of the binder call
         *
         * @return query action, or null
         */
        public String getQueryAction() {
            return null;
        }

        /**
         * return package name, a input parameter
         * @param context an instance of context
         * @return package name
         */
        public String getPackageInput(Context context) {
            return null;
        }

        /**
         * return package signature, a input parameter
         * @param context an instance of context
         * @return package signature
         */
        public String getSignatureInput(Context context) {
            return null;
        }

        @Override
        public String getId(Context context) {
            // Queries only when no identifier is cached and a proxy exists. Without a connected
            // proxy it returns the cached value, which may be null.
            if (TextUtils.isEmpty(cachedId)) {
                if (connector != null && connector.proxy != null) {
                    try {
                        // The inputs come from hooks that return null here, so a plain source
                        // sends only the interface token. SignatureIdSource, by contrast, sends
                        // its package name, signature hex and query action with code 1.
                        cachedId = connector.proxy.transactString(
                                getPackageInput(context),
                                getSignatureInput(context),
                                getQueryAction(),
                                getVersion()
                        );
                        // Unbinds only after a non-empty result; an empty reply keeps the binding,
                        // so a later call can retry.
                        if (!TextUtils.isEmpty(cachedId) && connector != null) {
                            context.unbindService(connector);
                        }
                    } catch (Throwable ignored) { }
                }
            }
            return cachedId;
        }

        @Override
        public boolean initialize(Context context) {
            // Below API 28 the first result is stored, and later calls return it without looking
            // up the package again.
            if (initializedFlag) {
                return supportedFlag;
            }
            if (context != null && !TextUtils.isEmpty(action)) {
                PackageInfo packageInfo;
                try {
                    packageInfo = PackageUtils.getPackageInfo(action, 0);
                    // getLongVersionCode needs API 28, so older releases read the int versionCode.
                    // A missing package, or one with version code 0, counts as absent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // on API 28+ the result is returned without being cached
                        return packageInfo != null && packageInfo.getLongVersionCode() >= 1L;
                    }
                } catch (Throwable ignored) {
                    return false;
                }
                supportedFlag = packageInfo != null && packageInfo.versionCode >= 1;
            } else {
                supportedFlag = false;
            }
            initializedFlag = true;
            return supportedFlag;
        }
    }

    /**
     * Cursor-based source: builds a content URI from the authority and path and reads one named
     * column from the first row.
     */
    public static class ProviderSource implements IdSource {

        public String authority;
        public String path;
        /**
         * Static, so subclasses share one cached identifier; supportedFlag is static as well,
         * while initializedFlag is per instance.
         */
        public static String cachedId;
        /**
         * Null unless a subclass sets it. getId passes it to query in the selection-arguments
         * position, with a null projection.
         */
        public String[] projection;
        /**
         * initialize flag
         */
        public boolean initializedFlag = false;
        /**
         * is supported
         */
        public static boolean supportedFlag;

        /**
         * @param authority authority of the content provider
         * @param path path appended to the content URI
         */
        public ProviderSource(String authority, String path) {
            this.authority = authority;
            this.path = path;
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public String getId(Context context) {
            if (TextUtils.isEmpty(cachedId)) {
                // The URI joins a fixed prefix, the authority, a fixed separator and the path, in
                // that order.
                Uri uri = Uri.parse(
                        StringUtil.builder(XorStringCodec._se_v1("").intern())
                                .append(authority)
                                .append(XorStringCodec._se_v1("").intern())
                                .append(path)
                                .toString()
                );
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, projection, null);
                    if (cursor != null) {
                        // The result of moveToFirst is not checked. An empty cursor makes the read
                        // fail, and the catch turns that into a null identifier.
                        cursor.moveToFirst();
                        cachedId = cursor.getString(cursor.getColumnIndex(XorStringCodec._se_v1("").intern()));
                    }
                } catch (Throwable ignored) {
                    cachedId = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return cachedId;
        }

        @Override
        public boolean initialize(Context context) {
            if (initializedFlag) {
                return supportedFlag;
            }
            if (context == null) {
                return false;
            }
            try {
                PackageManager packageManager = PackageUtils.getPackageManager(context);
                // Support means the package manager resolves a provider for the authority. The
                // answer is stored, so later calls skip the lookup.
                supportedFlag = packageManager != null && packageManager.resolveContentProvider(authority, 0) != null;
            } catch (Throwable ignored) {
                supportedFlag = false;
            }
            initializedFlag = true;
            return supportedFlag;
        }
    }

    // picks the identifier source by device manufacturer
    static {
        // toUpperCase uses the default locale, and the names compared below are matched against
        // this upper-cased text.
        String manufacture = Build.MANUFACTURER.toUpperCase();

        int index = -1;
        // The hashCode switch narrows the name to one candidate, and equals then confirms it, so a
        // different name with the same hash is not taken as a match. With no match, index stays
        // -1.
        switch (manufacture.hashCode()) {
            case -2053026509:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 0;
                }
                break;
            case -1881642058:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 1;
                }
                break;
            case -1712043046:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 2;
                }
                break;
            case -1706170181:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 3;
                }
                break;
            case -1134767290:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 4;
                }
                break;
            case -602397472:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 5;
                }
                break;
            case 89198:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 6;
                }
                break;
            case 89200:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 7;
                }
                break;
            case 2018896:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 8;
                }
                break;
            case 2255112:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 9;
                }
                break;
            case 2432928:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 10;
                }
                break;
            case 2634924:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 11;
                }
                break;
            case 68924490:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 12;
                }
                break;
            case 73239724:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 13;
                }
                break;
            case 74632627:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 14;
                }
                break;
            case 77852109:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 15;
                }
                break;
            case 630905871:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 16;
                }
                break;
            case 1670208650:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 17;
                }
                break;
            case 1972178256:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 18;
                }
                break;
            case 2141820391:
                if (manufacture.equals(XorStringCodec._se_v1("").intern())) {
                    index = 19;
                }
                break;
            default:
                break;
        }

        IdSource idSource = null;

        // Several indices share one source class. Index -1 leaves idSource null, and so does any
        // value without a case.
        switch (index) {
            case 0:
            case 6:
            case 7:
            case 16:
                idSource = new PlainServiceSource();
                break;
            case 1:
            case 5:
            case 10:
                idSource = new SignatureIdSource();
                break;
            case 2:
                idSource = new SimpleServiceSource();
                break;
            case 3:
            case 4:
            case 15:
                idSource = new ReflectiveIdSource();
                break;
            case 8:
                idSource = new Base64ServiceSource();
                break;
            case 9:
            case 11:
                idSource = new ProviderSourceB();
                break;
            case 12:
            case 18:
            case 19:
                idSource = new ServiceSource();
                break;
            case 13:
                idSource = new CursorProviderSource();
                break;
            case 14:
                idSource = new ProviderIdSource();
                break;
            case 17:
                idSource = new TypedServiceSource();
                break;
            default:
                break;
        }
        // source is final, so this single assignment fixes the implementation for the life of the
        // process.
        source = idSource;
    }

    /**
     * Binder source that also sends the calling app's package name, a hex digest of that app's
     * first signing certificate and a fixed query action.
     */
    public static class SignatureIdSource extends BaseIdSource {

        /**
         * package name
         */
        public String packageName3;
        /**
         * package signature
         */
        public String cachedSignature;

        public SignatureIdSource() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern()
            );
        }

        @Override
        public String getQueryAction() {
            return XorStringCodec._se_v1("").intern();
        }

        @Override
        public String getPackageInput(Context context) {
            // Caches the calling app's own package name in packageName3 for this and later calls.
            if (TextUtils.isEmpty(packageName3)) {
                packageName3 = context.getPackageName();
            }
            return packageName3;
        }

        @Override
        public String getSignatureInput(Context context) {
            // Computed once. After any failure cachedSignature stays empty, so the next call tries
            // again.
            if (TextUtils.isEmpty(cachedSignature)) {
                try {
                    if (TextUtils.isEmpty(packageName3)) {
                        packageName3 = context.getPackageName();
                    }
                    // GET_SIGNATURES fills the signatures array, and only its first entry is
                    // hashed below.
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(packageName3, PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures != null && signatures.length > 0) {
                        byte[] sig = signatures[0].toByteArray();
                        byte[] sha1 = MessageDigest.getInstance(XorStringCodec._se_v1("").intern()).digest(sig);
                        StringBuilder hex = new StringBuilder();
                        for (byte b : sha1) {
                            // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps
                            // exactly two. Byte -1 gives 0xFF|0x100 = 0x1FF, "1ff", then "ff";
                            // byte 10 gives 0x10A, "10a", then "0a".
                            hex.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
                        }
                        cachedSignature = hex.toString();
                    }
                } catch (Throwable ignored) { }
            }
            return cachedSignature;
        }
    }

    /**
     * Source that loads a class by name, creates it with its no-argument constructor and calls a
     * method taking a Context to get the identifier.
     */
    public static class ReflectiveIdSource implements IdSource {

        public Class<?> implClass = null;

        /**
         * Static cache. While it is null or empty, each getId call tries the reflective call
         * again.
         */
        public static String cachedId;

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public String getId(Context context) {
            if (TextUtils.isEmpty(cachedId)) {
                try {
                    // implClass is set by initialize. If it is still null, this line throws, and
                    // the result is null.
                    Object source = implClass.newInstance();
                    cachedId = String.valueOf(implClass.getMethod(XorStringCodec._se_v1("").intern(), Context.class).invoke(source, context));
                } catch (Throwable ignored) {
                    cachedId = null;
                }

            }
            return cachedId;
        }

        @Override
        public boolean initialize(Context context) {
            // Loads the class again on every call without caching, and returns false when the
            // class cannot be found.
            try {
                implClass = Class.forName(XorStringCodec._se_v1("").intern());
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    /**
     * Binds an exact component with no intent action and uses the base protocol: transaction code
     * 1 and only the interface token.
     */
    public static class PlainServiceSource extends BaseIdSource {

        public PlainServiceSource() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern()
            );
        }
    }

    /**
     * Provider source with a fixed authority and path. It shares the static cache and support flag
     * of ProviderSource.
     */
    public static class ProviderSourceB extends ProviderSource {
        public ProviderSourceB() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern()
            );
        }
    }

    /**
     * Provider source that uses ContentProviderClient.call instead of a cursor, and accepts the
     * result only when a status code in the returned bundle is 0. Its cache and flags are per
     * instance, unlike ProviderSource.
     */
    public static class ProviderIdSource implements IdSource {

        public String cachedId = null;

        public boolean supportedFlag = false;

        public boolean checkedFlag = false;

        @Override
        public boolean initialize(Context context) {
            // checkedFlag makes the provider lookup run only once per instance.
            if (checkedFlag) {
                return supportedFlag;
            }
            if (context == null) {
                return false;
            }
            try {
                PackageManager packageManager = PackageUtils.getPackageManager(context);
                supportedFlag = packageManager != null && packageManager.resolveContentProvider(XorStringCodec._se_v1("").intern(), 0) != null;
            } catch (Throwable ignored) {
                supportedFlag = false;
            }
            checkedFlag = true;
            return supportedFlag;
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public String getId(Context context) {
            try {
                if (TextUtils.isEmpty(cachedId)) {
                    Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
                    // acquireContentProviderClient returns null when no provider matches the URI.
                    // Then bundle stays null and the cached value is returned unchanged.
                    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                    Bundle bundle = null;
                    if (client != null) {
                        // Calls a fixed method name with no argument and no extras.
                        bundle = client.call(XorStringCodec._se_v1("").intern(), null, null);
                        try {
                            // getMethod with a null parameter list finds a no-argument method,
                            // which is then invoked on the client. Failures here are ignored, so
                            // the bundle already received is still read.
                            Method method = Class.forName(XorStringCodec._se_v1("").intern()).getMethod(XorStringCodec._se_v1("").intern(), null);
                            method.invoke(client, null);
                        } catch (Throwable ignored) { }
                    }
                    if (bundle == null) {
                        return cachedId;
                    }
                    // A missing status key reads as -1. Only 0 stores the string, so any other
                    // code keeps the previous cachedId.
                    int retCode = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                    if (retCode == 0) {
                        cachedId = bundle.getString(XorStringCodec._se_v1("").intern());
                    }
                }
            } catch (Throwable ignored) {
                cachedId = null;
            }
            return cachedId;
        }
    }

    /**
     * Provider source with an empty path. When the authority cannot be resolved, it falls back to
     * querying another URI and checks that a returned column equals an expected text.
     */
    public static class CursorProviderSource extends ProviderSource {
        public CursorProviderSource() {
            super(
                    XorStringCodec._se_v1("").intern(), ""
            );
        }

        @Override
        public String getId(Context context) {
            // Sets the one-element array before each read; ProviderSource.getId then passes it as
            // selection arguments.
            projection = new String[]{XorStringCodec._se_v1("").intern()};
            return super.getId(context);
        }

        @Override
        public boolean initialize(Context context) {
            // The first super.initialize records its result and sets initializedFlag, so later
            // calls get the stored static supportedFlag. A true set by the fallback below
            // therefore sends later calls to the else branch, while a false runs the fallback
            // again.
            if (!super.initialize(context)) {
                Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
                try {
                    Cursor cursor = context.getContentResolver().query(
                            uri,
                            null,
                            null,
                            new String[]{XorStringCodec._se_v1("").intern()},
                            null
                    );
                    // No cursor means the fallback provider is absent.
                    if (cursor == null) {
                        return false;
                    }
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    if (columnIndex >= 0) {
                        String pkg = cursor.getString(columnIndex);
                        if (TextUtils.isEmpty(pkg)) {
                            return false;
                        }
                        // Supported only when the column value equals the expected fixed text
                        // exactly.
                        supportedFlag = XorStringCodec._se_v1("").intern().equals(pkg);
                    } else {
                        supportedFlag = false;
                    }
                } catch (Throwable e) {
                    supportedFlag = false;
                    return false;
                }
            } else {
                supportedFlag = true;
            }
            initializedFlag = true;
            return supportedFlag;
        }

    }

    /**
     * Binder source whose package, class, action and descriptor are Base64-decoded at
     * construction, and which uses transaction code 2.
     */
    public static class Base64ServiceSource extends BaseIdSource {

        public Base64ServiceSource() {

            super(
                    decodeBase64(XorStringCodec._se_v1("").intern()),
                    decodeBase64(XorStringCodec._se_v1("").intern()),
                    decodeBase64(XorStringCodec._se_v1("").intern()),
                    decodeBase64(XorStringCodec._se_v1("").intern())
            );
        }

        /**
         * The decoded bytes become text in the platform default charset.
         */
        public static String decodeBase64(String txt) {
            return new String(Base64.decode(txt, Base64.DEFAULT));
        }

        @Override
        public int getVersion() {
            return 2;
        }
    }

    /**
     * Same shape as PlainServiceSource: an exact component, no intent action and version 1.
     */
    public static class SimpleServiceSource extends BaseIdSource {

        public SimpleServiceSource() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern()
            );
        }

    }

    /**
     * Binds by package plus intent action with no class name, letting the system pick the matching
     * service.
     */
    public static class ServiceSource extends BaseIdSource {

        public ServiceSource() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern()
            );
        }

    }

    /**
     * Targets an exact component without an action, like PlainServiceSource, but sends transaction
     * code 2.
     */
    public static class TypedServiceSource extends BaseIdSource {
        public TypedServiceSource() {
            super(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern()
            );
        }

        @Override
        public int getVersion() {
            return 2;
        }
    }
}
