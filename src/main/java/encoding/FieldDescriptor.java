/*
 * Holds a field name plus a set of annotations looked up by their annotation type, with
 * value-based equality over both. Instances are built either empty through of or through Builder,
 * which gathers annotations into a mutable map and copies it into an unmodifiable map when build
 * is called.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map properties;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor)other;
            return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
        }
    }

    public int hashCode() {
        // Mixes both fields that equals compares, so equal descriptors always hash the same.
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return this.name;
    }

    /**
     * Looks up by the annotation's type and returns null when no annotation of that type was
     * added.
     */
    public Annotation getProperty(Class annotationType) {
        return (Annotation)this.properties.get(annotationType);
    }

    public String toString() {
        // Prints only the annotation values, not the type keys, which repeat the values' own
        // types.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private Map properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // The copy means later addProperty calls on the same builder do not change descriptors
            // already built.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        public Builder addProperty(Annotation property) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }

            // A second annotation of the same type replaces the first, so each type maps to at
            // most one annotation.
            this.properties.put(property.annotationType(), property);
            return this;
        }
    }
}
