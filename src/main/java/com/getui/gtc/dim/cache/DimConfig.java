/*
 * Holds the runtime configuration that decides whether a caller may query a data key, which caller
 * serves as the key's source, and whether the key is restricted on this device. Public setters
 * fill the maps and lists and log each change. Package-private checks such as isAllowed,
 * resolveSource, isRestricted, getThreshold and isSdkSupported read that state. Per-caller switch
 * states are cached in switchStates and persisted through DbCache, and loadFlag fills the cache
 * from DbCache on first read. A caller can only pass isAllowed after enableCaller has set its bit
 * in callerMask.
 */
package com.getui.gtc.dim.cache;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.dim.AppDataProvider;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.dim.DimSource;
import com.getui.gtc.dim.channel.DeviceInfo;
import com.getui.gtc.logupload.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class DimConfig {

  int status = 0;
  int priority = 1;
  /**
   * Bit 1 decides whether isAllowed also consults the per-caller switch; the default 3 has bit 1
   * set, so switches are checked.
   */
  private int flags = 3;
  //若第一个值为负, 则使用第二个值
  private final int[] sdkBounds = new int[]{ -1, Build.VERSION_CODES.TIRAMISU };
  /**
   * Read by isEnabledFor for the IDO caller; changed only by setIdoEnabled, and only when its
   * class checks pass.
   */
  private volatile boolean idoEnabled = true;
  //channel
  String channel;
  //限制次数
  final Map<String, Integer> limits = new HashMap<>();
  /**
   * 阈值
   */
  private final Map<String, Integer> thresholds = new HashMap<>();
  //黑名单
  private final List<String> blockedPkgs = new ArrayList<>();
  //屏蔽项: key + 分隔符 + 调用方代码
  private final List<String> scopedEntries = new ArrayList<>();
  //某个key采用的数据来源
  private final Map<String, String> sourceOverrides = new HashMap<>();
  //某个key的SDK版本规则是否命中
  private final Map<String, Boolean> sdkChecks = new HashMap<>(4);
  //命中机型规则的key
  private final List<String> modelMatches = new ArrayList<>();
  //命中品牌规则的key
  private final List<String> brandMatches = new ArrayList<>();
  //调用方掩码
  private volatile int callerMask;
  /**
   * 开关缓存, key由前缀、分隔符和调用方组成
   */
  private final Map<String, Boolean> switchStates = new HashMap<>();
  AppDataProvider dataProvider;
  /**
   * Built by Arrays.asList, so the list has a fixed size of three and add or remove would throw.
   */
  static final List<String> defaultKeys;

  static {
    String second = XorStringCodec._se_v1("").intern();
    String third = XorStringCodec._se_v1("").intern();
    defaultKeys = Arrays.asList(XorStringCodec._se_v1("").intern(), second, third);
  }

  //是否在当前SDK版本上可用
  private static boolean matchesSdk(boolean allowAll, String port) {
    // Only when allowAll is set does the wildcard constant match every SDK level; with allowAll
    // false it is treated like any other part.
    if (allowAll && XorStringCodec._se_v1("").intern().equals(port)) {
      return true;
    }
    int v = Build.VERSION.SDK_INT;
    // Each part is either an inclusive range split by rangeSep or a single level; with SDK_INT 33,
    // a range of 30 to 34 matches because 30 <= 33 <= 34, and a bare part matches only if it
    // equals "33". A range that does not split into exactly two pieces is skipped, and a
    // non-numeric bound makes parseInt throw out of this method.
    for (String part : port.split(XorStringCodec._se_v1("").intern())) {
      String rangeSep = XorStringCodec._se_v1("").intern();
      if (part.contains(rangeSep)) {
        String[] range = part.split(rangeSep);
        if (range.length == 2
            && v >= Integer.parseInt(range[0])
            && v <= Integer.parseInt(range[1])) {
          return true;
        }
      } else if (String.valueOf(v).equals(part)) {
        return true;
      }
    }
    return false;
  }

  //caller name as string
  private static String callerKey(Caller caller) {
    // Maps each caller to the short name used in scopedEntries and sourceOverrides; null, or a
    // caller not listed in the switch, gives an empty string.
    if (null != caller) {
      switch (caller) {
        case GY:
          return XorStringCodec._se_v1("").intern();
        case IDO:
          return XorStringCodec._se_v1("").intern();
        case WUS:
          return XorStringCodec._se_v1("").intern();
        case ONEID:
          return XorStringCodec._se_v1("").intern();
        case PUSH:
          return XorStringCodec._se_v1("").intern();
        default:
      }
    }
    return "";
  }

  public static boolean isKnownKey(String key) {
    if (!TextUtils.isEmpty(key)) {
      // 先按哈希值分支, 再比较字符串
      switch (key.hashCode()) {
        case 320919007:
          return key.equals(XorStringCodec._se_v1("").intern());
        case 320919008:
          return key.equals(XorStringCodec._se_v1("").intern());
        case 320919009:
          return key.equals(XorStringCodec._se_v1("").intern());
        case 320919011:
          return key.equals(XorStringCodec._se_v1("").intern());
        default:
      }
    }
    return false;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int value) {
    flags = value;
    Logger2.debug(XorStringCodec._se_v1("").intern() + value);
  }

  public void setDataProvider(AppDataProvider provider) {
    dataProvider = provider;
    Logger2.debug(XorStringCodec._se_v1("").intern() + provider);
  }

  //将调用方加入掩码
  public void enableCaller(Caller caller) {
    if (null != caller) {
      synchronized (this) {
        // The synchronized block makes this read-modify-write atomic. Bits are only ever ORed in,
        // and no method here clears them.
        callerMask |= caller.index;
      }
    }
    Logger2.debug(XorStringCodec._se_v1("").intern() + caller);
  }

  public void setSdkBound(String mode, int bound) {
    // The device-brand match is tested first, so a mode equal to the brand sets the brand bound
    // even if it also equals the constant. Modes that match neither are only logged.
    if (mode.equalsIgnoreCase(Build.BRAND)) {
      sdkBounds[0] = bound;
    } else if (mode.equals(XorStringCodec._se_v1("").intern())) {
      sdkBounds[1] = bound;
    }
    Logger2.debug(XorStringCodec._se_v1("").intern() + mode + XorStringCodec._se_v1("").intern()  + bound);
  }


  private static boolean classExists(String name) {
    try {
      // Class.forName also initializes the class; any Throwable, including linkage errors, counts
      // as absent.
      Class.forName(name);
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  //判断调用方是否允许查询key
  final boolean isAllowed(Caller caller, String key) {
    String logSep = XorStringCodec._se_v1("").intern();
    // The checks run in order: null or UNKNOWN, then the mask bit, then scoped entries, then flag
    // bit 1, then the stored switch. Any exception falls through to the deny at the end.
    if (null == caller || Caller.UNKNOWN == caller) {
      return false;
    }
    if (!caller.containAt(callerMask)) {
      return false;
    }
    try {
      boolean empty = scopedEntries.isEmpty();
      String sep = XorStringCodec._se_v1("").intern();
      //黑名单过滤
      if (!empty
          && scopedEntries.contains(key + sep + callerKey(caller))) {
        return false;
      }
      //标志位1未设置时直接允许
      if ((flags & 1) == 0) {
        Logger2.debug(XorStringCodec._se_v1("").intern());
        return true;
      }
      IntervalConfig interval = IntervalConfig.forKey(key);
      if (null != interval) {
        String prefix = interval.name;
        //查询指定规划是否允许当前调用方
        Boolean enabled = loadFlag(prefix + sep + caller.name());
        Logger2.debug(XorStringCodec._se_v1("").intern() + caller + logSep + key + logSep + enabled);
        // Only an explicit stored false denies access; a switch that was never set (null) allows
        // it.
        if (null != enabled && !enabled) {
          return false;
        }
      }
      return true;
    } catch (Throwable e) {
      Logger2.error(e);
    }
    //默认屏蔽
    return false;
  }

  final boolean isBlocked(String pkg) {
    try {
      return blockedPkgs.contains(pkg);
    } catch (Throwable ignored) {
    }
    return false;
  }

  public boolean setSwitch(String prefix, Caller caller, boolean enabled) {
    String sep = XorStringCodec._se_v1("").intern();
    // The cache is updated before DbCache is written, so loadFlag sees the new value at once. A
    // null caller throws at caller.name(). The method always returns true.
    switchStates.put(prefix + sep + caller.name(), enabled);
    DbCache.Holder.getInstance();
    DbCache.saveEntry(prefix + sep + caller.name(), Boolean.valueOf(enabled));
    String logPrefix = XorStringCodec._se_v1("").intern();
    String logSep = XorStringCodec._se_v1("").intern();
    Logger2.debug(logPrefix
        + prefix + logSep + caller + logSep + enabled);
    return true;
  }

  public boolean isEnabledFor(String scope, String type) {
    // Caller.valueOf throws for a null or unknown name. Every caller other than IDO is reported
    // enabled, whatever the scope.
    Caller caller = Caller.valueOf(type);
    boolean enabled;
    if (caller == Caller.IDO) {
      enabled = idoEnabled;
    } else {
      enabled = true;
      Logger2.debug(XorStringCodec._se_v1("").intern());
    }
    return enabled;
  }


  private Boolean loadFlag(String key) {
    try {
      Boolean value;
      // containsKey is used because null results are cached too. A key missing from DbCache is
      // therefore remembered as null and not fetched again until setSwitch overwrites it.
      if (switchStates.containsKey(key)) {
        value = switchStates.get(key);
      } else {
        DbCache.Holder.getInstance();
        CacheEntry entry = DbCache.getEntry(key);
        // A stored value that is not a Boolean throws ClassCastException. The catch returns null,
        // and nothing is cached for that key.
        value = entry != null ? (Boolean) entry.value : null;
        Logger2.debug(XorStringCodec._se_v1("").intern() + key + XorStringCodec._se_v1("").intern() + value);
        switchStates.put(key, value);
      }
      return value;
    } catch (Throwable e) {
      Logger2.debugError(XorStringCodec._se_v1("").intern(), e);
      return null;
    }
  }

  final int getThreshold(String dataKey) {
    // The lookup tries the exact key first, then the default-key entry. For example, with
    // thresholds {a:5}, getThreshold("a") is 5, while getThreshold("b") uses the default entry if
    // there is one, else 0. An empty key also gives 0.
    Integer maxCount = 0;
    if (!TextUtils.isEmpty(dataKey)) {
      maxCount = thresholds.get(dataKey);
      if (maxCount == null) {
        maxCount = thresholds.get(XorStringCodec._se_v1("").intern());
      }
    }
    if (maxCount != null) {
      return maxCount;
    }
    return 0;
  }

  /**
   * 返回指定规划和调用方是否允许访问, 若type为空则返回指定prefix是否有调用方允许访问
   *
   * @param prefix 规划名称
   * @param type 调用方名称
   * @return 是否允许访问
   */
  public Boolean lookupSwitch(String prefix, String type) {
    String sep = XorStringCodec._se_v1("").intern();
    // With no type, the result is true if any enabled caller's switch is unset or true. It is
    // false only when every enabled caller is explicitly false, or when the mask is empty.
    if (TextUtils.isEmpty(type)) {
      for (Caller caller : Caller.values()) {
        if (caller.containAt(callerMask)) {
          Boolean state = loadFlag(prefix + sep + caller.name());
          // lookup any CALLER's state
          if (state == null || state) {
            return true;
          }
        }
      }
    } else {
      // With a type, the raw stored value is returned and may be null.
      return loadFlag(prefix + sep + Caller.valueOf(type).name());
    }
    return false;
  }

  public void setStatus(int value) {
    status = value;
    Logger2.debug(XorStringCodec._se_v1("").intern() + value);
  }

  public void setLimit(String dataKey, int limit) {
    if (TextUtils.isEmpty(dataKey)) {
      return;
    }
    limits.put(dataKey, limit);
    Logger2.debug(XorStringCodec._se_v1("").intern() + dataKey + XorStringCodec._se_v1("").intern() + limit);
  }

  //是否当前SDK版本可用
  final boolean isSdkSupported() {
    //use brand value if defined
    int bound = sdkBounds[0];
    // A non-negative brand bound overrides the default bound. With the default [-1, 33], SDK 32
    // fails and 33 passes; after setSdkBound(brand, 28), SDK 30 passes.
    if (bound >= 0) {
      //min version value as check condition
      return Build.VERSION.SDK_INT >= bound;
    }
    //otherwise use default min value
    return Build.VERSION.SDK_INT >= sdkBounds[1];
  }

  public boolean setIdoEnabled(String prefix, Caller type, boolean enabled) {
    if (type == Caller.IDO) {
      // The flag changes only if the first two classes are absent and the third is present;
      // otherwise idoEnabled keeps its value and false is returned.
      boolean safe = !classExists(XorStringCodec._se_v1("").intern())
          && !classExists(XorStringCodec._se_v1("").intern())
          && classExists(XorStringCodec._se_v1("").intern());
      if (safe) {
        idoEnabled = enabled;
        Logger2.debug(XorStringCodec._se_v1("").intern() + enabled);
        return true;
      }
    }
    Logger2.debug(XorStringCodec._se_v1("").intern());
    return false;
  }

  //获取调用方掩码
  public int getCallerMask() {
    return callerMask;
  }

  public void setPriority(int value) {
    priority = value;
    Logger2.debug(XorStringCodec._se_v1("").intern() + value);
  }

  public void setChannel(String value) {
    try {
      //仅接受包含指定内容的值
      if (value != null
          && value.contains(new String(Base64.decode(XorStringCodec._se_v1("").intern(), Base64.NO_WRAP)))) {
        this.channel = value;
      }
      Logger2.debug(XorStringCodec._se_v1("").intern() + value);
    } catch (Throwable e) {
      Logger2.error(e);
    }
  }

  //添加黑名单
  public void addScopedEntries(String scope, String value) {
    String logSep = XorStringCodec._se_v1("").intern();
    String logPrefix = XorStringCodec._se_v1("").intern();
    try {
      if (TextUtils.isEmpty(scope)) {
        return;
      }
      // Each piece of value becomes its own scope + sep + piece entry, and duplicates are kept. A
      // null value throws here, and the throw is caught and logged.
      String[] array = value.split(XorStringCodec._se_v1("").intern());
      for (String type : array) {
        scopedEntries.add(scope + XorStringCodec._se_v1("").intern() + type);
      }
      Logger2.debug(logPrefix + scope + logSep + value);
    } catch (Throwable e) {
      Logger2.debugError(logPrefix + scope + logSep + value, e);
    }
  }

  /**
   * 设置某个规划字段的条数阈值
   *
   * @param dataKey 具体的规划字段key
   * @param maxCount 阈值
   */
  public void setThreshold(String dataKey, int maxCount) {
    if (TextUtils.isEmpty(dataKey)) {
      return;
    }
    thresholds.put(dataKey, maxCount);
    Logger2.debug(XorStringCodec._se_v1("").intern() + dataKey + XorStringCodec._se_v1("").intern() + maxCount);
  }

  //设置某个key的数据来源顺序
  public void setSourceOverride(String dataKey, String value) {
    if (TextUtils.isEmpty(dataKey)) {
      return;
    }
    sourceOverrides.put(dataKey, value);
    Logger2.debug(XorStringCodec._se_v1("").intern() + dataKey + XorStringCodec._se_v1("").intern() + value);
  }

  final boolean isAllowedAny(String key) {
    //checks any CALLER
    for (Caller caller : Caller.values()) {
      if (isAllowed(caller, key)) {
        return true;
      }
    }
    return false;
  }

  final DimSource resolveSource(String key) {
    try {
      //get allowed sources
      List<Caller> callers = new ArrayList<>();
      for (Caller caller : Caller.values()) {
        if (isAllowed(caller, key)) {
          callers.add(caller);
        }
      }
      if (callers.isEmpty()) {
        return null;
      }
      String keys = null;
      // A key-specific source order wins over the default-key entry.
      if (!sourceOverrides.isEmpty()) {
        keys = sourceOverrides.get(key);
        if (keys == null) {
          keys = sourceOverrides.get(XorStringCodec._se_v1("").intern());
        }
      }
      if (!TextUtils.isEmpty(keys)) {
        String[] array = keys.split(XorStringCodec._se_v1("").intern());
        // match callers in configured order
        if (array.length >= 4) {
          for (String name : array) {
            for (Caller caller : callers) {
              if (callerKey(caller).equals(name)) {
                return DimSource.of(caller);
              }
            }
          }
        } else {
          Logger2.errorMessage(XorStringCodec._se_v1("").intern() + keys + XorStringCodec._se_v1("").intern() + key);
        }
      }
      //use IDO source if available
      if (callers.contains(Caller.IDO)) {
        return DimSource.of(Caller.IDO);
        //use PUSH source if available
      } else if (callers.contains(Caller.PUSH)) {
        return DimSource.of(Caller.PUSH);
        //use GY source if available
      } else if (callers.contains(Caller.GY)) {
        return DimSource.of(Caller.GY);
        //use WUS source if available
      } else if (callers.contains(Caller.WUS)) {
        return DimSource.of(Caller.WUS);
        //use ONEID source if available
      } else if (callers.contains(Caller.ONEID)) {
        return DimSource.of(Caller.ONEID);
      }
    } catch (Throwable e) {
      Logger2.debugError(XorStringCodec._se_v1("").intern() + key, e);
    }
    return null;
  }

  /**
   * 根据约定规则判断当前SDK版本是否命中, 并记录结果
   *
   * @param key 字段名称
   * @param rule 约定的SDK版本范围
   */
  public void setSdkCheck(String key, String rule) {
    // Passing allowAll false means the wildcard is not special here. A malformed range throws out
    // of this method uncaught, and nothing is recorded for the key.
    boolean passed = matchesSdk(false, rule);
    sdkChecks.put(key, passed);
    String logPrefix = XorStringCodec._se_v1("").intern();
    String logSep = XorStringCodec._se_v1("").intern();
    Logger2.debug(logPrefix + key + logSep + rule + logSep + passed);
  }

  public void addBlocked(String pkg) {
    if (TextUtils.isEmpty(pkg)) {
      return;
    }
    blockedPkgs.add(pkg);
    Logger2.debug(XorStringCodec._se_v1("").intern() + pkg + XorStringCodec._se_v1("").intern());
  }

  /**
   * Filled lazily by registerBrand; if getMappedBrand returns null, it is fetched again on the
   * next call that needs it.
   */
  private volatile String cachedId;

  /**
   * 根据规则判断当前设备是否命中, 命中则记录dataKey
   *
   * @param dataKey 字段的key
   * @param rule 规则, 依次为品牌、SDK版本范围、ROM前缀
   */
  public void registerBrand(String dataKey, String rule) {
    String logPrefix = XorStringCodec._se_v1("").intern();
    String logSep = XorStringCodec._se_v1("").intern();
    boolean passed = false;
    String suffix;
    try {
      String brand = Build.BRAND;
      // The rule has three fields: brand, SDK rule and ROM prefixes. The SDK and prefix fields are
      // read only after the brand matches case-insensitively. A rule with too few fields throws;
      // the catch logs it and the result, and nothing is recorded.
      String[] array = rule.split(XorStringCodec._se_v1("").intern());
      boolean brandMatched = brand.equalsIgnoreCase(array[0]);
      suffix = XorStringCodec._se_v1("").intern();
      // check brand matched
      if (brandMatched) {
        // check sdk matched
        if (matchesSdk(true, array[1])) {
          // prefix of rom info
          String prefixes = array[2];
          // The wildcard constant as the prefix field passes without reading device info;
          // otherwise cachedId must start with one of the listed prefixes.
          if (prefixes.equals(XorStringCodec._se_v1("").intern())) {
            passed = true;
          } else {
            if (cachedId == null) {
              cachedId = DeviceInfo.getMappedBrand();
            }
            if (!TextUtils.isEmpty(cachedId)) {
              // check prefix matched
              for (String prefix : prefixes.split(XorStringCodec._se_v1("").intern())) {
                if (cachedId.startsWith(prefix)) {
                  passed = true;
                  break;
                }
              }
            }
          }
          if (passed) {
            brandMatches.add(dataKey);
            suffix = XorStringCodec._se_v1("").intern();
          }
        }
      }
    } catch (Throwable e) {
      try {
        Logger2.error(e);
      } finally {
        Logger2.debug(logPrefix + dataKey + logSep + rule + logSep + passed);
      }
      return;
    }
    Logger2.debug(logPrefix + dataKey + logSep + rule + suffix);
  }

  /**
   * 当前机型命中列表时记录dataKey
   *
   * @param dataKey 字段key
   * @param models 机型列表
   */
  public void registerModel(String dataKey, String models) {
    boolean passed = false;
    // The match is case-sensitive exact equality with Build.MODEL. Each call adds dataKey at most
    // once, but repeated calls can add duplicates. A null models string throws out of this method.
    for (String id : models.split(XorStringCodec._se_v1("").intern())) {
      if (id.equals(Build.MODEL)) {
        modelMatches.add(dataKey);
        passed = true;
        break;
      }
    }
    String logPrefix = XorStringCodec._se_v1("").intern();
    String logSep = XorStringCodec._se_v1("").intern();
    Logger2.debug(logPrefix + dataKey + logSep + models + logSep + passed);
  }

  /**
   * 判断dataKey是否命中SDK版本、机型或品牌规则
   *
   * @param dataKey 字段key
   * @return 命中或出错返回true, 否则返回false
   */
  final boolean isRestricted(String dataKey) {
    try {
      // The key's own SDK result comes first, then the default-key entry.
      Boolean passed = sdkChecks.get(dataKey);
      if (passed == null) {
        passed = sdkChecks.get(XorStringCodec._se_v1("").intern());
      }
      if (passed == null) {
        // With no SDK result recorded, the four known keys are restricted on API 34 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && isKnownKey(dataKey)) {
          Logger2.debug(XorStringCodec._se_v1("").intern() + dataKey + XorStringCodec._se_v1("").intern());
          return true;
        }
      } else if (passed) {
        return true;
      }
      // A recorded false SDK result does not clear the key; a model or brand hit still restricts
      // it.
      return modelMatches.contains(dataKey) || brandMatches.contains(dataKey);
    } catch (Throwable e) {
      Logger2.error(e);
    }
    // Any failure is treated as restricted.
    return true;
  }
}
