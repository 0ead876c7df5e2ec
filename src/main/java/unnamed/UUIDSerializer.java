/*
 * Writes a UUID as a JSON string in its standard 36-character hyphenated toString form, or JSON
 * null when the value is null.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;

public class UUIDSerializer implements ObjectSerializer
{
    public static final UUIDSerializer INSTANCE = new UUIDSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        if (object == null) {
            serializer.writeNull();
            return;
        }

        UUID uid = (UUID) object;
        serializer.writeString(uid.toString());
    }
}
