package me.welretor.events;

/** EventBus events of the agenda alarms. */
public class AgendaAlarmEvents {
    /** Posted once the agenda alarms are cancelled. */
    public static class AgendaAlarmCanceledEvent {
    }
}
