package com.huawei.updatesdk.executor;

import android.os.AsyncTask;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.cache.CacheEntry;
import com.huawei.updatesdk.factory.ServerTask;
import com.huawei.updatesdk.factory.c.Component;
import com.huawei.updatesdk.factory.c.RequestParams;
import com.huawei.updatesdk.factory.c.ResultCallback;
import com.huawei.updatesdk.log.AppLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskManager {
   
   private static List<AsyncTask> tasks = new CopyOnWriteArrayList<AsyncTask>();
   
    public static ServerTask createTask(CacheEntry cacheentry, ResultCallback resultcallback) {
      ServerTask servertask = new ServerTask(cacheentry, resultcallback);
      startTask(servertask, cacheentry);
      return servertask;
   }
   
    public static Component runTask(RequestParams requestparams) {
      ServerTask servertask = new ServerTask(requestparams, null);
      return servertask.runWithRetries();
   }
   
   public static List<AsyncTask> getTasks() {
     return tasks;
   }
   
    public static void addTask(AsyncTask asynctask) {
        if (asynctask == null) {
         return;
      }
      // drop finished or cancelled tasks before adding the new one
      for (AsyncTask asynctask1 : tasks) {
       if (asynctask1 == null || asynctask1.getStatus() != AsyncTask.Status.FINISHED && !asynctask1.isCancelled()) {
          continue;
      }
       tasks.remove(asynctask1);
      }
      tasks.add(asynctask);
   }
   
    private static void startTask(ServerTask servertask, CacheEntry cacheentry) {
       	String s = (new StringBuilder(XorStringCodec._se_v1("").intern())).append(ThreadPools.normalPool.getActiveCount()).append(XorStringCodec._se_v1("").intern()).append(ThreadPools.normalPool.getTaskCount()).toString();
       	AppLogger.info(XorStringCodec._se_v1("").intern(), s);
         servertask.executeOn(ThreadPools.normalPool);
   }
}
