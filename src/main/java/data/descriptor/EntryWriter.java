/*
 * Interface whose single method writes one key–value pair and may throw IOException.
 */
package data.descriptor;

import java.io.IOException;

public interface EntryWriter {

    public void write(Object key, Object value) throws IOException;

}
