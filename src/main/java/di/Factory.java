package di;

import provider.Provider;

/**
 * A provider whose get() builds the value from other providers (dependency injection).
 */
public interface Factory<T> extends Provider<T> {
}
