/*
 * Dependency-injection factory that builds ScreenMetrics. It stores nine untyped providers; each
 * get() asks all of them for values, casts the values to the types ScreenMetrics needs and passes
 * them to newInstance, which calls the ScreenMetrics constructor with the same argument order.
 */
package app.dispatch;

import storage.EventStore;
import storage.SchedulerConfig;

import di.Factory;

import android.content.Context;

import app.util.callback.TaskRunner;

import java.util.concurrent.Executor;

import time.Clock;

import provider.Provider;

import backend.Config;

public final class RuntimeFactory implements Factory {
    private final Provider contextProvider;
    /**
     * Holds the provider for the backend Config, which get() casts like the other providers.
     */
    private final Provider config;
    private final Provider eventStoreProvider;
    private final Provider uploaderProvider;
    private final Provider executorProvider;
    private final Provider synchronizerProvider;
    /**
     * Both clock providers are cast to the same Clock type, so only argument position tells the
     * wall clock from the monotonic one; swapping them in create or in the constructor still
     * compiles.
     */
    private final Provider wallClockProvider;
    private final Provider monotonicClockProvider;
    private final Provider schedulerConfigProvider;

    public RuntimeFactory(
            Provider context, Provider config,
            Provider eventStore, Provider uploader,
            Provider executor, Provider synchronizer,
            Provider wallClock, Provider monotonicClock,
            Provider schedulerConfig) {
        this.contextProvider = context;
        this.config = config;
        this.eventStoreProvider = eventStore;
        this.uploaderProvider = uploader;
        this.executorProvider = executor;
        this.synchronizerProvider = synchronizer;
        this.wallClockProvider = wallClock;
        this.monotonicClockProvider = monotonicClock;
        this.schedulerConfigProvider = schedulerConfig;
    }

    public static RuntimeFactory create(
            Provider context, Provider config,
            Provider eventStore, Provider uploader,
            Provider executor, Provider synchronizer,
            Provider wallClock, Provider monotonicClock,
            Provider schedulerConfig) {
        return new RuntimeFactory(
                context, config, eventStore, uploader, executor, synchronizer, wallClock,
                monotonicClock, schedulerConfig);
    }

    /**
     * Builds ScreenMetrics from resolved dependencies without going through the providers.
     */
    public static ScreenMetrics newInstance(
            Context context, Config config, EventStore eventStore,
            EventUploader uploader, Executor executor,
            TaskRunner synchronizer, Clock wallClock,
            Clock monotonicClock, SchedulerConfig schedulerConfig) {
        return new ScreenMetrics(
                context, config, eventStore, uploader, executor, synchronizer, wallClock,
                monotonicClock, schedulerConfig);
    }

    @Override
    public ScreenMetrics get() {
        // Each cast must match what its provider returns, or get() throws ClassCastException; the
        // nine values go in the constructor's parameter order.
        return newInstance(
                (Context) contextProvider.get(),
                (Config) config.get(),
                (EventStore) eventStoreProvider.get(),
                (EventUploader) uploaderProvider.get(),
                (Executor) executorProvider.get(),
                (TaskRunner) synchronizerProvider.get(),
                (Clock) wallClockProvider.get(),
                (Clock) monotonicClockProvider.get(),
                (SchedulerConfig) schedulerConfigProvider.get());
    }
}
