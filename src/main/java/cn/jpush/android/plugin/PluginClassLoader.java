/*
 * Dex class loader whose parent is the loader that defined DexClassLoader rather than the one
 * passed in; the passed loader is kept only as a fallback used by loadClass.
 */
package cn.jpush.android.plugin;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {
    private ClassLoader hostLoader;

    public PluginClassLoader(String dexPath, String optimizedDir, String libPath, ClassLoader parent) {
        super(dexPath, optimizedDir, libPath, DexClassLoader.class.getClassLoader());
        this.hostLoader = parent;
        Log.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    }

    // Looks in the plugin first, then in the host application's class loader.
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        try {
            return super.loadClass(className);
        } catch (ClassNotFoundException e) {
            try {
                return this.hostLoader.loadClass(className);
            } catch (Throwable throwable) {
                // Any failure in the host loader becomes a ClassNotFoundException naming the
                // class, without the original error as its cause.
                throw new ClassNotFoundException(XorStringCodec.xorTransform("").intern() + className);
            }
        }
    }
}
