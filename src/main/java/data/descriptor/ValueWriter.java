/*
 * Writes values of five kinds (double, boolean, int, long and object), each paired with a
 * FieldDescriptor. Every method returns a ValueWriter so calls can be chained, and each may throw
 * IOException.
 */
package data.descriptor;

import java.io.IOException;

public interface ValueWriter {

    ValueWriter writeDouble(FieldDescriptor fieldDescriptor, double value) throws IOException;

    ValueWriter writeBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;

    ValueWriter writeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    ValueWriter writeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

    ValueWriter writeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException;

}
