package cn.jiguang.commons.config;

/** This part reads everything through the application context that the core's start keeps. */
final class Initializer {
    static void ensureInitialized() {
        if (AppContext.getContext() == null) {
            throw new IllegalStateException("the core is not started");
        }
    }
}
