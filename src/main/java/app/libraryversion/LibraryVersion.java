/*
 * Abstract name and version pair; create always builds the LibraryVersionValue implementation,
 * which rejects a null name or version.
 */
package app.libraryversion;

/**
 * Describes a library and its version
 */
abstract class LibraryVersion {
    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionValue(libraryName, version);
    }

    public abstract String getLibraryName();

    public abstract String getVersion();
}
