/*
 * Immutable value implementation of LibraryVersion that holds a non-null name and version, with
 * value-based equality, hashing and string form.
 */
package app.libraryversion;

final class LibraryVersionValue extends LibraryVersion {
    private final String libraryName;
    private final String version;

    LibraryVersionValue(String libraryName, String version) {
        // The null checks run in field order, so a null name is reported even when version is also
        // null.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any LibraryVersion implementation and compares both fields through its
        // getters, so the other object need not be this class.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            return this.libraryName.equals(that.getLibraryName())
                    && this.version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Each field is mixed in by multiplying by 1000003 and then xor-ing in its hash; equal
        // name and version always give equal hashes, as equals requires.
        hash *= 1000003;
        hash ^= this.libraryName.hashCode();
        hash *= 1000003;
        hash ^= this.version.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "LibraryVersion{" +
                "libraryName=" + libraryName + ", " +
                "version=" + version +
                "}";
    }
}
