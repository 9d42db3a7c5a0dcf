/*
 * Contract for picking a Glide transition from a resource's data source and first-resource flag.
 */
package app.handler;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public abstract interface HandlerFactory
{
	public Transition build(DataSource dataSource,
															 boolean isFirstResource);
}
