/*
 * Produces one space-separated list of name/version entries. The set of LibraryVersion values
 * collected by the component container is formatted once, in the constructor. Entries held by
 * LibraryRegistry are formatted again on every getVersionString call and appended after them, so
 * registry changes after construction still show up. The component factory wires the container's
 * LibraryVersion set and the registry singleton into a new instance.
 */
package app.libraryversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements LibraryComponent {
    private final String versionString;
    private final LibraryRegistry registry;

    LibraryVersionComponent(Set versions, LibraryRegistry registry) {
        this.versionString = formatVersions(versions);
        this.registry = registry;
    }


    // DI entry point
    public static Component component() {
        return Component.builder(LibraryComponent.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(container -> {
                    Set versions = container.setOf(LibraryVersion.class);
                    return new LibraryVersionComponent(versions, LibraryRegistry.getInstance());
                })
                .build();
    }

    // Joins entries as "name/version", separated by spaces.
    private static String formatVersions(Set versions) {
        StringBuilder sb = new StringBuilder();

        for (Iterator iterator = versions.iterator(); iterator.hasNext(); ) {
            LibraryVersion version = (LibraryVersion) iterator.next();

            sb.append(version.getLibraryName());
            sb.append('/');
            sb.append(version.getVersion());

            // The separator goes only between entries, so one entry gives "name/version" with no
            // trailing space, and an empty set gives an empty string; entry order follows the
            // set's iteration order.
            if (iterator.hasNext()) {
                sb.append(' ');
            }

        }
        return sb.toString();
    }


    @Override
    public String getVersionString() {

        // versions from the registry are appended only when there are any
        if (registry.getVersions().isEmpty()) {
            return versionString;
        }

        // Example: container set {a/1, b/2} and registry {c/3} give "a/1 b/2 c/3"; with an empty
        // registry the result is just "a/1 b/2", with no trailing space.
        return versionString + " " + formatVersions(registry.getVersions());
    }
}
