/*
 * Translates strings through a fixed lookup table and returns the input unchanged when the table
 * has no entry for it. The static block fills the table once, when the class is loaded, with key
 * and value pairs produced by XorStringCodec.xorTransform and interned. The single public method
 * then only reads that table. Entries are added in order, so when two puts use an equal key, the
 * later one decides the value a lookup sees.
 */
package com.huawei.updatesdk.a.a.d;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;

public class c {
  /**
   * Private, and written only by the static initializer, so after class loading nothing in this
   * class changes it. A plain HashMap keeps no insertion order, and a put with a key equal to an
   * earlier one replaces that key's value instead of adding a second entry.
   */
  private static final Map<String, String> a = new HashMap();

  static {
    // Each call transforms the key and the value separately and interns both results. Interning
    // makes equal strings share one instance, but HashMap matches keys with equals and hashCode,
    // so lookups do not depend on that sharing.
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    // This value and the key below are held in locals because the same key is used again further
    // down. Reusing the local keeps the later put on a key equal to this one, whatever
    // xorTransform returns.
    String sharedValue = XorStringCodec.xorTransform("").intern();
    // The value is computed before the key here, which reverses the order of the surrounding
    // lines. If xorTransform keeps any state between calls, swapping these two lines could change
    // the results.
    String sharedKey = XorStringCodec.xorTransform("").intern();
    // The value stored here holds only until the later put on sharedKey replaces it. Any lookup
    // made after class loading sees the later value, because the whole static block finishes
    // before a(String) can run.
    c.a.put(sharedKey, sharedValue);
    // Lines like this one add entries in the same way as those above. If a transformed key equals
    // one already stored, the earlier value is silently overwritten and the map size does not
    // grow.
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    // The same key is registered again and its value replaced
    c.a.put(sharedKey, XorStringCodec.xorTransform("").intern());
    // The entries after the override of sharedKey are stored last. Any of them whose key equals an
    // earlier key therefore decides the final value for that key.
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    c.a.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
  }

  // Returns the mapped value, or the key itself when it has no mapping
  public static String a(String key) {
    // Copied to a local only to read the static field once. The map is not copied.
    Map<String, String> table = c.a;
    // containsKey is checked before get so that a key stored with a null value still returns null,
    // while a key with no entry falls through to return the key itself. HashMap accepts null keys,
    // so a null argument returns null from the last line unless a null key was stored.
    if (table.containsKey(key)) {
      // For example, if the table held "x" mapped to "y", a("x") would return "y" here, and a("z")
      // would skip this line and return "z".
      return table.get(key);
    }

    // Falling back to the argument means callers always get a usable string back when the key has
    // a non-null value or no entry at all. Callers cannot tell an unmapped key from a key that
    // maps to itself.
    return key;
  }
}
