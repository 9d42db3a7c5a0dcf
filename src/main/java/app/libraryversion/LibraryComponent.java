package app.libraryversion;

/**
 * Gives the versions of the libraries in use as one string, each entry "name/version".
 */
public interface LibraryComponent {

    String getVersionString();
}
