/*
 * Writes a Date as a JSON string formatted with the pattern given at construction, or JSON null
 * when the value is null. A new SimpleDateFormat is built on every write, so no formatter instance
 * is shared between calls.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatSerializer implements ObjectSerializer
{
    private final String pattern;

    public DateFormatSerializer(String pattern)
    {
        this.pattern = pattern;
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        if (object == null) {
            serializer.getWriter().writeNull();
        } else {
            Date date = (Date) object;

            SimpleDateFormat format = new SimpleDateFormat(pattern);

            String text = format.format(date);

            serializer.writeString(text);
        }
    }
}
