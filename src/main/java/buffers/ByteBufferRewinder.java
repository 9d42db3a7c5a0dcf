/*
 * Lets Glide read a ByteBuffer again from the start. The nested Factory handles the ByteBuffer
 * data class and wraps each buffer it is given in a rewinder. Each rewindAndGet call sets the
 * position to zero and returns that same buffer.
 */
package buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder {
    private final ByteBuffer buffer;

    public static class Factory implements DataRewinder.Factory {
        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        public DataRewinder build(ByteBuffer byteBuffer) {
            return new ByteBufferRewinder(byteBuffer);
        }

        @Override
        public DataRewinder build(Object data) {
            // Any data that is not a ByteBuffer fails here with a ClassCastException.
            return this.build(((ByteBuffer)data));
        }
    }

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) this.buffer).position(0);
        // Only the position moves; the limit and the contents stay as they are.
        return this.buffer;
    }
}
