package app.libraryversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of {@link LibraryVersion}s known outside the component container. It is read
 * on every {@link LibraryVersionComponent#getVersionString()} call.
 */
class LibraryRegistry {
    private static volatile LibraryRegistry instance;

    private final Set<LibraryVersion> versions = new HashSet<>();

    LibraryRegistry() {
    }

    static LibraryRegistry getInstance() {
        LibraryRegistry registry = instance;
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = new LibraryRegistry();
                    instance = registry;
                }
            }
        }
        return registry;
    }

    /**
     * A copy, so callers can iterate it while the registry changes.
     */
    Set<LibraryVersion> getVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
