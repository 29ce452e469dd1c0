/*
 * Adds nothing to cn.jiguang.util.StringDecoder; it only offers it under this package.
 */
package cn.jiguang.codec;

public class ByteStringDecoder extends cn.jiguang.util.StringDecoder {
}
