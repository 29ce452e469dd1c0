package cn.jiguang.commons.config;

/** The owner ResultCallback3 keeps; nothing calls a member of it. */
final class ActionHandler2 {
}
