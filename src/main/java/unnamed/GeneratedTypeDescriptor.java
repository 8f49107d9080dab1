/*
 * Describes a serialized type's elements by position. addField appends to names and optional
 * together, so the same index in both lists always refers to one element; encoders look up a name
 * by index, decoders an index by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class GeneratedTypeDescriptor implements TypeDescriptor {
    public final String serialName;
    public final FieldSerializer serializer;
    public final List<String> names;
    public final List<Boolean> optional;

    public GeneratedTypeDescriptor(String serialName, FieldSerializer serializer, int elementsCount) {
        this.serialName = serialName;
        this.serializer = serializer;
        this.names = new ArrayList<>(elementsCount);
        this.optional = new ArrayList<>(elementsCount);
    }

    public void addField(String name, boolean isOptional) {
        names.add(name);
        optional.add(isOptional);
    }

    @Override
    public String getElementName(int index) {
        return names.get(index);
    }

    @Override
    public int getElementIndex(String name) {
        // A name never added gives -1, which JsonDecoder treats as an unknown key; for a repeated
        // name the first index wins.
        return names.indexOf(name);
    }
}
