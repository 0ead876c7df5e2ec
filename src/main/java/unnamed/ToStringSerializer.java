/*
 * Writes any object as a JSON string of its toString() result, or JSON null for null.
 * SerializeConfig uses it for URL.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public class ToStringSerializer implements ObjectSerializer
{
    public static final ToStringSerializer INSTANCE = new ToStringSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        if (object == null) {
            serializer.writeNull();
            return;
        }

        serializer.writeString(object.toString());
    }
}
