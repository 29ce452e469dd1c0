package cn.jiguang.util;

// The application context that the core's start keeps (CoreContext.a()).
public class CoreContext extends cn.jiguang.aw.d {
}
