/*
 * Processes a server-list command in a fixed order. First it turns a lease-annotated host array
 * into XfrQueue entries with expiry times and replaces the ServerSwitcher cache with them. Next it
 * resets the ConnectionManager singleton. Then it reads a location and backup URL list, and may
 * submit an IDC-config HTTP request on the thread pool, throttled by PushGlobals.lastIdcUpdate.
 * Finally, if CryptoHelper is already initialized, it reinitializes it. Each helper catches and
 * logs its own errors.
 */
package com.igexin.push.core.command;

import apkmanager.stringen.v1.Hd0037a65;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.config.PushConfig;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.http.IdcConfigPlugin;
import com.igexin.push.dns.ServerSwitcher;
import com.igexin.push.dns.XfrQueue;
import com.igexin.push.f.http.HttpRequestTask;
import com.igexin.push.util.CryptoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerListHandler extends BaseCmdHandler
{
    private static final String tag = PushConfig.prefix + Hd0037a65._se_v1("").intern();

    private static void parseIpList(JSONObject json)
    {
        // optLong yields 0 when the key is absent, so a message without a lease still stores 0
        // under the tag key; only a negative lease is skipped.
        long lease = json.optLong(Hd0037a65._se_v1("").intern());

        if(lease >= 0)
            PushGlobals.putLong(tag, lease);

        List<XfrQueue.Entry> entries = new ArrayList<>();
        JSONArray hosts = json.optJSONArray(Hd0037a65._se_v1("").intern());
        // Returning here also skips the cache update, so a message with no host array leaves the
        // cache as it was, while an empty array replaces it with an empty list.
        if(hosts == null)
            return;
        PushLogger.filelogFormatted(Hd0037a65._se_v1("").intern() + lease + Hd0037a65._se_v1("").intern() + hosts.toString());
        
        for(int i=0;i<hosts.length();i++)
        {
            String host = hosts.optString(i);
            int split = host.indexOf(',');
            
            // split > 0 requires a non-empty name before the first comma. For example, "a.b,300"
            // gives name "a.b" and lease "300", which expires 300 × 1000 = 300000 ms after
            // timeNow. Items with no comma or a leading comma are dropped silently.
            if(split > 0)
            {
                String hostName = host.substring(0, split);
                String hostLease = host.substring(split + 1);
                long timeNow = System.currentTimeMillis();
                
                try
                {
                    // 租期单位为秒
                    long hostLeaseNum = Long.parseLong(hostLease);
                    XfrQueue.Entry entry = new XfrQueue.Entry();
                    entry.host = Hd0037a65._se_v1("").intern() + String.valueOf(hostName);
                    entry.expireTime = timeNow + hostLeaseNum * 1000;
                    entries.add(entry);
                }
                catch(NumberFormatException e)
                {
                    // A non-numeric lease drops only that host; the loop continues with the
                    // remaining items.
                    PushLogger.logException(e);
                }
            }
        }

        ServerSwitcher.getInstance().getCache().update(entries);
    }

    /**
     * Builds a String array from a JSONArray, putting a fixed prefix before each element. A null
     * array leads to the catch block and a null result. Because result is assigned before the
     * loop, a failure at element i returns an array whose later slots are still null, not null
     * itself.
     */
    public static String[] toStringArray(JSONArray array)
    {
        String[] result = null;
        
        try
        {
            result = new String[array.length()];
            for (int i = 0; i < array.length(); ++i)
                result[i] = Hd0037a65._se_v1("").intern() + array.getString(i);
        }
        catch(Exception e)
        {
            PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + e.toString());
        }

        return result;
    }

    /**
     * Wraps the URL and the raw backup array in an IdcConfigPlugin and submits it as an
     * HttpRequestTask to the shared ThreadPool, so the request runs off the caller's thread.
     * Submission failures are only logged.
     */
    private static void requestConfig(String url, JSONArray backup)
    {
        try
        {
            PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + url);
            ThreadPool.getInstance().submit(new HttpRequestTask(new IdcConfigPlugin(url, backup)), false, true);
        }
        catch(Exception e)
        {
            PushLogger.filelogFormatted(tag + e.toString());
        }
    }

    private static void applyConfig(JSONObject json)
    {
        String tRTag = Hd0037a65._se_v1("").intern();
        String tAdsTag = Hd0037a65._se_v1("").intern();

        // Both the location key and the backup-list key must be present; otherwise neither the
        // location nor the IDC config is changed.
        if(!json.has(tRTag) || !json.has(tAdsTag))
            return;

        try
        {
            SDKUrlConfig.setLocation(json.getString(tRTag));
            PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + PushGlobals.location);

            JSONArray backupArray = json.getJSONArray(tAdsTag);
            String[] backup = toStringArray(backupArray);

            // Index 1 is the URL that gets requested, so at least two entries are needed; a
            // one-element list stops here after the location is already set.
            if (backup == null || backup.length <= 1)
                return;

            String[] assigned = SDKUrlConfig.getIdcConfigUrl();

            // A request is considered when no IDC URLs are assigned yet, or when there are at
            // least two and the second differs from backup[1]. A one-element assigned array falls
            // through to the else branch and only logs.
            if (assigned == null || (assigned.length > 1 && !backup[1].equals(assigned[1])))
            {
                // A lastIdcUpdate of 0 bypasses the throttle. Otherwise a request goes out only if
                // more than 7,200,000 ms (2 hours) have passed; for example, an update 90 minutes
                // ago is logged and skipped.
                if (PushGlobals.lastIdcUpdate == 0)
                {
                    requestConfig(backup[1], backupArray);
                }
                else
                {
                    if (System.currentTimeMillis() - PushGlobals.lastIdcUpdate > (1000 * 60 * 60 * 2))
                        requestConfig(backup[1], backupArray);
                    else
                        PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern());
                }
            }
            else
            {
                PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern());
            }
        }
        catch(Exception e)
        {
            PushLogger.filelogFormatted(tag + e.toString());
        }
    }

    @Override
    public boolean handle(Object message, JSONObject json)
    {
        PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + json);

        try
        {
            parseIpList(json);
            
            // This reset is called after the host cache has been replaced and before the location
            // and IDC config are applied.
            ConnectionManager.getInstance().reset();

            applyConfig(json);

            // Reinitialization happens only when CryptoHelper was already initialized; otherwise
            // it is left for its normal setup.
            if (CryptoHelper.isInitialized())
            {
                PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern());
                CryptoHelper.reinitialize();
            }
        }
        catch(Exception e)
        {
            PushLogger.filelogFormatted(tag + e.toString());
        }

        return true;
    }

}
