/*
 * Holds two static executors for the SDK. Each one names its threads from a prefix plus a counter
 * kept by its own factory.
 */
package com.huawei.updatesdk.executor;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
   
   private static class NamedThreadFactory implements ThreadFactory {
       
      private final AtomicInteger counter = new AtomicInteger();
      private String prefix;
       
       NamedThreadFactory(String prefix0){
               prefix = prefix0;
       }

       @Override
       public Thread newThread(Runnable run) {
           // The counter starts at 1 for the first thread, and each pool numbers its threads
           // separately.
           return new Thread(run, new StringBuilder(prefix).append(XorStringCodec._se_v1("").intern()).append(counter.incrementAndGet()).toString());
       }
               
   }
   
   // 核心线程数2 最大线程数2 空余线程空闲时间 10s 任务队列
   public final static ThreadPoolExecutor normalPool = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(XorStringCodec._se_v1("").intern()));
   
   /**
    * With zero core threads and an unbounded queue, new tasks are queued rather than starting
    * extra threads. A single worker drains the queue and exits after 5 seconds idle.
    */
   public final static ThreadPoolExecutor cachedPool = new ThreadPoolExecutor(0, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(XorStringCodec._se_v1("").intern()));
}
