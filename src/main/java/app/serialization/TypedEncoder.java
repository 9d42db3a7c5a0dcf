/*
 * Combines the kotlinx Encoder with ElementEncoder and adds access to a PolymorphicDescriptor.
 */
package app.serialization;

import kotlinx.serialization.encoding.Encoder;

import serialization.ElementEncoder;

public interface TypedEncoder extends Encoder, ElementEncoder {
    PolymorphicDescriptor polymorphicDescriptor();
}
