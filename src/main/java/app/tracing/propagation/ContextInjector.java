package app.tracing.propagation;

import app.cacheutil.Preconditions;

import io.opencensus.trace.SpanContext;

/**
 * Injects the context from the {@link SpanContext}.
 */
public abstract class ContextInjector {
  /**
   * Injects the given {@code SpanContext}
   */
  public abstract void inject(SpanContext spanContext, Object carrier, Setter setter);

  /**
   * Sets key/value pairs on a carrier; used by {@link #inject}.
   */
  public abstract static class Setter {
    /**
     * Set the carrier context to have the given key and value.
     **/
    public abstract void set(Object carrier, String key, String value);
  }

  /**
   * Writes nothing to the carrier; it only rejects a null span context, carrier or setter, so
   * those still fail here.
   */
  private static final class NoopInjector extends ContextInjector {
    @Override
    public void inject(SpanContext spanContext, Object carrier, Setter setter) {
      Preconditions.checkNotNull(spanContext, "spanContext");
      Preconditions.checkNotNull(carrier, "carrier");
      Preconditions.checkNotNull(setter, "setter");
    }
  }

  /**
   * One shared instance is enough because the injector holds no state.
   */
  private static final NoopInjector NOOP_INJECTOR = new NoopInjector();
}
