/*
 * Writes a TimeZone as the string from getID(), so only the zone identifier is written and not its
 * offset rules. A null value is written as JSON null and the method returns early.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.TimeZone;

public class TimeZoneSerializer implements ObjectSerializer
{
    public static final TimeZoneSerializer INSTANCE = new TimeZoneSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        if (object == null) {
            serializer.writeNull();
            return;
        }

        TimeZone timeZone = (TimeZone) object;
        serializer.writeString(timeZone.getID());
    }
}
