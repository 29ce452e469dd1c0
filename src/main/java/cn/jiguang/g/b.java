/*
 * Static facade that turns most calls into a numbered action, sent with an optional tag, Bundle
 * and varargs through the private Forwarder to CommonsEntry.call, and then tests the type of the
 * returned Object. Each getter checks the result with instanceof, and on a wrong type or a
 * Throwable it falls back to an empty string, null, false, -1 or a default the caller supplies, so
 * failures from the forward stay inside this class. Many getters go through b(int) or a(int,
 * boolean), which both send action 14 with a numeric id as the first vararg. b(Context) installs a
 * cn.jiguang.g.a listener and sends the start action 10 when it finds started false. The nested
 * class a keeps a stored per-context flag that decides which of two action-14 variants its getters
 * use.
 */
package cn.jiguang.g;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.V1StringCodec;

import cn.jiguang.util.CoreContext;
import cn.jiguang.commons.j.CoreListener;
import cn.jiguang.commons.j.CommonsEntry;
import cn.jiguang.control3.f;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class b {

  /**
   * Checked and set by b(Context) before it registers the listener and sends action 10; once a
   * call has seen it false and set it, later calls skip both steps.
   */
  private static AtomicBoolean started = new AtomicBoolean();
  public static String a_3 = "";
  public static String b_3 = "";
  /**
   * Used as the Bundle key by a(String), so whatever value this public, non-final field holds at
   * that moment is the key that gets sent.
   */
  public static String c = "";
  public static String d_3 = "";
  public static String e = "";

  // Forwards numbered actions to the core service.
  private static class Forwarder {
    /**
     * Installs the listener through CommonsEntry.setListener. Only register calls this, and
     * b(Context) runs register before start sends action 10.
     */
    public static void a(CoreListener listener) {
      CommonsEntry.setListener(listener);
    }

    /**
     * Builds a message from the action id and the tag, passes it to f.c, then calls
     * CommonsEntry.call with the value from CoreContext.a() as the context. Exceptions from either
     * step propagate, and every caller in this class wraps the call in a catch of Throwable.
     */
    public static Object a(int actionId, String tag, Bundle bundle, Object... param) {
      String log = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(actionId)
              .append(V1StringCodec.xorTransform("")
              .intern())
              .append(tag)
              .toString();
      f.c(V1StringCodec.xorTransform("")
              .intern(), log);
      return CommonsEntry.call(CoreContext.a(), actionId, tag, bundle, param);
    }

    /**
     * Same as the overload above, but the caller supplies the context. Only a(Context) and start
     * use it, each passing on the context it received.
     */
    public static Object a(Context context, int actionId, String tag, Bundle bundle, Object... param) {
      String log = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(actionId)
              .append(V1StringCodec.xorTransform("")
              .intern())
              .append(tag)
              .toString();
      f.c(V1StringCodec.xorTransform("")
              .intern(), log);
      return CommonsEntry.call(context, actionId, tag, bundle, param);
    }
  }

  /**
   * Sends action 18 with paramId and the five flags boxed as varargs, in that order. A Boolean
   * result is returned as it is. Any other result, null included, gives false, and so does a
   * Throwable, whose message is formatted together with paramId before it is passed to f.i.
   */
  public static boolean a(int paramId, boolean bool1, boolean bool2, boolean bool3, boolean bool4, boolean bool5) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    String tag2 = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, String.format(V1StringCodec.xorTransform("")
              .intern(), paramId, bool1, bool2, bool3, bool4, bool5));
      Object bs =
              Forwarder.a(18, null, null, paramId, bool1, bool2, bool3, bool4, bool5);
      // instanceof is false for null, so a null from the core falls through to the f.i branch and
      // returns false.
      if (bs instanceof Boolean) {
        f.c(tag, new StringBuilder(tag1)
                .append(bs).toString());
        return ((Boolean) bs).booleanValue();
      }
      f.i(tag, new StringBuilder(tag2)
              .append(bs)
              .toString());
      return false;
    } catch (Throwable throwable) {
      String str = String.format(V1StringCodec.xorTransform("")
              .intern(), paramId, throwable.getMessage());
      f.i(tag, str);
      return false;
    }
  }

  /**
   * Looks up id 2500 through b(int). Because b(int) already turns a Throwable into null, a failure
   * in the forward arrives here as a non-Boolean value and returns false. The catch below covers
   * only failures in this method's own steps.
   */
  public static boolean k() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    try {
      Object value = b(2500);
      if (value instanceof Boolean) {
        return ((Boolean) value).booleanValue();
      }
      f.i(tag, new StringBuilder(tag1)
              .append(value)
              .toString());
      return false;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return false;
    }
  }

  /**
   * Same call as d(int). For example, c(5) becomes b(5, true) and then a(5, true, true, false,
   * false, false).
   */
  public static boolean c(int featureId) {
    return b(featureId, true);
  }

  /**
   * Fixes the last four flags to true, false, false, false and keeps only the first one variable.
   */
  public static boolean b(int paramId, boolean bool1) {
    return a(paramId, bool1, true, false, false, false);
  }

  /**
   * Differs from b(int, boolean) only in the third flag, which is true here.
   */
  public static boolean c(int paramId, boolean bool1) {
    return a(paramId, bool1, true, true, false, false);
  }

  public static boolean d(int featureId) {
    return b(featureId, true);
  }

  /**
   * Puts the flag into a new Bundle and sends action 11. a(Bundle), a(String), a(int), b(boolean)
   * and c(boolean) also send action 11, so these calls differ only in the keys and values placed
   * in the Bundle.
   */
  public static void a(boolean enabled) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("")
              .intern());
      Bundle bundle = new Bundle();
      bundle.putBoolean(V1StringCodec.xorTransform("")
              .intern(), enabled);
      Forwarder.a(11, null, bundle);
    } catch (Throwable ex) {
      String text = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, text);
    }
  }

  /**
   * Sends the caller's Bundle unchanged as action 16. Nothing is returned, and a failure only
   * reaches f.i.
   */
  public static void c(Bundle bundle) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("")
              .intern());
      Forwarder.a(16, null, bundle);
    } catch (Throwable ex) {
      String text = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, text);
    }
  }

  /**
   * Forwards the caller's Bundle as action 11 without adding anything to it, unlike the other
   * action-11 senders, which build their own Bundle.
   */
  public static void a(Bundle bundle) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("")
              .intern());
      Forwarder.a(11, null, bundle);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
    }
  }

  /**
   * Sends the caller's Bundle as action 15 and discards any result.
   */
  public static void b(Bundle bundle) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("").intern());
      Forwarder.a(15, null, bundle);
    } catch (Throwable ex) {
      String log = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, log);
    }
  }

  /**
   * Sends action 19 with one false vararg and no Bundle. The result is returned only when it is a
   * Bundle; null, any other type or a Throwable gives null.
   */
  public static Bundle z() {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    try {
      Object ret = Forwarder.a(19, null, null, false);
      if (ret instanceof Bundle) {
        return (Bundle) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return null;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return null;
    }
  }

  /**
   * Sends action 27. For a JSONObject result, the boolean stored under the first key decides: true
   * returns optInt of the second key, with -1 when that key is absent, and false returns -1.
   * defaultVal is therefore returned only for a non-JSONObject result or a Throwable; for example,
   * e(5) gives -1, not 5, when the object's flag is false.
   */
  public static int e(int defaultVal) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    try {
      Object value = Forwarder.a(27, null, null);
      if (value instanceof JSONObject) {
        JSONObject json = (JSONObject) value;
        if (json.optBoolean(V1StringCodec.xorTransform("")
                .intern())) {
          return json.optInt(V1StringCodec.xorTransform("").intern(), -1);
        }
        return -1;
      } else {
        f.i(tag, new StringBuilder(tag1)
                .append(value)
                .toString());
        return defaultVal;
      }
    } catch (Throwable throwable) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(throwable.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultVal;
    }
  }

  /**
   * Sends action 20 and returns a List result, or null otherwise. The cast is unchecked, so the
   * elements are not tested: a List holding non-String items reaches the caller typed as
   * List<String> and fails only when an element is read as a String.
   */
  public static List<String> A() {
    String tag = V1StringCodec.xorTransform("").intern();
    String infoPrefix = V1StringCodec.xorTransform("").intern();
    try {
      Object result = Forwarder.a(20, null, null);
      if ((result instanceof List)) {
        return (List) result;
      }
      f.i(tag, infoPrefix + result);
    } catch (Throwable exception) {
      f.i(tag, V1StringCodec.xorTransform("").intern() + exception.getMessage());
    }
    return null;
  }

  /**
   * Sends action 22 with flag and type. A null result, a non-List result and a Throwable all
   * return null. Like A(), the List cast does not check element types.
   */
  public static List<String> a(boolean flag, int type) {
    try {
      Object obj = Forwarder.a(22, null, null, flag, type);
      if (obj == null) {
        return null;
      }
      if (obj instanceof List) {
        return (List) obj;
      }
      return null;
    } catch (Throwable t) {
      f.i(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(t.getMessage())
              .toString());
    }
    return null;
  }

  /**
   * Shortcut for a(false, type).
   */
  public static List<String> f(int type) {
    return a(false, type);
  }

  /**
   * Shortcut for d(false).
   */
  public static JSONObject B() {
    return d(false);
  }

  /**
   * Looks up id 1029 through b(int) and returns the result only if it is a JSONObject; every other
   * case ends at the final return null.
   */
  public static JSONObject C() {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    String prefix = V1StringCodec.xorTransform("")
            .intern();
    try {

      Object val = b(1029);

      if ((val instanceof JSONObject)) {
        return (JSONObject) val;
      }

      f.i(tag, prefix + val);

    } catch (Throwable exception) {

      f.i(tag, V1StringCodec.xorTransform("")
              .intern() + exception.getMessage());

    }

   return null;
  }

  /**
   * Sends action 21 with the flag. A JSONObject result is passed to f.c with the first prefix and
   * then returned; anything else goes to f.i with the second prefix and returns null.
   */
  public static JSONObject d(boolean flag) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    String tag2 = V1StringCodec.xorTransform("")
            .intern();
    try {
      Object ret = Forwarder.a(21, null, null, flag);
      if (ret instanceof JSONObject) {
        f.c(tag, new StringBuilder(tag1)
                .append(ret)
                .toString());
        return (JSONObject) ret;
      }
      f.i(tag, new StringBuilder(tag2)
              .append(ret)
              .toString());
      return null;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return null;
    }
  }

  /**
   * Sends action 24 with the id and casts the result straight to JSONObject. A null result passes
   * the cast and is returned as null, while any other type throws ClassCastException, which the
   * catch turns into null.
   */
  public static JSONObject h(int id) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      JSONObject result = (JSONObject) Forwarder.a(24, null, null, id);
      f.c(tag, tag1 + result);
      return result;
    } catch (Throwable exception) {
      String infoPrefix = V1StringCodec.xorTransform("").intern();
      String msg = infoPrefix + exception.getMessage();
      f.i(tag, msg);
    }
    return null;
  }

  /**
   * Sends action 14 with id 1022 directly instead of through b(int). result is never assigned, so
   * every path other than a JSONArray result returns null, a caught Throwable included.
   */
  public static JSONArray D() {
    JSONArray result = null;
    try {
      Object obj = Forwarder.a(14, null, null, 1022);
      if (obj == null) {
        return null;
      }
      if (!(obj instanceof JSONArray)) {
        return null;
      }
      return (JSONArray) obj;
    } catch (Throwable t) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(t.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
    }
    return result;
  }

  /**
   * The lookup behind most getters here: sends action 14 with the id as the only vararg and
   * returns whatever comes back, or null on a Throwable. Type checks are left to the caller.
   */
  public static Object b(int actionId) {
    try {
      return Forwarder.a(14, null, null, actionId);
    } catch (Throwable t) {
      f.i(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(t.getMessage())
              .toString());
    }
    return null;
  }

  /**
   * Same lookup as b(int) but with the flag as a second vararg. r() and c() pass true, and so do
   * the nested class's fallbacks f(), g() and h().
   */
  public static Object a(int actionId, boolean flag) {
    try {
      return Forwarder.a(14, null, null, actionId, flag);
    } catch (Throwable t) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(t.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
    }
    return null;
  }

  /**
   * Looks up id 1001 and returns the String result, or an empty string for any other result or a
   * failure.
   */
  public static String l() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1001);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1002; a non-String result or a Throwable reaches the final return of an empty string.
   */
  public static String t() {
    String tag = V1StringCodec.xorTransform("").intern();
    String prefix = V1StringCodec.xorTransform("").intern();
    try {

      Object val = b(1002);

      if ((val instanceof String)) {
        return (String) val;
      }

      f.i(tag, prefix + val);

    } catch (Throwable ex) {

      f.i(tag, V1StringCodec.xorTransform("")
              .intern() + ex.getMessage());

    }

    return "";
  }

  /**
   * Id 1020. Unlike most string getters, the fallback is the prefix value computed above rather
   * than a literal empty string.
   */
  public static String d() {
    String tag = V1StringCodec.xorTransform("").intern();
    String prefix = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1020);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return prefix;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return prefix;
    }
  }

  /**
   * d(String) with an empty default.
   */
  public static String n() {
    return d("");
  }

  /**
   * Id 1032. The caller's default is returned unchanged for a non-String result or a Throwable.
   */
  public static String d(String defaultValue) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1032);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return defaultValue;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultValue;
    }
  }

  public static long g(String value) {
    return 0L;
  }

  /**
   * Reads a long from the JSONObject that h(int) returns for this id. optLong gives 0 when the key
   * is missing or not numeric, so 0 comes back in that case too, not only when h returns null.
   */
  public static long g(int id) {
    JSONObject potentialInfo = h(id);
    if (potentialInfo != null) {
      return potentialInfo.optLong(V1StringCodec.xorTransform("")
          .intern());
    }
    return 0L;
  }

  /**
   * Id 1013 without the flag; c() asks for the same id with the flag true.
   */
  public static String b() {
    String tag = V1StringCodec.xorTransform("").intern();
    String prefix = V1StringCodec.xorTransform("").intern();
    try {

      Object val = b(1013);

      if ((val instanceof String)) {
        return (String) val;
      }

      f.i(tag, prefix + val);

    } catch (Throwable ex) {

      f.i(tag, V1StringCodec.xorTransform("")
              .intern() + ex.getMessage());

    }

    return "";
  }

  /**
   * Id 1014; the String result or an empty string.
   */
  public static String o() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1014);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1017. Like d(), it falls back to the prefix value rather than a literal empty string. The
   * nested class uses this method when its flag is set.
   */
  public static String g() {
    String tag = V1StringCodec.xorTransform("").intern();
    String prefix = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1017);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return prefix;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return prefix;
    }
  }

  /**
   * Id 1010; a non-String result or a Throwable falls through to the empty string.
   */
  public static String j() {
      String tag = V1StringCodec.xorTransform("").intern();
      String prefix = V1StringCodec.xorTransform("").intern();
      try {
        Object val = b(1010);
        if ((val instanceof String)) {
          return (String) val;
        }
        f.i(tag, prefix + val);
      } catch (Throwable ex) {
        f.i(tag, V1StringCodec.xorTransform("")
            .intern() + ex.getMessage());
      }

    return "";
  }

  /**
   * Id 1007; the String result or an empty string.
   */
  public static String h() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1007);
      if (ret instanceof String) {
        return (String) ret;
      }

      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1011 without the flag; r() queries the same id with the flag true.
   */
  public static String q() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1011);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1026; the String result or an empty string.
   */
  public static String p() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1026);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1011 with the flag true, through a(int, boolean); otherwise the same handling as q().
   */
  public static String r() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = a(1011, true);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1009; the String result or an empty string.
   */
  public static String s() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1009);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1015; the String result or an empty string.
   */
  public static String i() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1015);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1013 with the flag true, paired with b(), which sends the same id without it.
   */
  public static String c() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = a(1013, true);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * c(String) with an empty default.
   */
  public static String m() {
    return c("");
  }

  /**
   * Id 2004, returning defaultValue on any other result or a failure.
   */
  public static String c(String defaultValue) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(2004);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return defaultValue;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultValue;
    }
  }

  /**
   * Id 2005, returning defaultValue on any other result or a failure.
   */
  public static String b(String defaultValue) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(2005);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return defaultValue;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultValue;
    }
  }

  /**
   * Id 1900; the String result or an empty string.
   */
  public static String v() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1900);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1901; the String result or an empty string.
   */
  public static String w() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1901);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1019; the String result or an empty string.
   */
  public static String u() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1019);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 2001 without the flag. The nested class calls this when its flag is set and otherwise asks
   * for 2001 with the flag true.
   */
  public static String a() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(2001);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1608; the String result or an empty string.
   */
  public static String e() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1608);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1601; the String result or an empty string.
   */
  public static String f() {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1601);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return "";
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return "";
    }
  }

  /**
   * Id 1506, returning defaultValue on any other result or a failure.
   */
  public static String e(String defaultValue) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1506);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return defaultValue;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultValue;
    }
  }

  /**
   * Id 1504, returning defaultValue on any other result or a failure.
   */
  public static String f(String defaultValue) {
    String tag = V1StringCodec.xorTransform("").intern();
    String tag1 = V1StringCodec.xorTransform("").intern();
    try {
      Object ret = b(1504);
      if (ret instanceof String) {
        return (String) ret;
      }
      f.i(tag, new StringBuilder(tag1)
              .append(ret)
              .toString());
      return defaultValue;
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
      return defaultValue;
    }
  }

  /**
   * e(String) with an empty default.
   */
  public static String x() {
    return e("");
  }

  /**
   * e(int) with -1 as the default. Since e(int) already returns -1 when the JSON flag is false,
   * every fallback path of this call gives -1.
   */
  public static int y() {
    return e(-1);
  }

  /**
   * Sends action 23 through the overload that takes an explicit context, with no tag and no
   * Bundle.
   */
  public static void a(Context context) {
    try {
      Forwarder.a(context, 23, null, null);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
    }
  }

  /**
   * Puts the single long into a new Bundle and sends action 13.
   */
  public static void a(long value) {
    String tag = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("")
              .intern());
      Bundle bundle = new Bundle();
      bundle.putLong(V1StringCodec.xorTransform("")
              .intern(), value);
      Forwarder.a(13, null, bundle);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(tag, msg);
    }
  }

  /**
   * Sends action 11 with the string stored under the current value of the field c.
   */
  public static void a(String value) {
    String tag = V1StringCodec.xorTransform("").intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("").intern());
      Bundle bundle = new Bundle();
      bundle.putString(c, value);
      Forwarder.a(11, null, bundle);
    } catch (Throwable throwable) {
      f.i(tag, V1StringCodec.xorTransform("").intern() + throwable.getMessage());
    }
  }

  /**
   * The only method here that forwards a non-null tag. It sends action 25, and the tag also
   * appears in the message that Forwarder passes to f.c.
   */
  public static void a(String tag, Bundle bundle) {
    try {
      Forwarder.a(25, tag, bundle);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
    }
  }

  /**
   * Sends action 17 with the package name and flags. A null result is returned as null, and any
   * non-PackageInfo result throws ClassCastException, which the catch turns into null.
   */
  public static PackageInfo a(String packageName, int flags) {
    try {
      return (PackageInfo) Forwarder.a(17, null, null, packageName, flags);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
      return null;
    }
  }

  /**
   * Sends action 26. Because params is already an Object[], it is passed on as the varargs array
   * itself rather than wrapped in a new array.
   */
  public static Object a(Bundle bundle, Object... params) {
    try {
      return Forwarder.a(26, null, bundle, params);
    } catch (Throwable ex) {
      String msg = new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(ex.getMessage())
              .toString();
      f.i(V1StringCodec.xorTransform("")
              .intern(), msg);
      return null;
    }
  }

  public static void h(String value) {
  }

  /**
   * Sends action 11 with the int in a new Bundle. Unlike the other senders, a Throwable here is
   * dropped without any call to f.i.
   */
  public static void a(int value) {
    try {
      Bundle bundle = new Bundle();
      bundle.putInt(V1StringCodec.xorTransform("")
              .intern(), value);
      Forwarder.a(11, null, bundle);
    } catch (Throwable throwable) {
    }
  }

  /**
   * Same shape as a(boolean), with its own key for the flag in the action-11 Bundle.
   */
  public static void b(boolean enable) {
    String tag = V1StringCodec.xorTransform("").intern();
    try {
      f.c(tag, V1StringCodec.xorTransform("").intern());
      Bundle bundle = new Bundle();
      bundle.putBoolean(V1StringCodec.xorTransform("").intern(), enable);
      Forwarder.a(11, null, bundle);
    } catch (Throwable ex) {
      f.i(tag, V1StringCodec.xorTransform("").intern() + ex.getMessage());
    }
  }

  /**
   * Puts the long and then the two strings into one Bundle and sends it as action 12. A failure is
   * passed to f.i with the exception message appended to an empty literal.
   */
  public static void a(long value, String first, String second) {
    String tag = V1StringCodec.xorTransform("").intern();

    try {

      f.c(
              tag,
              V1StringCodec.xorTransform("").intern()
      );

      Bundle bundle = new Bundle();

      bundle.putLong(
              V1StringCodec.xorTransform("")
                      .intern(),
              value
      );

      bundle.putString(
              "",
              second
      );

      bundle.putString(
              "",
              first
      );

      Forwarder.a(
              12,
              null,
              bundle
      );

    } catch (Throwable ex) {

      f.i(
              tag,
              "" + ex.getMessage()
      );

    }

  }

  /**
   * Reads an app key with AppKey.get. When it is null or empty, which TextUtils.isEmpty treats
   * alike, the method passes it to f.i and stops. Otherwise, if started is still false, it sets
   * started, installs a new cn.jiguang.g.a as the listener and sends action 10 with the key and
   * the two ActionSender fields.
   */
  public static void b(Context context) {
    String tag = V1StringCodec.xorTransform("").intern();
    String prefix = V1StringCodec.xorTransform("").intern();
    try {

      f.c(tag,
              V1StringCodec.xorTransform("").intern());

      String appKey = cn.jiguang.w.AppKey.get(
          context
      );

      if(TextUtils.isEmpty(appKey)) {

        f.i(tag, prefix + appKey);
        return;
      }

      // started is set before register and start run, so a failure in either one still leaves it
      // true, and later calls do not try again.
      if (started.get() == false) {

        started.set(true);
        // The listener is installed before start sends action 10.
        register(new cn.jiguang.g.a());
        start(
          context,
          appKey,
          cn.jiguang.a.ActionSender.sdkVersionText,
          cn.jiguang.a.ActionSender.sdkVersion
        );
      }
    } catch (Throwable exception) {
      String msg =  V1StringCodec.xorTransform("")
              .intern() + exception.getMessage();
      f.i(tag, msg);
    }
  }

  /**
   * Wraps Forwarder's listener installation so that a failure goes to f.i and b(Context) still
   * goes on to call start.
   */
  private static void register(CoreListener listener) {
    try {

      Forwarder.a(listener);
    } catch (Throwable ex) {

      String msg = new StringBuilder(V1StringCodec.xorTransform("")
          .intern())
          .append(ex.getMessage())
          .toString();
      f.i(V1StringCodec.xorTransform("")
          .intern(), msg);

    }
  }

  /**
   * Packs appKey, the tag string and the int under three keys and sends action 10 with the context
   * given, not the one from CoreContext.a().
   */
  private static void start(Context context, String appKey, String tag, int sdkVersion) {
    String tag1 = V1StringCodec.xorTransform("")
            .intern();
    try {
      f.c(tag1, V1StringCodec.xorTransform("")
              .intern());
      Bundle param = new Bundle();
      param.putString(V1StringCodec.xorTransform("")
              .intern(), appKey);
      param.putString(V1StringCodec.xorTransform("")
              .intern(), tag);
      param.putInt(V1StringCodec.xorTransform("")
              .intern(), sdkVersion);
      Forwarder.a(context, 10, null, param);
    } catch (Throwable ex) {
      f.i(tag1, new StringBuilder(V1StringCodec.xorTransform("").intern())
              .append(ex.getMessage())
              .toString());
    }
  }

  /**
   * Singleton holding a boolean read from a stored setting. Once a() has set it, c(), d() and e()
   * use the outer b.a(), b.l() and b.g(), which look up ids 2001, 1001 and 1017 without the flag.
   * Before that, they ask for the same ids through a(int, boolean) with the flag true.
   */
  public static class a {
    /**
     * volatile, so the double-checked locking in a(Context) publishes a fully built instance to
     * other threads.
     */
    private static volatile a b_3;
    /**
     * Copy of the stored setting. It is read once in the constructor and afterwards changed only
     * by a(), which writes the store first.
     */
    private boolean a = false;
    /**
     * Context from the first a(Context) call, used again by a() when it writes the setting.
     */
    private Context c;

    /**
     * Reads the stored value with the descriptor from b(context) and passes it to f.c. Because of
     * the unboxing with booleanValue(), a null from SettingStore.get would throw here.
     */
    private a(Context context) {
      c = context;
      a = cn.jiguang.e.SettingStore.get(context, b(context)).booleanValue();
      f.c(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(a)
              .toString());
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass, because it is never replaced.
     */
    public static a a(Context ctx) {
      if (b_3 == null) {
        synchronized (a.class) {
          if (b_3 == null) {
            b_3 = new a(ctx);
          }
        }
      }
      return b_3;
    }

    /**
     * Builds a new descriptor on each call. Its first argument joins a prefix with the value from
     * ProcessName.get(ctx), and its third argument is false.
     */
    private static cn.jiguang.e.StoredSetting<Boolean> b(Context ctx) {
      return new cn.jiguang.e.StoredSetting<Boolean>(new StringBuilder(V1StringCodec.xorTransform("").intern()).append(cn.jiguang.w.ProcessName.get(ctx)).toString(), V1StringCodec.xorTransform("").intern(), false);
    }

    /**
     * Returns early once the flag is true. Otherwise it writes true through SettingStore.put and
     * only then sets the field, so if put throws, the field stays false and a later call tries
     * again.
     */
    public void a() {
      f.c(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(a)
              .toString());
      if (a) {
        return;
      }
      cn.jiguang.e.SettingStore.put(c, new cn.jiguang.e.StoredSetting[]{b(c)
              .withValue(true)});
      a = true;
    }

    /**
     * Reports the in-memory flag without reading the store again.
     */
    public boolean b() {
      return a;
    }

    /**
     * With the flag set, this returns b.a(), which is id 2001 without the extra flag. Otherwise it
     * passes the flag to f.c and uses f(), which asks for id 2001 with the flag true.
     */
    public String c() {
      if (a) {
        return b.a();
      }
      f.c(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(a)
              .toString());
      return f();
    }

    /**
     * Calls the outer b.a(int, boolean) by its qualified name, since this nested class has its own
     * methods named a and an unqualified call would resolve only among them.
     */
    private static String f() {
      String tag = V1StringCodec.xorTransform("").intern();
      String tag1 = V1StringCodec.xorTransform("").intern();
      try {
        f.c(tag, V1StringCodec.xorTransform("").intern());
        Object ret = b.a(2001, true);
        if (ret instanceof String) {
          return (String) ret;
        }
        f.i(tag, new StringBuilder(tag1)
                .append(ret)
                .toString());
        return "";
      } catch (Throwable ex) {
        String msg = new StringBuilder(V1StringCodec.xorTransform("")
                .intern())
                .append(ex.getMessage())
                .toString();
        f.i(tag, msg);
        return "";
      }
    }

    /**
     * With the flag set, this returns b.l(), id 1001. Otherwise g() asks for id 1001 with the flag
     * true.
     */
    public String d() {
      if (a) {
        return b.l();
      }
      return g();
    }

    /**
     * Passes its own message to f.c before the lookup and returns an empty string for a non-String
     * result or a Throwable.
     */
    private static String g() {
      String tag = V1StringCodec.xorTransform("").intern();
      String tag1 = V1StringCodec.xorTransform("").intern();
      try {
        f.c(tag, V1StringCodec.xorTransform("").intern());
        Object ret = b.a(1001, true);
        if (ret instanceof String) {
          return (String) ret;
        }
        f.i(tag, new StringBuilder(tag1)
                .append(ret)
                .toString());
        return "";
      } catch (Throwable ex) {
        String msg = new StringBuilder(V1StringCodec.xorTransform("")
                .intern())
                .append(ex.getMessage())
                .toString();
        f.i(tag, msg);
        return "";
      }
    }

    /**
     * b.g() has to stay qualified: an unqualified g() here would call this class's private g(),
     * which asks for id 1001 instead of 1017.
     */
    public String e() {
      if (a) {
        return b.g();
      }
      f.c(V1StringCodec.xorTransform("")
              .intern(), new StringBuilder(V1StringCodec.xorTransform("")
              .intern())
              .append(a)
              .toString());
      return h();
    }

    /**
     * Falls back to the prefix value, matching the outer g(), which also answers id 1017 that way.
     */
    private static String h() {
      String prefix = V1StringCodec.xorTransform("").intern();
      String tag = V1StringCodec.xorTransform("").intern();
      String tag1 = V1StringCodec.xorTransform("").intern();
      try {
        f.c(tag, V1StringCodec.xorTransform("").intern());
        Object ret = b.a(1017, true);
        if (ret instanceof String) {
          return (String) ret;
        }
        f.i(tag, new StringBuilder(tag1)
                .append(ret)
                .toString());
        return prefix;
      } catch (Throwable ex) {
        String msg = new StringBuilder(V1StringCodec.xorTransform("")
                .intern())
                .append(ex.getMessage())
                .toString();
        f.i(tag, msg);
        return prefix;
      }
    }
  }

  /**
   * Sends action 11 with the flag under its key, but without the f.c call that a(boolean) and
   * b(boolean) make before sending.
   */
  public static void c(boolean enabled) {

    try {

      Bundle bundle = new Bundle();

      bundle.putBoolean(
              V1StringCodec.xorTransform("")
                      .intern(),
              enabled
      );

      Forwarder.a(
              11,
              null,
              bundle
      );

    } catch (Throwable error) {

      String msg = new StringBuilder(
              V1StringCodec.xorTransform("")
                      .intern()
      )
              .append(error.getMessage())
              .toString();

      f.i(
              V1StringCodec.xorTransform("")
                      .intern(),
              msg
      );

    }

  }

}
