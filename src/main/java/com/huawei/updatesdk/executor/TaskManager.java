/*
 * Starts update-server requests either in the background on the shared pool or on the caller's
 * thread with retries, and keeps a registry of AsyncTasks. createTask builds a ServerTask with its
 * callback, logs the pool's active and total task counts, then submits the task and returns it
 * while it may still be running. runTask builds one with no callback and blocks until
 * runWithRetries yields a Component.
 */
package com.huawei.updatesdk.executor;

import android.os.AsyncTask;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.factory.ServerTask;
import com.huawei.updatesdk.core.service.request.bean.Component;
import com.huawei.updatesdk.core.service.request.bean.RequestParams;
import com.huawei.updatesdk.core.service.request.bean.ResultCallback;
import com.huawei.updatesdk.log.UpdateLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskManager {
   
   /**
    * Copy-on-write lets addTask remove entries inside its loop, because the loop walks a snapshot.
    * getTasks hands out this live list.
    */
   private static List<AsyncTask> tasks = new CopyOnWriteArrayList<AsyncTask>();
   
    public static ServerTask createTask(RequestParams cacheentry, ResultCallback resultcallback) {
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
       // Null entries are kept, and only finished or cancelled tasks are pruned.
       if (asynctask1 == null || asynctask1.getStatus() != AsyncTask.Status.FINISHED && !asynctask1.isCancelled()) {
          continue;
      }
       tasks.remove(asynctask1);
      }
      tasks.add(asynctask);
   }
   
    private static void startTask(ServerTask servertask, RequestParams cacheentry) {
       	String s = (new StringBuilder(XorStringCodec._se_v1("").intern())).append(ThreadPools.normalPool.getActiveCount()).append(XorStringCodec._se_v1("").intern()).append(ThreadPools.normalPool.getTaskCount()).toString();
       	UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), s);
         servertask.executeOn(ThreadPools.normalPool);
   }
}
