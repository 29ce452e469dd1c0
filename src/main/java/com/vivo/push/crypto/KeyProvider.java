package com.vivo.push.crypto;

/** A holder of the SDK's local key. */
public interface KeyProvider {
}
