/*
 * Each static factory builds a new Key with its file, name and default; the private reload and
 * encrypt calls mark a key before it is returned. Every key in push_prefs_multi is marked
 * reloadIfMissing, and the three m_app keys are the only encrypted ones. set overwrites value in
 * place, so the same object turns from carrying a default into carrying the value to write.
 */
package cn.jpush.android.cache;

// A typed preference key: the file it lives in, its name, and its default (or, after set, the value to write).
public class Key<T> {
    private static final String FILE = "push_prefs";
    private static final String FILE_MULTI = "push_prefs_multi";

    public final String file;
    public final String name;
    public T value;
    // read again from disk when missing (the value may be written by another process)
    public boolean reloadIfMissing;
    public boolean encrypted;

    public Key(String file, String name, T value) {
        this.file = file;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns this so a factory call and set can chain, as in Key.BadgeCurNum().set(3).
     */
    public Key<T> set(T value) {
        this.value = value;
        return this;
    }

    private Key<T> reload() {
        this.reloadIfMissing = true;
        return this;
    }

    private Key<T> encrypt() {
        this.encrypted = true;
        return this;
    }

    public static Key<Integer> BadgeCurNum() {
        return new Key<Integer>(FILE, "badge_cur_num", 0);
    }

    /**
     * The app key is part of the name, so each app key gets its own entry: app key abc gives
     * app_key_abc.
     */
    public static Key<String> JAppKey(String appKey) {
        return new Key<String>(FILE, "app_key_" + appKey, "");
    }

    public static Key<String> MAppKey(String appKey) {
        return new Key<String>(FILE, "m_app_key_" + appKey, "").encrypt();
    }

    public static Key<String> MAppId(String appKey) {
        return new Key<String>(FILE, "m_app_id_" + appKey, "").encrypt();
    }

    public static Key<String> MAppSecret(String appKey) {
        return new Key<String>(FILE, "m_app_secret_" + appKey, "").encrypt();
    }

    public static Key<Long> LastReportApiStatisticTime() {
        return new Key<Long>(FILE, "last_api_stat_report_time", 0L);
    }

    public static Key<String> NotiCancel() {
        return new Key<String>(FILE, "noti_cancel", "");
    }

    public static Key<String> NotiSchedule() {
        return new Key<String>(FILE, "noti_schedule", "");
    }

    public static Key<String> NotiShow() {
        return new Key<String>(FILE, "noti_show", "");
    }

    public static Key<Long> PushStatusSyncTime() {
        return new Key<Long>(FILE, "push_status_sync_time", 0L);
    }

    public static Key<Integer> PushVerCode() {
        return new Key<Integer>(FILE, "push_ver_code", 0);
    }

    public static Key<String> ThirdPush_ClearFlag() {
        return new Key<String>(FILE_MULTI, "third_push_clear_flag", "").reload();
    }

    /**
     * One entry per channel type: type 6 gives third_push_reg_id_6, and the same type suffix is
     * used for ThirdPush_RegUpload.
     */
    public static Key<String> ThirdPush_RegID(int type) {
        return new Key<String>(FILE_MULTI, "third_push_reg_id_" + type, "").reload();
    }

    public static Key<Boolean> ThirdPush_RegUpload(int type) {
        return new Key<Boolean>(FILE_MULTI, "third_push_reg_upload_" + type, false).reload();
    }

    public static Key<Boolean> UPSRegister() {
        return new Key<Boolean>(FILE_MULTI, "ups_register", false).reload();
    }

    public static Key<Integer> registerType() {
        return new Key<Integer>(FILE, "register_type", 0);
    }
}
