/*
 * Holds one ErrorReporter, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class ErrorReporterHolder {
    static final ErrorReporter INSTANCE = new ErrorReporter((byte) 0);
}
