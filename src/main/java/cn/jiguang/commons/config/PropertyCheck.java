package cn.jiguang.commons.config;

/** A system property and the value that marks an emulator (null: any value marks it). */
final class PropertyCheck {
    final String key;
    final String value;

    PropertyCheck(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
