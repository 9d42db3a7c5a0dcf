package app.cache;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes resources from source data.
 *
 * @param <T> The type of the source data.
 * @param <Z> The type of the decoded resource.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns true if this decoder can decode the given source.
     *
     * @param source The source data.
     * @param options The set of options used to configure this load.
     */
    boolean handles(T source, Options options) throws IOException;

    /**
     * Counterpart to handles: produces the resource of type Z from the source at the given width
     * and height.
     */
    Resource<Z> decode(
            T source, int width, int height, Options options)
            throws IOException;
}
