/*
 * Converts between org.json objects, maps, strings and typed beans by going through JSON text and
 * JsonUtil. Methods that take an object or map serialize it to a string first, so each of those
 * conversions is a full text round trip.
 */
package com.sf.myhome.h5;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class JsonUtils {

    public static JSONObject toJsonObject(Object inObj) {
        JSONObject json = null;
        try {
            // Returns null when the serialized text is not a JSON object, for example when inObj
            // serializes to an array.
            json = new JSONObject(JsonUtil.toJSONString(inObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static <T> T parseBean(String json, Class<T> _class)
            throws Exception {

		    return JsonUtil.parseObject(json, _class);
    }

    public static <T> T parseMapBean(HashMap<String, Object> map, Class<T> _class)
            throws Exception {

        return JsonUtil.parseObject(JsonUtil.toJSONString(map), _class);
    }
    
    public static <T> T parseJsonObject(JSONObject obj, Class<T> _class) 
    		throws Exception {

        return JsonUtil.parseObject(obj.toString(), _class);
    }

    public static <T> ArrayList<T> parseJsonArray(JSONArray obj, Class<T> _class) 
    		throws Exception {

        // The unchecked cast succeeds only when parseArray actually returns an ArrayList.
        return (ArrayList<T>) JsonUtil.parseArray(obj.toString(), _class);
    }
    
    public static <T> ArrayList<T> parseList(String obj, Class<T> _class) 
    		throws Exception {

        return (ArrayList<T>) JsonUtil.parseArray(obj, _class);
    }
}
