/*
 * Defines a fixed set of action kinds, each pairing a numeric code with an interned label; codes
 * 1000 to 1004 form one group and 2000 to 2004 another. SessionStats copies the code and label of
 * one of these into its own fields.
 */
package cn.jiguang.report4;

import apkmanager.stringen.v1.XorStringCodec;

public class ActionType {
   public static final ActionType START = new ActionType(1000, XorStringCodec._se_v1("").intern());
   public static final ActionType PAUSE = new ActionType(1001, XorStringCodec._se_v1("").intern());
   public static final ActionType RESUME = new ActionType(1002, XorStringCodec._se_v1("").intern());
   public static final ActionType STOP = new ActionType(1003, XorStringCodec._se_v1("").intern());
   public static final ActionType EXIT = new ActionType(1004, XorStringCodec._se_v1("").intern());
   public static final ActionType REPORT = new ActionType(2000, XorStringCodec._se_v1("").intern());
   public static final ActionType UPLOAD = new ActionType(2001, XorStringCodec._se_v1("").intern());
   public static final ActionType SYNC = new ActionType(2002, XorStringCodec._se_v1("").intern());
   public static final ActionType RETRY = new ActionType(2003, XorStringCodec._se_v1("").intern());
   public static final ActionType ERROR = new ActionType(2004, XorStringCodec._se_v1("").intern());
   /**
    * Public and not final, so a change made through any holder of a shared constant is seen by
    * every other user of it.
    */
   public int code;
   public String label;

   /**
    * Package-private, so only classes in this package can create kinds beyond the constants above.
    */
   ActionType(int code, String label) {
      this.code = code;
      this.label = label;
   }
}
