/*
 * Holds the native crash component, which arrives later through a deferred provider, and hands
 * calls on to it once it is there. The constructor's availability callback stores the component in
 * an atomic reference. Until then, the query methods answer as if there were no native data:
 * false, or a file provider whose getters return null. openSession does not read the reference at
 * all. It queues its call on the deferred provider, so the open is not skipped while the component
 * is still missing.
 */
package app.crashlytics;

import app.deferred.DeferredComponent;
import app.model.CrashReport;
import app.model.RolloutsSnapshot;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides access to the APIs offered by the Crashlytics Native Component.
 *
 * <p>Until the native component becomes available, every method behaves as if there were no
 * native crash data.
 */
public final class NativeCrashlyticsController implements CrashlyticsNativeComponent {

  private final DeferredComponent deferredNativeComponent;
  /**
   * Null until the availability callback runs. AtomicReference gives set and get volatile
   * semantics, so a component stored on one thread is seen by queries made on another.
   */
  private final AtomicReference<CrashlyticsNativeComponent> nativeComponent = new AtomicReference<>(null);

  public NativeCrashlyticsController(DeferredComponent deferredNativeComponent) {
    this.deferredNativeComponent = deferredNativeComponent;

    this.deferredNativeComponent.onAvailable(
        (handler) -> {
          DebugLogger.getLogger().debug("Crashlytics native component now available.");
          this.nativeComponent.set((CrashlyticsNativeComponent) handler.get());
        });
  }

  @Override
  public SessionFileProvider getFileProvider(String sessionId) {
    // The reference is read once into a local, so the null check and the delegated call use the
    // same instance even if the callback fires in between.
    final CrashlyticsNativeComponent nativeComponent = this.nativeComponent.get();
    // Before availability, callers get the shared no-op provider rather than null. They must still
    // handle null files from it.
    return (nativeComponent == null) ? noOpFileProvider : nativeComponent.getFileProvider(sessionId);
  }

  @Override
  public boolean hasCrashDataForCurrentSession() {
    final CrashlyticsNativeComponent nativeComponent = this.nativeComponent.get();
    // Short-circuits to false while the component is unavailable, so the delegate is only called
    // when present.
    return (nativeComponent != null) && nativeComponent.hasCrashDataForCurrentSession();
  }

  @Override
  public boolean hasCrashDataForSession(final String sessionId) {
    final CrashlyticsNativeComponent nativeComponent = this.nativeComponent.get();
    return (nativeComponent != null) && nativeComponent.hasCrashDataForSession(sessionId);
  }

  @Override
  public void openSession(
      final String sessionId,
      final String generator,
      final long startedAtSeconds,
      final RolloutsSnapshot rollouts) {
    DebugLogger.getLogger().info("Deferring native open session: " + sessionId);
    // Unlike the queries, this goes through onAvailable rather than the reference. The session
    // arguments are captured in the lambda and passed unchanged once the component is obtained.
    deferredNativeComponent.onAvailable(
        (handler) -> {
          final CrashlyticsNativeComponent nativeComponent =
              (CrashlyticsNativeComponent) handler.get();
          nativeComponent.openSession(
              sessionId, generator, startedAtSeconds, rollouts);
        });
  }

  /**
   * A single stateless instance, shared by every controller, because its methods only return null.
   */
  private static final SessionFileProvider noOpFileProvider = new NoOpSessionFileProvider();

  /**
   * Each getter returns null, which stands for "no file" for every session file kind.
   */
  private static final class NoOpSessionFileProvider implements SessionFileProvider {

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public CrashReport.ExitInfo getEventsDataFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }

    @Override
    public File getUserFile() {
      return null;
    }
  }
}
