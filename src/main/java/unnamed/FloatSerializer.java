/*
 * Writes a Float as JSON text and drops a trailing ".0". A null value becomes 0 or null, and NaN
 * or infinity always becomes null.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public class FloatSerializer implements ObjectSerializer {
    public static FloatSerializer instance = new FloatSerializer();

    public FloatSerializer() {
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        JSONWriter out = serializer.getWriter();

        float floatValue;
        // A null value becomes 0 only when WriteNullNumberAsZero is on. NaN and infinity below are
        // written as null whatever that feature says.
        if (object == null) {
            if (serializer.isEnabled(SerializerFeature.WriteNullNumberAsZero)) {
                out.writeChar('0');
            } else {
                out.writeNull();
            }
        } else {
            floatValue = (Float) object;
            if (Float.isNaN(floatValue)) {
                out.writeNull();
            } else if (Float.isInfinite(floatValue)) {
                out.writeNull();
            } else {
                String floatText = Float.toString(floatValue);
                // For example, 3.0f gives "3.0", which is written as "3". 2.5f stays "2.5", and
                // 1.0E10f stays "1.0E10" because it does not end in ".0".
                if (floatText.endsWith(".0")) {
                    floatText = floatText.substring(0, floatText.length() - 2);
                }

                out.write(floatText);
                // With WriteClassName on, 3.0f is written as 3F.
                if (serializer.isEnabled(SerializerFeature.WriteClassName)) {
                    out.writeChar('F');
                }
            }
        }
    }
}
