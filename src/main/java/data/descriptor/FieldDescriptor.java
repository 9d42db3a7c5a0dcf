/*
 * Immutable description of a named field together with the annotations attached to it, keyed by
 * annotation type. of(name) gives a descriptor with no annotations. builder(name) collects
 * annotations through addAnnotation, and build() copies them into an unmodifiable map, so later
 * builder calls do not change descriptors already built. Equality and hashing use both the name
 * and that map.
 */
package data.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    public final static class FieldDescriptorBuilder {
        private final String name;

        private Map properties = null;

        FieldDescriptorBuilder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {

            // A builder that received no annotations yields an empty map, so its descriptor equals
            // of(name) with the same name.
            return new FieldDescriptor(
                    name,
                    properties == null ?
                            Collections.EMPTY_MAP :
                            Collections.unmodifiableMap(new HashMap(properties))
            );
        }

        public FieldDescriptorBuilder addAnnotation(Annotation annotation) {
            if (properties == null) {
                properties = new HashMap();
            }

            // Keyed by annotationType, so adding a second annotation of the same type replaces the
            // first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }


    }

    public static FieldDescriptorBuilder builder(String name) {
        return new FieldDescriptorBuilder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.EMPTY_MAP);
    }

    private final Map properties;

    private final String name;

    public String getName() {
        return name;
    }

    /**
     * Returns null when no annotation of that type was added, because this is a plain map lookup.
     */
    public Annotation getAnnotation(Class _annotationType) {
        return (Annotation) properties.get(_annotationType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor other = (FieldDescriptor) o;

        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
