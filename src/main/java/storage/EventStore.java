package storage;

import events.PersistedEvent;

/**
 * Persistent store of the events that wait for upload.
 */
public interface EventStore {
    /** The stored events that are still to be uploaded. */
    Iterable<PersistedEvent> loadActiveEvents();
}
