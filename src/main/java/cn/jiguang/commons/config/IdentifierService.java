package cn.jiguang.commons.config;

import android.os.IInterface;

/** The binder interface of a phone maker's identifier service. */
public interface IdentifierService extends IInterface {
    String readIdentifier();

    boolean isAvailable();
}
