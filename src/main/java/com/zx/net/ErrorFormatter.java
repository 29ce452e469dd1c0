/*
 * Joins the string forms of the parts with no separator; a null part appears as null.
 */
package com.zx.net;

public class ErrorFormatter {
    public static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
