package events;

/** The event Dispatcher.Callback is handed; its callers read no member of it. */
public interface Event {}
