/*
 * Interface with two chainable setters, one for a name and one for a packed flag, each of which
 * may throw IOException.
 */
package data.descriptor;

import java.io.IOException;

public interface StructWriter {

    StructWriter name(String name) throws IOException;

    StructWriter setPacked(boolean packed) throws IOException;

}
