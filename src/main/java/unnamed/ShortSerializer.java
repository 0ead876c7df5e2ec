/*
 * Writes a Number as a JSON short. Null becomes 0 under WriteNullNumberAsZero, and null otherwise.
 * Other values are narrowed by shortValue, so 70000 becomes 4464. WriteClassName appends an S
 * suffix.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public class ShortSerializer implements ObjectSerializer
{
    public static ShortSerializer INSTANCE = new ShortSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        JSONWriter out = serializer.getWriter();

        Number numberValue = (Number) object;
        if (numberValue == null) {
			if (out.isEnabled(SerializerFeature.WriteNullNumberAsZero)) {
				out.writeChar('0');
			}
			else {
				out.writeNull();
			}

            return;
        }

		short value = ((Number) object).shortValue();

		out.writeShort(value);

        if (serializer.isEnabled(SerializerFeature.WriteClassName)) {
            out.writeChar('S');
        }
    }
}
