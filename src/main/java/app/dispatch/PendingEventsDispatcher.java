/*
 * Re-sends every active stored event. dispatchPending returns at once, and the executor later runs
 * a job that, inside synchronizer.runTask, loads the active events and passes each one to
 * uploader.upload with priority 1.
 */
package app.dispatch;

import storage.EventStore;

import app.util.callback.TaskRunner;

import java.util.concurrent.Executor;

import events.PersistedEvent;

public class PendingEventsDispatcher {
    private final Executor executor;
    private final EventStore eventStore;
    private final EventUploader uploader;
    private final TaskRunner synchronizer;

    PendingEventsDispatcher(
            Executor executor,
            EventStore eventStore,
            EventUploader uploader,
            TaskRunner synchronizer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.synchronizer = synchronizer;
    }

    public void dispatchPending() {
        executor.execute(
                () ->
                        synchronizer.runTask(
                                () -> {
                                    // The events are loaded inside the task, so the list is read
                                    // on the executor's thread when the job runs, not when
                                    // dispatchPending is called; an empty list uploads nothing.
                                    for (PersistedEvent persistedEvent : eventStore.loadActiveEvents()) {
                                        uploader.upload(persistedEvent, 1);
                                    }
                                    return null;
                                }));
    }
}
