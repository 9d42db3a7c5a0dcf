/*
 * Dependency-injection factory for PendingEventsDispatcher. It keeps four untyped providers and,
 * on each get(), asks every one for a value, casts the values to Executor, EventStore,
 * EventUploader and TaskRunner, and hands them to newInstance, which calls the package-private
 * constructor.
 */
package app.dispatch;

import storage.EventStore;

import di.Factory;

import java.util.concurrent.Executor;

import provider.Provider;

import app.util.callback.TaskRunner;

public final class DispatcherFactory implements Factory {
    private final Provider executorProvider;
    private final Provider eventStoreProvider;
    private final Provider uploaderProvider;
    private final Provider synchronizerProvider;

    public DispatcherFactory(
            Provider executor, Provider eventStore,
            Provider uploader, Provider synchronizer) {
        this.executorProvider = executor;
        this.eventStoreProvider = eventStore;
        this.uploaderProvider = uploader;
        this.synchronizerProvider = synchronizer;
    }

    public static DispatcherFactory create(
            Provider executor, Provider eventStore,
            Provider uploader, Provider synchronizer) {
        return new DispatcherFactory(executor, eventStore, uploader, synchronizer);
    }

    /**
     * Builds a dispatcher from dependencies that are already resolved, without the providers; code
     * outside the package needs this because the constructor is package-private.
     */
    public static PendingEventsDispatcher newInstance(
            Executor executor, EventStore eventStore,
            EventUploader uploader, TaskRunner synchronizer) {
        return new PendingEventsDispatcher(executor, eventStore, uploader, synchronizer);
    }

    @Override
    public PendingEventsDispatcher get() {
        // The casts are unchecked at compile time, so a provider bound to the wrong type fails
        // here with ClassCastException.
        return newInstance(
                (Executor) executorProvider.get(),
                (EventStore) eventStoreProvider.get(),
                (EventUploader) uploaderProvider.get(),
                (TaskRunner) synchronizerProvider.get());
    }
}
