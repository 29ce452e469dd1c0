/*
 * Exposes Logger2's logging under this package's public Logger name and adds nothing to it.
 */
package cn.jiguang.log;

public class Logger extends cn.jiguang.control3.Logger2 {
}
