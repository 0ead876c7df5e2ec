/*
 * Writes a String as a JSON string. A null value becomes "" under WriteNullStringAsEmpty, and JSON
 * null otherwise. writeString can also be called directly and applies the same null rule.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public class StringSerializer implements ObjectSerializer
{

    public static StringSerializer INSTANCE = new StringSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        writeString(serializer, (String) object);
    }

    public void writeString(JSONSerializer serializer, String value) {
        JSONWriter out = serializer.getWriter();

        if (value == null) {
			if (out.isEnabled(SerializerFeature.WriteNullStringAsEmpty)) {
				out.writeString("");
			}
			else {
				out.writeNull();
			}
        } else {
			out.writeString(value);
        }
    }
}
