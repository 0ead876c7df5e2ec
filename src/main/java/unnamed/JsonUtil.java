/*
 * A static front over fastjson's JSON. The untyped parseObject and parseArray send their result
 * through JsonObject.wrap or JsonArray.wrap. The class-typed overloads and the serializing calls
 * go straight to JSON. JsonObject.get uses wrap to convert nested values one level at a time, as
 * they are read.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON 工具：解析与生成 JSON 文本，对象与数组以 JsonObject / JsonArray 返回
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static JsonObject parseObject(String text) {
        return JsonObject.wrap(JSON.parseObject(text));
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static JsonArray parseArray(String text) {
        return JsonArray.wrap(JSON.parseArray(text));
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static Object toJSON(Object javaObject) {
        return JSON.toJSON(javaObject);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    /** 解析得到的嵌套对象与数组换成 JsonObject / JsonArray */
    public static Object wrap(Object value) {
        // Values that are already wrapped come back unchanged, as do values that are not a
        // JSONObject or JSONArray, such as strings, numbers and null. JsonObject.get relies on
        // that identity to tell whether it must store a replacement.
        if (value instanceof JSONObject && !(value instanceof JsonObject)) {
            return JsonObject.wrap((JSONObject) value);
        }
        if (value instanceof JSONArray && !(value instanceof JsonArray)) {
            return JsonArray.wrap((JSONArray) value);
        }
        return value;
    }
}
