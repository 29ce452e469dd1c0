package cn.jiguang.commons.config;

/** One counted event: its value (eventId) under an event name. */
final class ReportEvent {
    final String eventId;
    final String name;

    ReportEvent(String eventId, String name) {
        this.eventId = eventId;
        this.name = name;
    }
}
