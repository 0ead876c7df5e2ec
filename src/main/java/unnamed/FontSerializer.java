/*
 * Writes a java.awt.Font as a JSON object holding name, style and size, optionally preceded by an
 * "@type" entry. getSupportedTypes registers the writer for Font alone.
 */
package unnamed;

import java.awt.Font;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Set;

public class FontSerializer implements TypedObjectWriter {
    public static final FontSerializer instance = new FontSerializer();

    public FontSerializer() {
    }

    @Override
    public void write(JSONSerializer serializer, Object javaObject, Object fieldName, Type fieldType) throws IOException {
        JSONWriter out = serializer.getWriter();

        Font font = (Font) javaObject;
        if (font == null) {
            out.writeNull();
        } else {
            // The first field is prefixed with '{' unless the type entry has already opened the
            // object. This gives {"name":"Serif","style":1,"size":12} or
            // {"@type":"java.awt.Font","name":...}.
            char seperator = '{';
            // The feature is read from the writer here, not through serializer.isEnabled as in
            // FloatSerializer.
            if (out.isEnabled(SerializerFeature.WriteClassName)) {
                out.writeChar('{');
                out.writeFieldName("@type");
                out.writeString(Font.class.getName());
                seperator = ',';
            }
            out.writeFieldValue(seperator, "name", font.getName());
            out.writeFieldValue(',', "style", font.getStyle());
            out.writeFieldValue(',', "size", font.getSize());
            out.writeChar('}');
        }
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return Collections.<Type>singleton(Font.class);
    }
}
