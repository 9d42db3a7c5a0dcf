/*
 * Abstract base that only requires subclasses to supply a failure lookup returning a Throwable.
 */
package app.futures;

public abstract class FutureBase {
    protected FutureBase() {
    }

    protected abstract Throwable tryInternalFastPathGetFailure();
}
