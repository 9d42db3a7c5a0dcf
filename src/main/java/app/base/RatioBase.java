/*
 * Abstract ValueBase subclass whose only constructor passes null to the superclass.
 */
package app.base;

public abstract class RatioBase extends ValueBase {
    protected RatioBase() {
        super(null);
    }
}
