/*
 * Builds string constants once per holder class, when that holder is first initialized, by
 * appending the interned result of XorStringCodec.xorTransform to a shared prefix. Keys and
 * Settings2 initialize independently, each on first access to one of its fields, and each reads
 * Constants.prefix at that moment. In Keys, part02 through part42 all extend part01; in Settings2
 * only part02 to part04 extend part01, and part05 onward extend the prefix directly. Each value is
 * computed once, so later assignments to part01 or prefix do not reach fields already built.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.XorStringCodec;

// String constants decoded once, when each holder class is initialized.
public final class Constants {
    /**
     * Package-private and not final; each holder reads it once during its own static
     * initialization, so assigning it afterwards changes none of that holder's fields.
     */
    static String prefix = "";

    public static final class Keys {
        /**
         * Must stay the first field: static initializers run in textual order, and every later
         * Keys field reads part01, so a reader placed above it would concatenate null, which Java
         * renders as the text "null".
         */
        static String part01 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        /**
         * The cast-null expression is a static field access, so the null is evaluated and
         * discarded without a NullPointerException, and it reads the same Keys.part01 as the plain
         * name. Being a qualified name, it would also compile above part01, so the compiler does
         * not enforce the ordering.
         */
        static String part02 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        /**
         * intern() applies only to the transformed piece; joining it with part01 creates a new
         * String at run time, so the stored field is not the pooled instance and needs equals
         * rather than == for comparison.
         */
        static String part03 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part04 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part05 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part06 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part07 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part08 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part09 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part10 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part11 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part12 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part13 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part14 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part15 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part16 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part17 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part18 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part19 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part20 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part21 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part22 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part23 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part24 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part25 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part26 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part27 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part28 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part29 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part30 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part31 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part32 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part33 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part34 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part35 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part36 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part37 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part38 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part39 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part40 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part41 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
        static String part42 = ((Keys) null).part01 + XorStringCodec.xorTransform("").intern();
    }

    /**
     * Initialized separately from Keys, so touching one holder runs none of the other's
     * initializers, and Settings2.part01 is its own value, unrelated to Keys.part01.
     */
    public static final class Settings2 {
        static String part01 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        /**
         * Uses the simple name part01; a simple-name forward reference would not compile, so here
         * the compiler keeps part01 above its readers.
         */
        static String part02 = part01 + XorStringCodec.xorTransform("").intern();
        static String part03 = part01 + XorStringCodec.xorTransform("").intern();
        static String part04 = part01 + XorStringCodec.xorTransform("").intern();
        /**
         * From here on the fields are public and built from Constants.prefix rather than part01,
         * so code outside the package can read or reassign them.
         */
        public static String part05 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part06 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part07 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part08 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part09 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part10 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part11 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part12 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part13 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part14 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part15 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part16 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part17 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part18 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part19 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part20 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part21 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part22 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part23 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part24 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part25 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part26 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        public static String part27 = Constants.prefix + XorStringCodec.xorTransform("").intern();
        /**
         * If xorTransform throws for any field, initialization of Settings2 fails with
         * ExceptionInInitializerError and later accesses raise NoClassDefFoundError.
         */
        public static String part28 = Constants.prefix + XorStringCodec.xorTransform("").intern();
    }
}
