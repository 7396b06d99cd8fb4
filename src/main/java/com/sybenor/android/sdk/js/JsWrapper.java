/*
 * Static helpers that move data between J2V8 handles and org.json values and release the handles
 * involved. From V8 to JSON, the code walks an object's keys or an array's indices, converts
 * nested objects and arrays recursively and releases each handle it fetched. From JSON to V8, it
 * builds fresh V8Object and V8Array trees in a given runtime and releases each child handle once
 * the child is attached to its parent. Values with no matching branch are logged and left out
 * rather than stopping the conversion.
 */
package com.sybenor.android.sdk.js;

import android.util.Log;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.utils.GenUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsWrapper {
    private static final boolean DEBUG = false;
    private static String TAG = "JsWrapper";

    /**
     * Returns the named property as a function handle that the caller then owns and must release.
     * It returns null when the property is not a function.
     */
    public static V8Function bind(V8Object object, String keyName) {
        // When the value is not a function, the handle obtained here is released.
        V8Object item = object.getObject(keyName);
        if (item != null) {
            if (item instanceof V8Function) {
                return (V8Function) item;
            } else {
                Log.w(TAG, "This(" + keyName + ") is not a V8Function: " + item);
                item.release();
            }
        }
        return null;
    }

    /**
     * Releases each element handle obtained through get, then the array itself; a null array is
     * ignored.
     */
    public static void releaseParameters(V8Array parameters) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length(); i++) {
                release(parameters.get(i));
            }
            parameters.release();
        }
    }

    /**
     * Only the elements are released, since the Java array itself holds no native handle.
     */
    public static void releaseParameters(Object[] parameters) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                release(parameters[i]);
            }
        }
    }

    /**
     * Anything that is not Releasable, including null, is ignored, so callers may pass handles
     * that were never set.
     */
    public static void release(Object param) {
        if (param instanceof Releasable) {
            ((Releasable) param).release();
        }
    }

    public static String print(V8Object object) {
        return GenUtils.print(object);
    }

    /**
     * V8Array is checked first because it is a subclass of V8Object; the other order would turn
     * arrays into JSON objects.
     */
    public static Object convert(V8Object object) {
        return object instanceof V8Array ? create((V8Array) object) : create(object);
    }

    public static JSONObject convertObject(V8Object object) {
        return create(object);
    }

    public static JSONArray convertArray(V8Array object) {
        return create(object);
    }

    /**
     * Returns null for a null handle. A key whose value cannot be put is skipped by put, and the
     * remaining keys are still converted.
     */
    private static JSONObject create(V8Object object) {
        if (object == null) return null;
        JSONObject jsonObject = new JSONObject();
        for (String key : getKeys(object)) {
            // The value from get is released once it has been converted.
            Object value = object.get(key);
            put(jsonObject, key, value);
            release(value);
        }
        return jsonObject;
    }

    private static JSONArray create(V8Array array) {
        if (array == null) return null;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            put(jsonArray, value);
            release(value);
        }
        return jsonArray;
    }

    private static void put(JSONObject jsonObject, String key, Object value) {
        try {
            // Same order as convert: arrays before objects, since every V8Array is also a
            // V8Object. Primitive values are stored exactly as get returned them.
            if (value instanceof V8Array) {
                jsonObject.put(key, create((V8Array) value));
            } else if (value instanceof V8Object) {
                jsonObject.put(key, create((V8Object) value));
            } else {
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            // org.json rejects some values, for example a NaN or infinite double, with
            // JSONException; that key is then logged and left out.
            Log.w(TAG, "Error adding this object(" + key + "): " + GenUtils.print(value));
        }
    }

    private static void put(JSONArray jsonArray, Object value) {
        if (value instanceof V8Array) {
            jsonArray.put(create((V8Array) value));
        } else if (value instanceof V8Object) {
            jsonArray.put(create((V8Object) value));
        } else {
            jsonArray.put(value);
        }
    }

    private static String[] getKeys(V8Object messageWrapper) {
        try {
            // getKeys() can throw, so fall back to an empty array
            String[] keys = messageWrapper.getKeys();
            if (keys != null || keys.length > 0) {
                return keys;
            }
        } catch (Exception e) {
        }
        return new String[0];
    }

    public static V8Object convert(V8 runtime, JSONObject result) {
        return create(runtime, result);
    }

    public static V8Array convert(V8 runtime, JSONArray result) {
        return create(runtime, result);
    }

    /**
     * Builds a new V8 handle that the caller owns and must release.
     */
    private static V8Object create(V8 runtime, JSONObject result) {
        V8Object object = new V8Object(runtime);
        // Each key is converted on its own, and a failure is logged and the key skipped, so the
        // returned object may be partial.
        Iterator<String> keys = result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                put(runtime, object, key, result.get(key));
            } catch (JSONException e) {
                Log.w(TAG, "Error adding " + key, e);
            }
        }
        return object;
    }

    private static V8Array create(V8 runtime, JSONArray result) {
        V8Array array = new V8Array(runtime);
        for (int i = 0; i < result.length(); i++) {
            try {
                Object o = result.get(i);
                // Integer is tried before Double, so a JSON 3 stays an int in JS while 3.5 is
                // pushed as a double. Values of any other type, such as JSONObject.NULL or Long,
                // reach the throw below and are logged and skipped.
                if (o instanceof Integer) {
                    array.push(((Integer) o).intValue());
                } else if (o instanceof Boolean) {
                    array.push(((Boolean) o).booleanValue());
                } else if (o instanceof Double) {
                    array.push(((Double) o).doubleValue());
                } else if (o instanceof String) {
                    array.push((String) o);
                } else if (o instanceof JSONObject) {
                    V8Object child = create(runtime, (JSONObject) o);
                    // The array now holds the child on the JS side, so its Java handle is released
                    // at once; the caller owns only the outer array.
                    array.push(child);
                    child.release();
                } else if (o instanceof JSONArray) {
                    V8Array child = create(runtime, (JSONArray) o);
                    array.push(child);
                    child.release();
                } else {
                    throw new Exception("Didn't find v8 conversion for this: " + GenUtils.print(o));
                }
            } catch (Exception e) {
                Log.w(TAG, "Error parsing JSONArray", e);
            }
        }
        return array;
    }

    /**
     * Same type dispatch as the array case. An unsupported value, such as JSONObject.NULL, only
     * produces a warning and leaves the key out of parent.
     */
    private static void put(V8 runtime, V8Object parent, String key, Object value) {
        if (value instanceof JSONObject) {
            V8Object child = create(runtime, (JSONObject) value);
            parent.add(key, child);
            child.release();
        } else if (value instanceof JSONArray) {
            V8Array child = create(runtime, (JSONArray) value);
            parent.add(key, child);
            child.release();
        } else if (value instanceof Integer) {
            parent.add(key, ((Integer) value).intValue());
        } else if (value instanceof Double) {
            parent.add(key, ((Double) value).doubleValue());
        } else if (value instanceof Boolean) {
            parent.add(key, ((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            parent.add(key, (String) value);
        } else {
            Log.w(TAG, "Couldn't find method for adding('" + key + "'): " + GenUtils.print(value));
        }
    }
}
