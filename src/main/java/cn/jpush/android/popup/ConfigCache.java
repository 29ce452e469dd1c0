/*
 * Builds and caches popup window layout settings for each push type and screen orientation, and
 * works out how long to wait before a popup is shown. refreshConfigs clears both static caches and
 * fills them with one portrait and one landscape AdInfo for the given push type. getConfig then
 * picks the entry that matches the device's current orientation, so it returns null until
 * refreshConfigs has run for that type. For timing, saveDeadline stores a "save time, delay"
 * string that getStoredDelay reads back, and computeDelay takes the larger of that leftover delay
 * and a delay based on the tracked activity start time.
 */
package cn.jpush.android.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.inapp.BasePopup;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.cache2.PreferenceStore;
import cn.jpush.android.activity.ActivityTracker;

import java.util.HashMap;

public class ConfigCache {
    /**
     * Maps push type to an inner map keyed by orientation constant; only ORIENTATION_PORTRAIT
     * entries are put here. This is static state shared by every caller.
     */
    private static HashMap<Integer, HashMap<Integer, AdInfo>> portraitCache =
            new HashMap<Integer, HashMap<Integer, AdInfo>>();
    /**
     * Same shape as portraitCache, but only ORIENTATION_LANDSCAPE entries are stored here.
     */
    private static HashMap<Integer, HashMap<Integer, AdInfo>> landscapeCache =
            new HashMap<Integer, HashMap<Integer, AdInfo>>();
    /**
     * Splits the string written by saveDeadline into save time and delay, both in ms, and returns
     * how much of the delay is left after a 3000 ms grace period added to the save time. A missing
     * value, a missing field or a parse failure ends in the catch and gives 0.
     */
    private static long getStoredDelay(Context context) {
        String tag=XorStringCodec.xorTransform("").intern();
        String resultPrefix=XorStringCodec.xorTransform("").intern();
        String storedPrefix=XorStringCodec.xorTransform("").intern();
        long delay =0;
        try {
        String hexString = PreferenceStore.getString(context);
        if (TextUtils.isEmpty(hexString)) {
            return delay;
        }
        String[] split = hexString.split(XorStringCodec.xorTransform("").intern());
        long savedTime = Long.parseLong(split[0]);
        // A stored delay that does not fit in an int fails to parse here, and the method then
        // returns 0.
        int savedDelay = Integer.parseInt(split[1]);
        Logger.d(tag,storedPrefix+savedTime + XorStringCodec.xorTransform("").intern()+ savedDelay);
        long now = System.currentTimeMillis();
        // Example: saved at 10,000 with delay 5,000 and now 14,000 gives elapsed = 14,000 − 13,000
        // = 1,000, so the result is 4,000. Within the first 3 s elapsed is clamped to 0, so the
        // full delay is returned.
        long elapsed=now-(savedTime+ 3000L);
        if(elapsed<0){
            elapsed=0;
        }
        if (elapsed < savedDelay) {
            delay = savedDelay - elapsed;
        }
        Logger.d(tag,resultPrefix+ delay + XorStringCodec.xorTransform("").intern()+ elapsed);
        }catch (Throwable e){}
        return delay;
    }
    /**
     * With autoFixMAB, the requested wait is reduced by the time since the tracked start, floored
     * at 0; without it, the wait is used as given. Example: remaining 5,000, elapsed 2,000, stored
     * 1,000 gives max(1,000, 3,000) = 3,000 with autoFixMAB and 5,000 without it.
     */
    public static long computeDelay(Context context, long remainingTime, boolean autoFixMAB) {
        long elapsedTime = Math.max(System.currentTimeMillis()-ActivityTracker.getStartTime(), 0);
        // Clamping negative inputs keeps the result from ever going below 0.
        remainingTime=Math.max(remainingTime, 0);
        long storedDelay = getStoredDelay(context);
        long delay = autoFixMAB ?  (remainingTime > elapsedTime ? (remainingTime - elapsedTime) : 0) : remainingTime;
        long finalDelay = Math.max(storedDelay, delay);
        Logger.d("", "" + elapsedTime + "" + remainingTime + "" + storedDelay + "" + delay + "" + finalDelay);
        String separator = XorStringCodec.xorTransform("").intern();
        String message;
        if (finalDelay > 0) {
            message = XorStringCodec.xorTransform("").intern() + finalDelay;
        } else {
            message = XorStringCodec.xorTransform("").intern() + elapsedTime;
        }
        Logger.d("", message + separator + remainingTime);
        return finalDelay;
    }
        
    /**
     * Returns null when the orientation is negative, when it is neither landscape nor portrait
     * (configs stays null), or when no configs are cached for pushType.
     */
    public static AdInfo getConfig(Context context, int pushType) {
        int oriention = context.getResources().getConfiguration().orientation;
        String separator=XorStringCodec.xorTransform("").intern();
        String tag=XorStringCodec.xorTransform("").intern();
        Logger.d(tag,XorStringCodec.xorTransform("").intern()+oriention+separator+pushType);
        if (oriention < 0) {
            Logger.d(tag,XorStringCodec.xorTransform("").intern()+oriention);
            return null;
        }
        HashMap<Integer, AdInfo> configs=null;
        if (oriention == Configuration.ORIENTATION_LANDSCAPE) {
            configs = landscapeCache.get(pushType);
        }else if(oriention == Configuration.ORIENTATION_PORTRAIT){
            configs = portraitCache.get(pushType);
        }
        
        Logger.d(tag,XorStringCodec.xorTransform("").intern()+configs+separator+pushType);
        if (configs == null || configs.size() == 0) {
            Logger.d(tag,XorStringCodec.xorTransform("").intern());
            return null;
        } else {
            // Inner maps are keyed by the same orientation constant used to pick the outer map, so
            // this finds the entry refreshConfigs stored.
            return configs.get(oriention);
        }
    }
    
    /**
     * The deadline is taken in seconds and stored in ms (5 becomes 5,000), after the current time
     * and a separator, which is the two-field format getStoredDelay splits.
     */
    public static void saveDeadline(Context context, long deadline) {
        deadline=deadline*1000;
        PreferenceStore.setString(context,System.currentTimeMillis()+XorStringCodec.xorTransform("").intern()+deadline);
    }


    /**
     * Clearing first means only the latest pushType stays cached, so getConfig for any other type
     * returns null afterwards.
     */
    public static void refreshConfigs(Context context, PushMessage pushMessage, int pushType) {
        portraitCache.clear();
        landscapeCache.clear();
        AdInfo config = createConfig(context, pushMessage, pushType);
        HashMap<Integer, AdInfo> value1 = new HashMap<Integer, AdInfo>();
        value1.put(Configuration.ORIENTATION_PORTRAIT, config);
        portraitCache.put(pushType, value1);
        AdInfo altConfig = createAltConfig(context, pushMessage, pushType);
        HashMap<Integer, AdInfo> value = new HashMap<Integer, AdInfo>();
        value.put(Configuration.ORIENTATION_LANDSCAPE, altConfig);
        landscapeCache.put(pushType, value);
    }
    /**
     * Subtracts the time since a stored timestamp from remainingTime. Example: remaining 10,000
     * with the timestamp 4,000 ms ago gives 6,000, and 12,000 ms ago gives 0. The absolute
     * difference counts a timestamp in the future as elapsed too. A timestamp of 0 or less, or any
     * exception, returns remainingTime unchanged.
     */
    public static long getRemainingTime(Context context, long remainingTime) {
        String tag=XorStringCodec.xorTransform("").intern();
        String resultPrefix=XorStringCodec.xorTransform("").intern();
        String diffPrefix=XorStringCodec.xorTransform("").intern();
        String currentPrefix=XorStringCodec.xorTransform("").intern();
        String cachedPrefix=XorStringCodec.xorTransform("").intern();
        try {
            long cachedTime = PreferenceStore.getLong(context);
            Logger.d(tag,cachedPrefix+cachedTime);
            if (cachedTime <= 0) {
                return remainingTime;
            }
            long currentTime = System.currentTimeMillis();
            long ctValue = Math.abs(currentTime - cachedTime);
            Logger.d(tag,currentPrefix + currentTime);
            Logger.d(tag,diffPrefix+ ctValue);
            if (ctValue > remainingTime) {
                Logger.d(tag,"");
                return 0;
            }
            long result = remainingTime - ctValue;
            Logger.d(tag,resultPrefix+result);
            return result;
        } catch (Throwable e) {
            Logger.d(tag,XorStringCodec.xorTransform("").intern()+remainingTime);
            return remainingTime;
        }
    }
    
    /**
     * For type 40 or rich types, builds a full-width window whose height is WRAP_CONTENT for rich
     * types and 94 dp otherwise. The window is capped at half the screen height and 90% of its
     * width, sits at the top when inAppMsgShowPos is 0 and at the bottom otherwise, and shows for
     * maxRetry seconds converted to ms.
     */
    private static AdInfo createConfig(Context context, PushMessage pushMessage, int pushType) {
        boolean isRich = BasePopup.isRichType(pushType);
        if (40 == pushType || isRich) {
            DisplayMetrics dm = AdUtil.getDisplayMetrics(context);
            int height;
            if(isRich){
                height=ViewGroup.LayoutParams.WRAP_CONTENT;
            } else{
                height= AdUtil.dipToPx(context, 94);
            }
            AdInfo config = new AdInfo()
                    .setWidthRatio(Float.valueOf(0.3f))
                    .setHeightRatio(Float.valueOf(0.3f))
                    .setMaxHeight(Integer.valueOf((int) (dm.heightPixels * 0.5f)))
                    .setMaxWidth(Integer.valueOf((int) (dm.widthPixels * 0.9f)))
                    .setWidth(Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT))
                    .setHeight(Integer.valueOf(height))
                    .setGravity(Integer.valueOf(pushMessage.inAppMsgShowPos == 0 ? Gravity.TOP : Gravity.BOTTOM))
                    .setWindowFlags(Integer.valueOf(65824))
                    .setMaxHeight(Integer.valueOf((int) (dm.heightPixels * 0.5f)))
                    .setMaxWidth(Integer.valueOf((int) (dm.widthPixels * 0.9f)))
                    .setOutsideTouchable(true)
                    .setFocusable(Boolean.valueOf(true))
                    .setTouchable(Boolean.valueOf(true))
                    .setSwipeEnabled(true)
                    .setShowDuration((pushMessage.maxRetry) * 1000)
                    .setSwipeThresholdX(500f)
                    .setSwipeThresholdY(500f);
            return config;
        }
        // Any other push type gets a plain MATCH_PARENT by MATCH_PARENT config with no other
        // fields set.
        return new AdInfo().setWidth(Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT)).setHeight(Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Landscape counterpart of createConfig with the same rules, except that the width is a pixel
     * value rather than MATCH_PARENT.
     */
    private static AdInfo createAltConfig(Context context, PushMessage pushMessage, int pushType) {
        boolean isRich = BasePopup.isRichType(pushType);
        if (40 == pushType || isRich) {
            DisplayMetrics dm = AdUtil.getDisplayMetrics(context);
            // The width is the current display's heightPixels value.
            int width = dm.heightPixels;
            int height;
            if(isRich){
                height=ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                height= AdUtil.dipToPx(context, 94);
            }
            AdInfo config = new AdInfo()
                    .setWidthRatio(Float.valueOf(0.3f))
                    .setHeightRatio(Float.valueOf(0.3f))
                    .setMaxHeight(Integer.valueOf((int) (dm.heightPixels * 0.5f)))
                    .setMaxWidth(Integer.valueOf((int) (dm.widthPixels * 0.9f)))
                    .setGravity(Integer.valueOf(pushMessage.inAppMsgShowPos == 0 ? Gravity.TOP : Gravity.BOTTOM))
                    .setWindowFlags(Integer.valueOf(65824))
                    .setWidth(Integer.valueOf(width))
                    .setHeight(Integer.valueOf(height))
                    .setOutsideTouchable(true)
                    .setFocusable(Boolean.valueOf(true))
                    .setTouchable(Boolean.valueOf(true))
                    .setSwipeEnabled(true)
                    .setShowDuration((pushMessage.maxRetry) * 1000)
                    .setSwipeThresholdX(500f)
                    .setSwipeThresholdY(500f);
            return config;
        }
        // Non-matching push types get the same MATCH_PARENT fallback as in portrait.
        return new AdInfo().setWidth(Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT)).setHeight(Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
