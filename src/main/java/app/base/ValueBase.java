package app.base;

/**
 * Base of the value holders in this package; keeps the value it is built with (may be null).
 */
public abstract class ValueBase {
    protected final Object value;

    protected ValueBase(Object value) {
        this.value = value;
    }
}
