/*
 * Writes a URI as a JSON string of its toString() form. A null value is written as JSON null and
 * the method returns at once.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;

public class URISerializer implements ObjectSerializer
{
    public static final URISerializer INSTANCE = new URISerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        if (object == null) {
            serializer.writeNull();
            return;
        }

        URI uri = (URI) object;
        serializer.writeString(uri.toString());
    }
}
