package cn.jiguang.commons.config;

/** What DeviceInfo2 decided about the device's system: its type, the rule that decided it and why. */
final class RomResult {
    final int romType;
    final int priority;
    final String reason;

    RomResult(int romType, int priority, String reason) {
        this.romType = romType;
        this.priority = priority;
        this.reason = reason;
    }
}
