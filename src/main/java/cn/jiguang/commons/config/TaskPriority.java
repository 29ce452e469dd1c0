package cn.jiguang.commons.config;

/** Which pool a task runs on; CACHE, CACHE_WRITE, UPLOAD and FLUSH run on the default pool. */
public enum TaskPriority {
    DEFAULT, BACKGROUND, IO, WORK, CACHE, CACHE_WRITE, UPLOAD, FLUSH
}
