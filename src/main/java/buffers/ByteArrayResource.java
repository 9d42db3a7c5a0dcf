/*
 * Wraps a byte array as a Glide Resource. The constructor rejects a null array; the resource
 * reports its class as byte[], its size as the array's length, and get returns that same array
 * every time.
 */
package buffers;

import app.cacheutil.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public Class getResourceClass() {
        return byte[].class;
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public int getSize() {
        return this.bytes.length;
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public byte[] get() {
        return this.bytes;
    }

    /**
     * Nothing is released here, so the array stays reachable for as long as this resource is.
     */
    @Override  // com.bumptech.glide.load.engine.Resource
    public void recycle() {
    }
}
