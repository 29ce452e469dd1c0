package com.igexin.push.dns;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.network.ConnectionManager;
import com.igexin.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer list manager.
 *
 * <p>Maintains the list of transfer hosts together with their checker tasks, and persists the
 * host list and the queue state per channel.
 */
public abstract class XfrListManager {
    
    /**
     * Log tag for this class
     */
    private static final String TAG = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(XfrListManager.class.getName()).toString();
    
    /**
     * Background handler for persistence operations
     */
    private Handler handler;
    
    /**
     * Host name to checker task mapping
     */
    protected final Map<String, HostChecker> taskMap = new LinkedHashMap<>();
    
    /**
     * Host name to entry mapping
     */
    protected final Map<String, HostEntry> xfrItems = new HashMap<>();
    
    /**
     * Lock for cache operations
     */
    private final Object cacheLock = new Object();
    
    /**
     * Lock for task operations
     */
    private final Object taskLock = new Object();
    
    /**
     * Queue for sorting host entries
     */
    protected XfrQueue sorter = new XfrQueue();
    
    /**
     * Last update timestamp in milliseconds
     */
    protected long lastUpdateTime;
    
    /**
     * Comparator for host entries based on expiry time
     */
    private final Comparator<Map.Entry<String, HostEntry>> entryComparator = new Comparator<Map.Entry<String, HostEntry>>() {
        @Override
        public final int compare(Map.Entry<String, HostEntry> entry1, Map.Entry<String, HostEntry> entry2) {
            return (int) (entry1.getValue().getExpireTime() - entry2.getValue().getExpireTime());
        }
    };

    /**
     * Initialize the manager with cached data.
     * 
     * @param cachedHosts JSON string of cached host data
     * @param configData JSON string of configuration data
     */
    public XfrListManager(String cachedHosts, String configData) {
        // Check if multiple transfer lists are supported
        if (!SDKUrlConfig.hasMultipleXfr()) {
            loadDefaults();
            return;
        }
        
        // Parse cached host list
        JSONObject cacheObj = null;
        if (!TextUtils.isEmpty(cachedHosts)) {
            try {
                cacheObj = new JSONObject(cachedHosts);
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
            if (cacheObj == null || cacheObj.length() == 0) {
                loadDefaults();
            } else {
                // Extract cache timestamp
                String timestampKey = XorStringCodec.xorTransform("").intern();
                if (cacheObj.has(timestampKey)) {
                    try {
                        lastUpdateTime = cacheObj.getLong(timestampKey);
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
                
                long currentTime = System.currentTimeMillis();
                if (Math.abs(currentTime - lastUpdateTime) >= XfrConfig.CACHE_DURATION) {
                    loadDefaults();
                } else {
                    JSONArray xfrArray = null;
                    String xfrArrayKey = XorStringCodec.xorTransform("").intern();
                    if (cacheObj.has(xfrArrayKey)) {
                        try {
                            xfrArray = cacheObj.getJSONArray(xfrArrayKey);
                        } catch (JSONException e) {
                            PushLogger.logException(e);
                        }
                    }
                    
                    if (xfrArray == null || xfrArray.length() == 0) {
                        loadDefaults();
                    } else {
                        List<String> cachedList = parseXfrList(xfrArray);
                        if (cachedList.isEmpty()) {
                            loadDefaults();
                        } else {
                            List<String> defaultList = SDKUrlConfig.getDefaultXfrList();
                            List<String> intersection = new ArrayList<>(defaultList);
                            intersection.retainAll(cachedList);
                            // Check if all cached hosts are still valid
                            if (intersection.size() != cachedList.size()) {
                                PushLogger.errorTagged(TAG, XorStringCodec.xorTransform("").intern());
                                PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
                                // Clear lists and load defaults
                                intersection.clear();
                                defaultList.clear();
                                cachedList.clear();
                                loadDefaults();
                            } else {
                                PushLogger.errorTagged(TAG, XorStringCodec.xorTransform("").intern());
                                PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
                                parseXfrs(xfrArray);
                            }
                        }
                    }
                }
            }
        } else {
            loadDefaults();
        }
        
        // Parse configuration data
        JSONObject configObj = null;
        if (!TextUtils.isEmpty(configData)) {
            try {
                configObj = new JSONObject(configData);
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
            if (configObj != null && configObj.length() != 0) {
                // Load retry count
                String retryKey = XorStringCodec.xorTransform("").intern();
                if (configObj.has(retryKey)) {
                    try {
                        sorter.retryCount = configObj.getInt(retryKey);
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
                
                // Load last switch time
                String switchKey = XorStringCodec.xorTransform("").intern();
                if (configObj.has(switchKey)) {
                    try {
                        sorter.lastSwitchTime = configObj.getLong(switchKey);
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
                
                // Load last check time
                String checkKey = XorStringCodec.xorTransform("").intern();
                if (configObj.has(checkKey)) {
                    try {
                        sorter.lastCheckTime = configObj.getLong(checkKey);
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
                
                // Load current phase
                String phaseKey = XorStringCodec.xorTransform("").intern();
                if (configObj.has(phaseKey)) {
                    try {
                        sorter.phase = XfrQueue.Phase.fromCode(configObj.getInt(phaseKey));
                        // Mark a pending switch if in primary phase
                        if (sorter.phase == XfrQueue.Phase.PRIMARY) {
                            sorter.pending.set(true);
                        }
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Parse a single host item from JSON.
     * 
     * @param hostJson The JSON object containing host data
     * @return The parsed HostEntry or null if it has no host name
     * @throws Exception If JSON parsing fails
     */
    private static HostEntry parseXfrItem(JSONObject hostJson) throws Exception {
        // Check if hostname exists
        String hostnameKey = XorStringCodec.xorTransform("").intern();
        if (!hostJson.has(hostnameKey)) {
            return null;
        }
        
        HostEntry entry = new HostEntry();
        entry.setName(hostJson.getString(hostnameKey));
        
        // Load port
        String portKey = XorStringCodec.xorTransform("").intern();
        if (hostJson.has(portKey)) {
            entry.port = hostJson.getInt(portKey);
        }
        
        // Load host address
        String addressKey = XorStringCodec.xorTransform("").intern();
        if (hostJson.has(addressKey)) {
            entry.host = hostJson.getString(addressKey);
        }
        
        // Load expiry time
        String expiryKey = XorStringCodec.xorTransform("").intern();
        if (hostJson.has(expiryKey)) {
            entry.expireTime = hostJson.getLong(expiryKey);
        }
        
        // Load timestamp
        String timestampKey = XorStringCodec.xorTransform("").intern();
        if (hostJson.has(timestampKey)) {
            entry.timestamp = hostJson.getLong(timestampKey);
        }
        
        // Load stale flag
        String staleKey = XorStringCodec.xorTransform("").intern();
        if (hostJson.has(staleKey)) {
            entry.stale = hostJson.getBoolean(staleKey);
        }
        
        return entry;
    }

    /**
     * Parse transfer list from JSON array.
     * 
     * @param xfrArray Array of host JSON objects
     * @return List of parsed host URLs
     */
    private static List<String> parseXfrList(JSONArray xfrArray) {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < xfrArray.length(); i++) {
                JSONObject item = xfrArray.getJSONObject(i);
                result.add(item.getString(XorStringCodec.xorTransform("").intern()));
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        return result;
    }

    /**
     * Load default transfer hosts when cache is empty or invalid.
     */
    private void loadDefaults() {
        // Clear cache timestamp
        lastUpdateTime = 0L;
        
        // Overwrite the stored list of the current channel
        if (isMainChannel()) {
            Object primaryChannel = PushGlobals.primaryChannel;
            if (primaryChannel != null) {
                PushServiceManager.getInstance().setCacheString(XorStringCodec.xorTransform("").intern(), true);
            }
        } else {
            Object secondaryChannel = PushGlobals.secondaryChannel;
            if (secondaryChannel != null) {
                PushServiceManager.getInstance().setCacheString(XorStringCodec.xorTransform("").intern(), false);
            }
        }
        
        // Load default hosts
        List<String> defaultHosts = SDKUrlConfig.getDefaultXfrList();
        List<HostEntry> entries = new ArrayList<>();
        
        for (String hostUrl : defaultHosts) {
            // Parse URL and create host entry
            String[] urlParts = ByteCodec.parseUrl(hostUrl);
            int port = Integer.parseInt(urlParts[2]);
            HostEntry entry = new HostEntry(hostUrl, port);
            
            // Register task if multiple transfers exist
            if (defaultHosts.size() > 1) {
                registerHost(entry);
            }
            entries.add(entry);
        }
        
        // Set entries in the queue
        sorter.setEntries(entries);
        defaultHosts.clear();
    }

    /**
     * Get default transfer list from configuration.
     * 
     * @return List of default host URLs
     */
    private static List<String> defaultXfrList() {
        List<String> defaultList = SDKUrlConfig.getDefaultXfrList();
        return defaultList;
    }

    /**
     * Register a new host with a checker task.
     * 
     * @param host The host entry to register
     */
    private void registerHost(HostEntry host) {
        HostChecker checker = new HostChecker();
        
        // Set connected state based on mode
        boolean connected = getMode() == XfrConfig.Mode.MAIN;
        checker.connected = connected;
        
        // Create and set task listener
        TaskListener listener = createListener();
        checker.setListener(listener);
        checker.target = host;
        
        // Add to task map
        synchronized (taskLock) {
            taskMap.put(host.getName(), checker);
        }
    }

    /**
     * Load host list from cached data.
     * 
     * @param cachedData JSON string of cached host data
     */
    private void loadFromCache(String cachedData) {
        if (TextUtils.isEmpty(cachedData)) {
            loadDefaults();
            return;
        }
        
        // Parse cached data
        JSONObject cacheObj = null;
        try {
            cacheObj = new JSONObject(cachedData);
        } catch (JSONException e) {
            PushLogger.logException(e);
        }
        
        if (cacheObj == null || cacheObj.length() == 0) {
            loadDefaults();
        } else {
            // Extract timestamp
            String timestampKey = XorStringCodec.xorTransform("").intern();
            if (cacheObj.has(timestampKey)) {
                try {
                    lastUpdateTime = cacheObj.getLong(timestampKey);
                } catch (JSONException e) {
                    PushLogger.logException(e);
                }
            }
            
            // Check cache validity
            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - lastUpdateTime) >= XfrConfig.CACHE_DURATION) {
                loadDefaults();
            } else {
                // Extract host list
                JSONArray xfrArray = null;
                String xfrArrayKey = XorStringCodec.xorTransform("").intern();
                if (cacheObj.has(xfrArrayKey)) {
                    try {
                        xfrArray = cacheObj.getJSONArray(xfrArrayKey);
                    } catch (JSONException e) {
                        PushLogger.logException(e);
                    }
                }
                
                if (xfrArray == null || xfrArray.length() == 0) {
                    loadDefaults();
                } else {
                    List<String> cachedList = parseXfrList(xfrArray);
                    if (cachedList.isEmpty()) {
                        loadDefaults();
                    } else {
                        List<String> defaultList = SDKUrlConfig.getDefaultXfrList();
                        List<String> intersection = new ArrayList<>(defaultList);
                        intersection.retainAll(cachedList);
                        
                        // Verify cache validity
                        if (intersection.size() != cachedList.size()) {
                            PushLogger.errorTagged(TAG, XorStringCodec.xorTransform("").intern());
                            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
                            intersection.clear();
                            defaultList.clear();
                            cachedList.clear();
                            loadDefaults();
                        } else {
                            PushLogger.errorTagged(TAG, XorStringCodec.xorTransform("").intern());
                            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
                            parseXfrs(xfrArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parse transfer hosts from JSON array.
     * 
     * @param xfrArray Array of host JSON objects
     */
    private void parseXfrs(JSONArray xfrArray) {
        String staleKey = XorStringCodec.xorTransform("").intern();
        String timestampKey = XorStringCodec.xorTransform("").intern();
        String expiryKey = XorStringCodec.xorTransform("").intern();
        String addressKey = XorStringCodec.xorTransform("").intern();
        String portKey = XorStringCodec.xorTransform("").intern();
        String logMessage = XorStringCodec.xorTransform("").intern();
        String hostnameKey = XorStringCodec.xorTransform("").intern();
        
        List<HostEntry> entries = new ArrayList<>();
        try {
            for (int i = 0; i < xfrArray.length(); i++) {
                JSONObject item = xfrArray.getJSONObject(i);
                HostEntry entry = null;
                
                // Try to parse existing entry
                if (item.has(hostnameKey)) {
                    entry = new HostEntry();
                    entry.setName(item.getString(hostnameKey));
                    
                    if (item.has(portKey)) {
                        entry.port = item.getInt(portKey);
                    }
                    if (item.has(addressKey)) {
                        entry.host = item.getString(addressKey);
                    }
                    if (item.has(expiryKey)) {
                        entry.expireTime = item.getLong(expiryKey);
                    }
                    if (item.has(timestampKey)) {
                        entry.timestamp = item.getLong(timestampKey);
                    }
                    if (item.has(staleKey)) {
                        entry.stale = item.getBoolean(staleKey);
                    }
                    
                    xfrItems.put(entry.getName(), entry);
                } else {
                    // Create from name only
                    try {
                        String hostName = item.getString(hostnameKey);
                        entry = createXfrItem(hostName);
                    } catch (Exception e) {
                        PushLogger.logException(e);
                        PushLogger.filelogFormatted(TAG + logMessage + e.toString());
                        xfrItems.clear();
                        loadDefaults();
                        return;
                    }
                }
                
                // Register host if entry was created
                if (entry != null) {
                    registerHost(entry);
                    entries.add(entry);
                }
            }
            
            // Set all entries in the queue
            sorter.setEntries(entries);
        } catch (Exception e) {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(TAG + logMessage + e.toString());
        }
    }

    /**
     * Apply configuration from JSON data.
     * 
     * @param configData JSON string of configuration data
     */
    private void applyConfig(String configData) {
        if (TextUtils.isEmpty(configData)) {
            return;
        }
        
        // Parse configuration JSON
        JSONObject configObj = null;
        try {
            configObj = new JSONObject(configData);
        } catch (JSONException e) {
            PushLogger.logException(e);
        }
        
        if (configObj == null || configObj.length() == 0) {
            return;
        }
        
        // Load retry count
        String retryKey = XorStringCodec.xorTransform("").intern();
        if (configObj.has(retryKey)) {
            try {
                sorter.retryCount = configObj.getInt(retryKey);
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
        }
        
        // Load last switch time
        String switchKey = XorStringCodec.xorTransform("").intern();
        if (configObj.has(switchKey)) {
            try {
                sorter.lastSwitchTime = configObj.getLong(switchKey);
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
        }
        
        // Load last check time
        String checkKey = XorStringCodec.xorTransform("").intern();
        if (configObj.has(checkKey)) {
            try {
                sorter.lastCheckTime = configObj.getLong(checkKey);
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
        }
        
        // Load current phase
        String phaseKey = XorStringCodec.xorTransform("").intern();
        if (configObj.has(phaseKey)) {
            try {
                sorter.phase = XfrQueue.Phase.fromCode(configObj.getInt(phaseKey));
                if (sorter.phase == XfrQueue.Phase.PRIMARY) {
                    sorter.pending.set(true);
                }
            } catch (JSONException e) {
                PushLogger.logException(e);
            }
        }
    }

    /**
     * Create a host entry from a URL string.
     * 
     * @param urlString The host URL string
     * @return Created HostEntry
     */
    private static HostEntry createXfrItem(String urlString) {
        HostEntry entry = new HostEntry();

        // Parse URL components
        String[] urlParts = ByteCodec.parseUrl(urlString);
        entry.setName(urlString);
        entry.port = Integer.parseInt(urlParts[2]);
        
        return entry;
    }

    /**
     * Write the same value to the stored lists of both channels.
     */
    protected static void notifyStateChange() {
        PushServiceManager serviceManager = PushServiceManager.getInstance();
        String eventName = XorStringCodec.xorTransform("").intern();
        serviceManager.setCacheString(eventName, true);
        PushServiceManager.getInstance().setCacheString(eventName, false);
    }

    /**
     * Clear the host cache.
     */
    public final void clear() {
        synchronized (cacheLock) {
            xfrItems.clear();
        }
    }

    /**
     * Check if cache is expired and handle refresh scheduling.
     * 
     * @return true if cache is expired
     */
    private boolean isExpired() {
        // Calculate time since last update
        long timeSinceUpdate = System.currentTimeMillis() - lastUpdateTime;
        timeSinceUpdate = Math.abs(timeSinceUpdate);
        
        // Check if cache is expired (with some buffer)
        if (timeSinceUpdate >= (XfrConfig.CACHE_DURATION * 2L) - 3600L) {
            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + (XfrConfig.CACHE_DURATION / 1000L) + XorStringCodec.xorTransform("").intern());
            HeartbeatTask.running.set(true);
            return true;
        }
        
        // Schedule heartbeat task if not already running
        if (!HeartbeatTask.running.getAndSet(true)) {
            long delay = Math.abs(XfrConfig.CACHE_DURATION - timeSinceUpdate);
            HeartbeatTask.getInstance().setDelay(delay, TimeUnit.MILLISECONDS);
            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + delay);
        }
        return false;
    }

    /**
     * Check if current mode is main channel.
     * 
     * @return true if in main channel mode
     */
    private boolean isMainChannel() {
        return getMode() == XfrConfig.Mode.BACKUP;
    }

    /**
     * Get checker task for a host name.
     * 
     * @param hostName The host name to look up
     * @return The checker task, or null if not found
     */
    protected final HostChecker getTask(String hostName) {
        synchronized (taskLock) {
            // Iterate through task map to find matching host
            for (Map.Entry<String, HostChecker> entry : taskMap.entrySet()) {
                if (entry.getKey().equals(hostName)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Add a host entry to the cache.
     * 
     * @param entry The host entry to add
     */
    protected final void addEntry(HostEntry entry) {
        synchronized (cacheLock) {
            xfrItems.put(entry.getName(), entry);
        }
        
        synchronized (sorter.lock) {
            // Reset queue state and sort
            sorter.index = 0;
            Collections.sort(sorter.entries, sorter.comparator);
        }
    }

    // Abstract methods to be implemented by subclasses
    
    /**
     * Get current operation mode.
     * 
     * @return Operation mode identifier
     */
    public abstract int getMode();
    
    /**
     * Create task listener for host checker.
     * 
     * @return Task listener callback
     */
    public abstract TaskListener createListener();

    /**
     * Refresh the list.
     *
     * <p>If the list is older than twice the cache duration less 3600 ms, start all checker
     * tasks immediately. Otherwise, schedule the heartbeat task for the remaining time unless it
     * is already scheduled.
     */
    public final void refresh() {
        long timeSinceUpdate = System.currentTimeMillis() - lastUpdateTime;
        timeSinceUpdate = Math.abs(timeSinceUpdate);
        
        if (timeSinceUpdate >= (XfrConfig.CACHE_DURATION * 2L) - 3600L) {
            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + (XfrConfig.CACHE_DURATION / 1000L) + XorStringCodec.xorTransform("").intern());
            HeartbeatTask.running.set(true);
            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
            startTasks();
        } else {
            if (!HeartbeatTask.running.getAndSet(true)) {
                long delay = Math.abs(XfrConfig.CACHE_DURATION - timeSinceUpdate);
                HeartbeatTask.getInstance().setDelay(delay, TimeUnit.MILLISECONDS);
                PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern() + delay);
            }
            PushLogger.filelogFormatted(TAG + XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * Stop all checker tasks.
     */
    public final void stopTasks() {
        synchronized (taskLock) {
            for (Map.Entry<String, HostChecker> entry : taskMap.entrySet()) {
                // Remove listener and stop task
                entry.getValue().setListener(null);
                entry.getValue().stop();
            }
        }
    }

    /**
     * Reset the manager to initial state with all default hosts.
     */
    public final void reset() {
        stopTasks();
        clear();
        
        List<String> defaultHosts = SDKUrlConfig.getDefaultXfrList();
        
        synchronized (taskLock) {
            int currentSize = taskMap.size();
            int newSize = defaultHosts.size();
            
            // Remove excess tasks if new list is smaller
            if (newSize < currentSize) {
                int removeCount = currentSize - defaultHosts.size();
                Iterator<Map.Entry<String, HostChecker>> iterator = taskMap.entrySet().iterator();
                int removed = 0;
                while (iterator.hasNext()) {
                    if (removed >= removeCount) {
                        break;
                    }
                    iterator.next().getValue().detach();
                    iterator.remove();
                    removed++;
                }
            }
            
            // Save existing checkers
            List<HostChecker> existingCheckers = new ArrayList<>(taskMap.values());
            
            // Clear task map
            taskMap.clear();
            
            // Populate with new hosts
            List<HostEntry> newEntries = new ArrayList<>();
            for (int i = 0; i < defaultHosts.size(); i++) {
                HostEntry entry = new HostEntry();
                String[] urlParts = ByteCodec.parseUrl(defaultHosts.get(i));
                entry.setName(defaultHosts.get(i));
                entry.port = Integer.parseInt(urlParts[2]);
                
                if (i < currentSize) {
                    // Reuse existing checker
                    HostChecker checker = existingCheckers.get(i);
                    checker.target = entry;
                    taskMap.put(entry.getName(), checker);
                } else {
                    // Register new host
                    registerHost(entry);
                }
                newEntries.add(entry);
            }
            
            // Update sorter entries
            sorter.setEntries(newEntries);
        }
    }

    /**
     * Reset manager to use only the first default host as the primary transfer host.
     */
    public final void resetToFirst() {
        stopTasks();
        clear();
        
        List<String> defaultHosts = SDKUrlConfig.getDefaultXfrList();
        
        synchronized (taskLock) {
            // Detach all tasks
            for (Map.Entry<String, HostChecker> entry : taskMap.entrySet()) {
                entry.getValue().detach();
            }
            taskMap.clear();
            
            // Set only first host
            List<HostEntry> entries = new ArrayList<>();
            HostEntry entry = new HostEntry();
            String[] urlParts = ByteCodec.parseUrl(defaultHosts.get(0));
            entry.setName(defaultHosts.get(0));
            entry.port = Integer.parseInt(urlParts[2]);
            entries.add(entry);
            
            sorter.setEntries(entries);
            entries.clear();
        }
    }

    /**
     * Start all checker tasks.
     */
    public final void startTasks() {
        // Update last update timestamp
        lastUpdateTime = System.currentTimeMillis();
        
        synchronized (taskLock) {
            for (Map.Entry<String, HostChecker> entry : taskMap.entrySet()) {
                
                // Set listener
                TaskListener listener = createListener();
                entry.getValue().setListener(listener);
                HostEntry target = entry.getValue().target;
                
                // Reset target if exists
                if (target != null) {
                    target.reset();
                }
                
                // Submit task
                HostChecker taskChecker = entry.getValue();
                synchronized (TaskListener.class) {
                    TaskListener taskListener = taskChecker.listener;
                    if (taskListener != null) {
                        // Run the check on the shared executor
                        taskChecker.task = ThreadPoolManager.getInstance().mainExecutor.submit(new Runnable() {
                            @Override
                            public final void run() {
                                taskChecker.schedule();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Persist the host list of all checker tasks to storage.
     */
    public final synchronized void persistTasks() {
        // Update timestamp
        lastUpdateTime = System.currentTimeMillis();
        
        // Build JSON object
        JSONObject cacheObj = new JSONObject();
        JSONArray hostsArray = new JSONArray();
        
        synchronized (taskLock) {
            try {
                // Add timestamp
                cacheObj.put(XorStringCodec.xorTransform("").intern(), lastUpdateTime);
                
                // Add hosts array
                cacheObj.put(XorStringCodec.xorTransform("").intern(), hostsArray);
                
                // Add all active hosts
                for (Map.Entry<String, HostChecker> entry : taskMap.entrySet()) {
                    HostChecker checker = entry.getValue();
                    HostEntry target = checker.target;
                    JSONObject hostJson = target.toJson();
                    
                    if (hostJson != null) {
                        hostsArray.put(hostJson);
                    }
                }
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
        
        // Save to storage if not empty
        if (cacheObj.length() > 0) {
            if (isMainChannel()) {
                PushServiceManager.getInstance().setCacheString(cacheObj.toString(), true);
                return;
            }
            PushServiceManager.getInstance().setCacheString(cacheObj.toString(), false);
        }
    }

    /**
     * Switch from the primary to the fallback phase and reset the connection.
     */
    protected final synchronized void activate() {
        // Access sorter's phase
        XfrQueue.Phase currentPhase = sorter.phase;
        
        // Log the activation
        PushLogger.filelogFormatted(XfrQueue.LOG_PREFIX + XorStringCodec.xorTransform("").intern() + sorter.phase);
        
        // Check if we are in primary phase
        if (sorter.phase == XfrQueue.Phase.PRIMARY) {
            // Switch to fallback phase
            sorter.setPhase(XfrQueue.Phase.FALLBACK);
            
            // Restart connections
            CoreContext.Holder.getInstance().restart();
            ConnectionManager.resetConnection(true);
        }
    }

    /**
     * Schedule persistTasks() five seconds from now, replacing a pending one.
     */
    public final void scheduleSave() {
        // Ensure handler is created once
        synchronized (XfrListManager.class) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(XorStringCodec.xorTransform("").intern());
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        
        // Cancel pending saves
        String cacheToken = XorStringCodec.xorTransform("").intern();
        handler.removeCallbacksAndMessages(cacheToken);
        
        // Schedule delayed save
        Runnable saveRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    XfrListManager.this.persistTasks();
                } catch (Throwable err) {
                    PushLogger.logException(err);
                }
            }
        };
        
        String cacheKey = XorStringCodec.xorTransform("").intern();
        long delay = SystemClock.uptimeMillis() + 5000L;
        handler.postAtTime(saveRunnable, cacheKey, delay);
    }
    
    /**
     * Persist manager state to storage.
     */
    protected final synchronized void persistState() {
        JSONObject stateJson = new JSONObject();
        
        try {
            // Add retry count
            stateJson.put(XorStringCodec.xorTransform("").intern(), sorter.retryCount);
            
            // Add last switch time
            stateJson.put(XorStringCodec.xorTransform("").intern(), sorter.lastSwitchTime);
            
            // Add last check time
            stateJson.put(XorStringCodec.xorTransform("").intern(), sorter.lastCheckTime);
            
            // Add current phase code
            stateJson.put(XorStringCodec.xorTransform("").intern(), sorter.phase.code);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        
        // Save to storage if not empty
        if (stateJson.length() > 0) {
            if (isMainChannel()) {
                PushServiceManager.getInstance().setSharedString(stateJson.toString(), true);
                return;
            }
            PushServiceManager.getInstance().setSharedString(stateJson.toString(), false);
        }
    }
}
