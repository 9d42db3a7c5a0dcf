package app.handler;

import com.bumptech.glide.load.DataSource;

/**
 * Handler that never handles anything: canHandle always returns false.
 */
public class NoOpHandler implements ResourceHandler {

	static final NoOpHandler instance = new NoOpHandler();

	private final static HandlerFactory factory = new NoOpHandlerFactory();


	public static HandlerFactory getFactory() {
		return factory;
	}


	@Override
	public boolean canHandle(Object model, ResourceHandler.HandleOptions options) {
		return false;
	}


	public static class NoOpHandlerFactory implements HandlerFactory {
		@Override
		public ResourceHandler build(DataSource dataSource, boolean isHeader) {
			// Every build returns the same shared instance, whatever the arguments.
			return NoOpHandler.instance;
		}
	}
}
