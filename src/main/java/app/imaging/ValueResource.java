/*
 * Wraps one object as a Glide Resource that reports a fixed size of 1, returns the wrapped
 * object's runtime class, and does nothing on recycle.
 */
package app.imaging;

import com.bumptech.glide.load.engine.Resource;

import app.cacheutil.Preconditions;

public abstract class ValueResource implements Resource {
    protected final Object data;

    public ValueResource(Object data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class getResourceClass() {
        // Uses the runtime class of data, so a subclass instance reports its own class.
        return this.data.getClass();
    }

    @Override
    public final Object get() {
        return this.data;
    }

    @Override
    public void recycle() {
    }
}
