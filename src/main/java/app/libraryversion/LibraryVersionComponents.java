/*
 * Creates container components that each add one LibraryVersion to the set the container collects.
 * One variant uses a fixed name and version. The other reads the Android Context from the
 * container and computes the version with an extractor when the container builds the component.
 */
package app.libraryversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import android.content.Context;

/**
 * Builds components that contribute a {@link LibraryVersion}.
 */
public abstract class LibraryVersionComponents {

    public static Component libraryComponent(String libraryName, String version) {
        return Component
                .intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static Component contextLibraryComponent(String name, final VersionExtractor extractor) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(container -> {
                    Context context = container.get(Context.class);
                    // The extractor receives the Context the container supplies; a null result
                    // makes LibraryVersion.create throw NullPointerException.
                    String version = extractor.extract(context);
                    return LibraryVersion.create(name, version);
                })
                .build();
    }

    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
