package provider;

/**
 * Supplies instances of a type on demand; each get() may build a new instance or hand out a
 * shared one, as the implementation decides.
 */
public interface Provider<T> {
    T get();
}
