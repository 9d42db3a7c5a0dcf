package app.animation;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface ValueProvider {
    Object getValue(ValueRequest valueRequest);
}
