/*
 * Wraps an Android Bundle with typed put and get methods that PushCommand subclasses use to encode
 * and decode their fields. Every call goes straight to the wrapped bundle, so writes show up in
 * the bundle that getBundle returns.
 */
package com.vivo.push;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/** The typed fields of a {@link PushCommand}, kept in an Android Bundle. */
public final class PushBundle {
    private final Bundle bundle;

    public PushBundle(Bundle bundle) {
        // A null bundle is replaced by an empty one, so getBundle never returns null and no
        // accessor fails on a missing bundle. A non-null bundle is wrapped, not copied, so writes
        // reach the caller's bundle.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public final void putString(String str, String str2) {
        this.bundle.putString(str, str2);
    }

    public final String getString(String str) {
        return this.bundle.getString(str);
    }

    public final void putInt(String str, int i) {
        this.bundle.putInt(str, i);
    }

    public final int getInt(String str, int i) {
        return this.bundle.getInt(str, i);
    }

    public final void putLong(String str, long j) {
        this.bundle.putLong(str, j);
    }

    public final long getLong(String str, long j) {
        return this.bundle.getLong(str, j);
    }

    public final void putBoolean(String str, boolean z) {
        this.bundle.putBoolean(str, z);
    }

    /**
     * Unlike getInt and getLong, this takes no default: an absent key reads as false.
     */
    public final boolean getBoolean(String str) {
        return this.bundle.getBoolean(str);
    }

    public final void putSerializable(String str, Serializable serializable) {
        this.bundle.putSerializable(str, serializable);
    }

    public final Serializable getSerializable(String str) {
        return this.bundle.getSerializable(str);
    }

    public final void putStringArrayList(String str, ArrayList<String> arrayList) {
        this.bundle.putStringArrayList(str, arrayList);
    }

    public final ArrayList<String> getStringArrayList(String str) {
        return this.bundle.getStringArrayList(str);
    }

    public final void putByteArray(String str, byte[] bArr) {
        this.bundle.putByteArray(str, bArr);
    }

    public final byte[] getByteArray(String str) {
        return this.bundle.getByteArray(str);
    }
}
