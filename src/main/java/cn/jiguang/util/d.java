package cn.jiguang.util;

// The application context that the core's start keeps (d.a()).
public class d extends cn.jiguang.aw.d {
}
