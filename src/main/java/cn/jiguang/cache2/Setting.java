/*
 * Defines typed settings entries: each Setting pairs a key string and a group string with a typed
 * default value and two flags, cached and encrypted. The static factories build a new instance on
 * every call. They fill key and group from XorStringCodec._se_v1 results, from the static prefix,
 * from a caller string or from a digest, pick a default, and chain the private markCached and
 * markEncrypted helpers to set flags. The fields are package-private and have no getters, so other
 * code in cn.jiguang.cache2 reads them directly. setValue, setKey and setGroup change one instance
 * in place and return it for chaining, and no returned instance is shared with another caller.
 */
package cn.jiguang.cache2;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.util.HashUtils;
import cn.jiguang.cache.TrafficManager;

/**
 * T is the type of the stored value and is fixed by each factory's return type (Long, Integer,
 * Boolean or String), so callers reading value get that type without a cast.
 */
public class Setting<T> {

    // Shared key used by several of the factories below
    public static String prefix = "";

    /**
     * Holds the first constructor argument, which is a decoded string in most factories and the
     * static prefix in some; setKey can replace it later.
     */
    String key;
    /**
     * Never null right after construction, because the constructor throws first; setValue repeats
     * no such check and stores whatever it is given.
     */
    T value;
    /**
     * Holds the second constructor argument; the factories that take a caller string or flag vary
     * only this field, never the key.
     */
    String group;
    /**
     * Both flags start false as Java defaults for boolean fields and can only become true, through
     * markCached and markEncrypted; nothing in this class sets them back to false.
     */
    boolean cached;
    boolean encrypted;

    /**
     * Key and group are stored without any check, so either may be null, but the value must be
     * non-null; a factory passing a null default fails here instead of returning a half-built
     * entry.
     */
    public Setting(String key, String group, T value) {
        this.key = key;
        this.group = group;
        // The check runs before value is assigned, so on a null default the constructor throws
        // IllegalArgumentException and no instance is returned; the message text comes from
        // XorStringCodec._se_v1.
        if (value == null) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
        this.value = value;
    }

    /**
     * Long factories pass 0L rather than 0: the return type fixes T to Long, and an int literal
     * cannot be boxed to Long, so writing 0 here would not compile.
     */
    public static Setting<Long> settingLong01() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong02() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong03() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong04() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * markCached returns the same object it changes, so chaining it onto new Setting<>(...) yields
     * the new instance with cached set to true and encrypted still false.
     */
    public static Setting<Long> settingLong05() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    public static Setting<Long> settingLong06() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    public static Setting<Long> settingLong07() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    /**
     * Integer factories use an int literal that autoboxes to Integer; the rule runs the other way
     * too, so a 0L literal here would fail to compile against Setting<Integer>.
     */
    public static Setting<Integer> intOption01() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Integer> intOption02() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Integer> intOption03() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Long> settingLong08() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    /**
     * Boolean defaults are boxed from false or true; with no flag chained, both cached and
     * encrypted stay false on the returned instance.
     */
    public static Setting<Boolean> boolOption01() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Boolean> boolOption02() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    /**
     * Chaining markCached then markEncrypted sets both flags on one instance; the reverse order
     * gives the same result, since each helper only sets its own field.
     */
    public static Setting<Long> settingLong09() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached().markEncrypted();
    }

    /**
     * The string default satisfies the constructor's null check; cached and encrypted are both set
     * here, so this entry carries both flags.
     */
    public static Setting<String> stringOption01() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
    }

    public static Setting<Long> settingLong10() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    public static Setting<String> stringOption02() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
    }

    public static Setting<String> stringOption03() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
    }

    /**
     * The default is -1 instead of 0; the constructor accepts any non-null value, so negative
     * defaults pass through unchanged.
     */
    public static Setting<Integer> intOption04() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1).markCached();
    }

    /**
     * Like the Integer factory above, this one defaults to -1L, but it chains no flag, so cached
     * and encrypted both stay false.
     */
    public static Setting<Long> settingLong11() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1L);
    }

    public static Setting<Long> settingLong12() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1L);
    }

    public static Setting<Long> settingLong13() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1L);
    }

    public static Setting<String> stringOption04() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
    }

    public static Setting<String> stringOption05() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Integer> intOption05() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<Boolean> boolOption03() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<String> stringOption06() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
    }

    /**
     * The caller's suffix is appended to the decoded string and the result becomes the group, not
     * the key. For example, a suffix "abc" gives a group that ends in "abc". A null suffix does
     * not throw, since string concatenation turns it into "null". Only the decoded part is
     * interned; the concatenated group is a new String on each call.
     */
    public static Setting<String> stringWithPrefix(String suffix) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + suffix, "");
    }

    /**
     * The key is the same for both flag values, and flag only picks which decoded string becomes
     * the group; the conditional operator evaluates just the chosen branch, so only one of the two
     * decode calls runs.
     */
    public static Setting<String> stringByFlagA(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
    }

    public static Setting<Long> settingLong22() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1L);
    }

    public static Setting<Integer> intOption06() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1);
    }

    /**
     * Only encrypted is set here, not cached; some string factories set both, some one, and some
     * neither.
     */
    public static Setting<String> stringOption09() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption10() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<Boolean> boolOption04() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Long> settingLong23() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong24() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<String> stringOption11() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption12() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption13() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption14() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
    }

    public static Setting<String> stringOption15() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Integer> intOption07() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Integer> intOption08() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Long> settingLong25() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
    }

    public static Setting<Integer> intOption09() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<Long> settingLong26() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Boolean> boolOption05() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    /**
     * Unlike most Boolean factories above, this one defaults to true.
     */
    public static Setting<Boolean> boolOption06() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<String> stringOption16() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption17() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption18() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption19() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption20() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    /**
     * Changes and returns the receiver rather than building a copy; being private, it is reachable
     * only inside Setting, where each use chains onto an instance that was just constructed.
     */
    private Setting<T> markCached() {
        cached = true;
        return this;
    }

    /**
     * Same pattern as markCached, for the encrypted flag; it leaves cached as it was.
     */
    private Setting<T> markEncrypted() {
        encrypted = true;
        return this;
    }

    public static Setting<String> stringOption07() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption08() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Boolean> boolOption07() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Long> settingLong17() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong18() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong19() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1L);
    }

    public static Setting<String> stringOption21() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption22() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<String> stringOption23() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<Long> settingLong20() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * The default is the literal 3600000L, passed through unchanged; it is the only positive
     * literal default in these factories.
     */
    public static Setting<Long> settingLong21() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 3600000L);
    }

    /**
     * Uses the static prefix as the key and reads it when the factory runs, not when the class
     * loads. Assigning prefix later changes the key of settings built afterward but not of
     * instances already returned. A null prefix would not throw, because the constructor checks
     * only the value.
     */
    public static Setting<Integer> intOption10() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), 0).markCached();
    }

    public static Setting<String> stringOption24() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "").markCached();
    }

    public static Setting<Long> settingLong27() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong28() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong29() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * Reads prefix for the key like the factories above, but defaults to true and sets no flags.
     */
    public static Setting<Boolean> boolOption24() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), true);
    }

    /**
     * Back to a decoded key instead of prefix, so this entry does not follow later changes to
     * prefix.
     */
    public static Setting<Boolean> boolOption23() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Integer> intOption11() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), -1).markCached();
    }

    public static Setting<String> stringOption25() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption26() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption27() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption28() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption29() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> stringOption30() {
        return new Setting<>(prefix, XorStringCodec._se_v1("").intern(), "").markEncrypted();
    }

    public static Setting<Boolean> boolOption22() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false).markCached();
    }

    public static Setting<String> stringOption31() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
    }

    /**
     * Builds the group the same way as stringWithPrefix, a decoded string plus the caller's
     * suffix, but also marks the entry encrypted.
     */
    public static Setting<String> stringWithPrefixAndSalt(String suffix) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + suffix, "").markEncrypted();
    }

    /**
     * The group has two parts: one fixed decoded string followed by one of two decoded strings
     * chosen by flag. The parentheses matter: without them + binds tighter than ?:, the condition
     * would become a String concatenation, and the code would not compile.
     */
    public static Setting<String> stringByFlagB(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + (flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()),
                "").markEncrypted();
    }

    public static Setting<Boolean> boolOption08() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    /**
     * The group is the decoded string plus suffix, as in stringWithPrefix, but the value type is
     * Long with default 0L and no flags set.
     */
    public static Setting<Long> longWithSuffixA(String suffix) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + suffix, 0L);
    }

    /**
     * Same shape as stringByFlagB (fixed decoded part, then a flag-chosen part, entry marked
     * encrypted), with its own decoded strings.
     */
    public static Setting<String> stringByFlagC(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + (flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()),
                "").markEncrypted();
    }

    public static Setting<Boolean> boolOption09() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false).markCached();
    }

    public static Setting<String> stringWithPrefixAndTail(String suffix) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + suffix, "").markEncrypted();
    }

    /**
     * Same selection logic as stringByFlagA, choosing one of two decoded groups, and both cached
     * and encrypted are set.
     */
    public static Setting<String> stringByFlagD(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
    }

    public static Setting<String> stringOption32() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
    }

    /**
     * Same construction as longWithSuffixA: the caller's suffix is appended to a decoded string to
     * form the group, with default 0L and no flags.
     */
    public static Setting<Long> longWithSuffixB(String suffix) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + suffix, 0L);
    }

    public static Setting<Long> settingLong30() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * The caller's string becomes the group exactly as given, without interning or any check, so a
     * null key gives an entry whose group is null.
     */
    public static Setting<String> stringFromKey(String key) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), key, "").markEncrypted();
    }

    public static Setting<Long> settingLong31() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * The group is not the caller's key itself but the result of HashUtils.digestCharsToHex(key),
     * so the stored group is derived from key and differs from it.
     */
    public static Setting<String> stringFromTextCodec(String key) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), HashUtils.digestCharsToHex(key), "").markEncrypted();
    }

    public static Setting<Boolean> boolOption10() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    /**
     * Like stringFromKey, the caller's string becomes the group as given, but here the value is an
     * Integer defaulting to 0 and no flag is set.
     */
    public static Setting<Integer> intFromKey(String s) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), s, 0);
    }

    public static Setting<Boolean> boolOption11() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Boolean> boolOption12() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption13() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption14() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption15() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Boolean> boolOption16() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Boolean> boolOption17() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption18() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption19() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> boolOption20() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Boolean> boolOption21() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    /**
     * The default is read from TrafficManager.maxCount each time this runs, so a later change to
     * that field shows up only in settings built afterward; if the value reaching the constructor
     * were null, it would throw IllegalArgumentException.
     */
    public static Setting<Long> settingLongFromConstantA() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), TrafficManager.maxCount);
    }

    /**
     * Same as settingLongFromConstantA, but the default comes from TrafficManager.maxBytes at call
     * time.
     */
    public static Setting<Long> settingLongFromConstantB() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), TrafficManager.maxBytes);
    }

    /**
     * The default comes from TrafficManager.maxSecondaryCount, read at call time, as in the
     * factories above.
     */
    public static Setting<Long> settingLongFromConstantC() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), TrafficManager.maxSecondaryCount);
    }

    /**
     * The default comes from TrafficManager.maxSecondaryBytes, read at call time; no flags are
     * set.
     */
    public static Setting<Long> settingLongFromConstantD() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), TrafficManager.maxSecondaryBytes);
    }

    public static Setting<Long> settingLong14() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong15() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> settingLong16() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> logLimitExpiry() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * Both host entries default to the same literal string and set no flags; only their decoded
     * key and group strings tell them apart.
     */
    public static Setting<String> primaryHostOption() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> secondaryHostOption() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Integer> logLimitFlag() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<Integer> printAllLogFlag() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<String> appKey() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Long> lastReportTime() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<String> cachedEndpointList() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<String> reportContent() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Boolean> actionReceived() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Integer> intConfig() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<String> storedString() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Integer> analysisSwitch() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<Integer> logSwitch() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<Long> expireTime() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Integer> countLimit() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0);
    }

    public static Setting<Boolean> autoFlush() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), false);
    }

    public static Setting<Long> minInterval() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * flag selects the group as in stringByFlagA, but nothing is chained, so both flags stay false
     * on the result.
     */
    public static Setting<String> defaultEndpoint(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern(), "");
    }

    /**
     * Same flag-driven group choice as defaultEndpoint, with its own decoded strings, a string
     * default and no flags.
     */
    public static Setting<String> connectedEndpoint(boolean flag) {
        return new Setting<>(XorStringCodec._se_v1("").intern(), flag ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern(), "");
    }

    public static Setting<Boolean> wakeEnabled() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    public static Setting<Boolean> reportEnabled() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), true);
    }

    /**
     * These Long factories share one pattern (decoded key and group, 0L default, no flags); each
     * call returns a separate instance, so updating one entry's value leaves the others untouched.
     */
    public static Setting<Long> trafficCount() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficUp() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficDown() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficCount2() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficUp2() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficDown2() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficDay() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    public static Setting<Long> trafficUploadTime() {
        return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L);
    }

    /**
     * Replaces the value on this instance and returns it. The constructor's null check is not
     * repeated, so a value that was non-null at construction can be set to null here.
     */
    public Setting<T> setValue(T t) {
        this.value = t;
        return this;
    }

    /**
     * Replaces the key in place; a string passed here is stored as is, not interned like the
     * factories' decoded strings.
     */
    public Setting<T> setKey(String s) {
        this.key = s;
        return this;
    }

    /**
     * Replaces the group in place and returns this, so calls can chain, for example
     * setKey(k).setGroup(g).setValue(v) on one instance.
     */
    public Setting<T> setGroup(String newGroup) {
        this.group = newGroup;
        return this;
    }

    /**
     * Has no members of its own and only nests PresetFactory; callers reach the presets as
     * Setting.Presets.PresetFactory.
     */
    public static class Presets {

        /**
         * As classes nested inside Setting, these factories may call the private markCached and
         * markEncrypted, since Java lets nested classes use the private members of the enclosing
         * class.
         */
        public static class PresetFactory {

            /**
             * Sets both flags in one chain, the same way as the top-level Long factories that
             * chain both.
             */
            public static Setting<Long> longPresetA() {
                return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached().markEncrypted();
            }

            public static Setting<Long> longPresetB() {
                return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0L).markCached();
            }

            /**
             * A string preset with both flags set; the default literal passes the constructor's
             * null check.
             */
            public static Setting<String> stringPresetC() {
                return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached().markEncrypted();
            }

            /**
             * Like stringPresetC, but only cached is set, so encrypted stays false.
             */
            public static Setting<String> stringPresetD() {
                return new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), "").markCached();
            }

        }

    }
}
