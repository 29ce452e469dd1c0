package com.igexin.core.kit.common;

/**
 * A link of the codec chain. setNext joins two links both ways; encodeChain runs an
 * object down from the first link to the last (message -> packet -> bytes), decodeChain
 * runs a reader up from the last link to the first (bytes -> packet -> message).
 */
public abstract class BaseCodec {
    public final String name;
    public final byte mode;
    public BaseCodec next;
    public BaseCodec prev;

    public BaseCodec(String name, byte mode) {
        this.name = name;
        this.mode = mode;
    }

    public final void setNext(BaseCodec codec) {
        this.next = codec;
        if (codec != null) {
            codec.prev = this;
        }
    }

    public abstract Object encode(Object obj) throws Exception;

    public abstract Object decode(Object obj) throws Exception;

    public final Object encodeChain(Object obj) throws Exception {
        BaseCodec codec = this;
        while (codec.prev != null) {
            codec = codec.prev;
        }
        for (; codec != null && obj != null; codec = codec.next) {
            obj = codec.encode(obj);
        }
        return obj;
    }

    public final Object decodeChain(Object obj) throws Exception {
        BaseCodec codec = this;
        while (codec.next != null) {
            codec = codec.next;
        }
        for (; codec != null && obj != null; codec = codec.prev) {
            obj = codec.decode(obj);
        }
        return obj;
    }
}
