/*
 * Extends fastjson's JSONObject so that nested objects and arrays read from it come back as
 * JsonObject and JsonArray. get passes each raw value through JsonUtil.wrap, and the typed getters
 * pass theirs through the matching wrap.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * JSON 对象：取出的嵌套对象与数组为 JsonObject / JsonArray
 */
public class JsonObject extends JSONObject {

    public JsonObject() {
    }

    public JsonObject(Map<String, Object> map) {
        super(map);
    }

    static JsonObject wrap(JSONObject object) {
        if (object == null || object instanceof JsonObject) {
            // A null argument passes straight through as null, and an object that is already a
            // JsonObject is returned as it is.
            return (JsonObject) object;
        }
        return new JsonObject(object.getInnerMap());
    }

    @Override
    public Object get(Object key) {
        Object value = super.get(key);
        Object wrapped = JsonUtil.wrap(value);
        if (wrapped != value) {
            // The wrapped value is stored back under the same key, so a second get returns that
            // same instance and edits made to it stay in this object.
            put((String) key, wrapped);
        }
        return wrapped;
    }

    @Override
    public JsonObject getJSONObject(String key) {
        return wrap(super.getJSONObject(key));
    }

    @Override
    public JsonArray getJSONArray(String key) {
        return JsonArray.wrap(super.getJSONArray(key));
    }
}
