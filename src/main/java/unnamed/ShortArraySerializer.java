/*
 * Writes a short[] as a JSON array through writeShortArray. A null array becomes "[]" when
 * WriteNullListAsEmpty is enabled, and JSON null otherwise.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public class ShortArraySerializer implements ObjectSerializer
{
    public static ShortArraySerializer INSTANCE = new ShortArraySerializer();

    @Override
    public final void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException
    {
        JSONWriter out = serializer.getWriter();
        if (object == null) {
			if (out.isEnabled(SerializerFeature.WriteNullListAsEmpty)) {
				out.write("[]");
			}
			else {
				out.writeNull();
			}
        } else {
			short[] array = (short[]) object;
			out.writeShortArray(array);
        }
    }
}
