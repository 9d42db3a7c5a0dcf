package app.handler;

import com.bumptech.glide.load.DataSource;

public abstract interface HandlerFactory
{
	/**
	 * Implementations may ignore both arguments, as NoOpHandlerFactory does.
	 */
	public ResourceHandler build(DataSource dataSource,
															 boolean isHeader);
}
