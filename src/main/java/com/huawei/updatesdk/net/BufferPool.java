/*
 * Keeps one process-wide pool of 64 KiB byte arrays so that reads can reuse buffers instead of
 * allocating new ones. obtain takes a pooled buffer or creates one, and recycle hands it back;
 * both lock the same queue, so all callers share one pool.
 */
package com.huawei.updatesdk.net;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 功能描述：字节缓冲池，回收使用完毕的缓冲区，使用的时候能够重复使用；
 */
public final class BufferPool {
    /**
     * 内部对象，静态初始化时创建
     */
    private static final BufferPool instance = new BufferPool();

    /**
     * 缓冲区队列
     */
    private final Queue<byte[]> buffers = new ArrayDeque<byte[]>(0);

    /**
     * 私有构造函数
     */
    private BufferPool() {

    }

    /**
     * 静态创建对象方法
     *
     * @return 单例对象
     */
    public static BufferPool getInstance() {
        return instance;
    }

    /**
     * 回收资源
     *
     * @param buffer 字节数组对象
     */
    public void recycle(byte[] buffer) {
        // Only arrays of exactly 65536 bytes are pooled, so obtain always returns that size.
        if (buffer.length != 65536) {
            return;
        }
        // 数组队列对象加同步处理
        synchronized (buffers) {
            // The pool holds at most 32 buffers; once it is full, recycled buffers are simply
            // dropped.
            if (buffers.size() < 32
                    && !buffers.offer(buffer)) {
                UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
    }

    /**
     * 获取字节数组对象信息
     *
     * @return 返回字节数组对象
     */
    public byte[] obtain() {
        byte[] buffer;
        // 数组队列对象操作加同步处理
        synchronized (buffers) {
            buffer = buffers.poll();

        }

        return buffer != null ? buffer : new byte[65536];
    }
}
