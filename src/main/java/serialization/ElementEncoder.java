/*
 * Declares how one element of a structure is written, where the element is named by its descriptor
 * and index. There are typed calls for byte, int, long and String values, and serializer-taking
 * calls for nested or nullable objects. shouldEncodeElement asks whether an element is written at
 * all, and endStructure closes the structure.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.SerializationStrategy;

public interface ElementEncoder {
    void endStructure(SerialDescriptor descriptor);

    void encodeByteElement(SerialDescriptor descriptor, int index, byte value);

    void encodeSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy serializer, Object value);
    void encodeIntElement(SerialDescriptor descriptor, int index, int value);
    void encodeStringElement(SerialDescriptor descriptor, int index, String value);

    boolean shouldEncodeElement(SerialDescriptor descriptor, int index);

    void encodeNullableSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy serializer, Object value);
    void encodeLongElement(SerialDescriptor descriptor, int index, long value);
}
