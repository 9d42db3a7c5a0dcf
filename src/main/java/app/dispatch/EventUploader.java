/*
 * Uploads one persisted event at a priority the caller chooses; PendingEventsDispatcher calls
 * upload with priority 1.
 */
package app.dispatch;

import events.PersistedEvent;

public interface EventUploader {
    void upload(PersistedEvent pendingEvent, int transportPriority);

    void uploadWithFlag(PersistedEvent pendingEvent, int priority, boolean fromWorker);
}
