package app.libraryversion;

import Q2.q_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements LibraryComponent {
    private final String versionString;
    private final LibraryRegistry registry;

    /**
     * The set is formatted once here; later registry entries are added per call in
     * getVersionString.
     */
    LibraryVersionComponent(Set versions, LibraryRegistry registry) {
        this.versionString = formatVersions(versions);
        this.registry = registry;
    }


    // DI entry point
    public static Q2.c_2 component() {
        return Q2.c_2.e(LibraryComponent.class)
                .b(q_2.o(LibraryVersion.class))
                .f(container -> {
                    // Receives every LibraryVersion the container knows about.
                    Set versions = container.a(LibraryVersion.class);
                    return new LibraryVersionComponent(versions, LibraryRegistry.getInstance());
                })
                .d();
    }

    // Joins entries as "name/version", separated by spaces.
    private static String formatVersions(Set versions) {
        StringBuilder sb = new StringBuilder();

        // For entries a/1 and b/2 this gives "a/1 b/2"; an empty set gives "". Order follows the
        // set's iteration.
        for (Iterator iterator = versions.iterator(); iterator.hasNext(); ) {
            LibraryVersion version = (LibraryVersion) iterator.next();

            sb.append(version.getLibraryName());
            sb.append('/');
            sb.append(version.getVersion());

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

        return versionString + " " + formatVersions(registry.getVersions());
    }
}
