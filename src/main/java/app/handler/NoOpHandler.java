/*
 * Glide transition that does nothing, plus a factory that hands out the same shared instance for
 * every data source.
 */
package app.handler;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * Handler that never handles anything: transition always returns false.
 */
public class NoOpHandler implements Transition {

	static final NoOpHandler instance = new NoOpHandler();

	private final static HandlerFactory factory = new NoOpHandlerFactory();


	public static HandlerFactory getFactory() {
		return factory;
	}


	@Override
	public boolean transition(Object current, Transition.ViewAdapter adapter) {
		// False tells Glide the transition did not set the resource, so the target applies it to
		// the view itself.
		return false;
	}


	public static class NoOpHandlerFactory implements HandlerFactory {
		@Override
		public Transition build(DataSource dataSource, boolean isFirstResource) {
			return NoOpHandler.instance;
		}
	}
}
