/*
 * Connects a user metadata store to a rollouts registry that becomes available later.
 * registerRolloutsListener wraps the store in a listener and defers registering it under the name
 * "firebase" until the registry is delivered. A null store only logs a warning and registers
 * nothing.
 */
package app.crashlytics;

import app.common.UserMetadataStore;
import app.deferred.DeferredComponent;
import app.interop.RolloutsRegistry;

public class RemoteConfigRolloutsRegistrar {

  private final DeferredComponent deferredRolloutsRegistry;

  public RemoteConfigRolloutsRegistrar(DeferredComponent component) {
    deferredRolloutsRegistry = component;
  }

  public void registerRolloutsListener(UserMetadataStore userMetadata) {
    if (userMetadata == null) {
      DebugLogger.getLogger()
          .warning("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }

    // The listener is built right away, but it is only registered inside the deferred callback,
    // after the registry exists.
    RolloutsListener remoteConfigRolloutsSubscriber = new RolloutsListener(userMetadata);

    deferredRolloutsRegistry.onAvailable(
        (handler) -> {
          ((RolloutsRegistry) handler.get()).register("firebase", remoteConfigRolloutsSubscriber);
          DebugLogger.getLogger().debug("Registering RemoteConfig Rollouts subscriber");
        });
  }
}
