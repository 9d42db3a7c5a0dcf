package events;

/**
 * An event as kept in the EventStore until it is uploaded.
 */
public interface PersistedEvent {
}
