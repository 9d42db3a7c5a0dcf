package app.libraryversion;

import Q2.q_2;

import android.content.Context;

/**
 * Builds components that contribute a {@link LibraryVersion}.
 */
public abstract class LibraryVersionComponents {

    public static Q2.c_2 libraryComponent(String libraryName, String version) {
        return Q2.c_2
                .l(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * The version is read from the Context when the container builds the instance. A null result
     * from the extractor throws NullPointerException.
     */
    public static Q2.c_2 contextLibraryComponent(String name, final VersionExtractor extractor) {
        return Q2.c_2.m(LibraryVersion.class)
                .b(q_2.l(Context.class))
                .f(container -> {
                    Context context = (Context) container.get(Context.class);
                    String version = extractor.extract(context);
                    return LibraryVersion.create(name, version);
                })
                .d();
    }

    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
