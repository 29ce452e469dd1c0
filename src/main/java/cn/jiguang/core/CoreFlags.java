package cn.jiguang.core;

// Flags shared by the connection's steps: a reset command is being handled.
public class CoreFlags {
    public static volatile boolean isResetCmd = false;
}
