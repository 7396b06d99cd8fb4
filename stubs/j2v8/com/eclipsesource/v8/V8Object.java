// Stand-in for J2V8's V8Object (com.eclipsesource.j2v8), built where J2V8 has no build
// (Linux aarch64): a handle on a JavaScript object of the Rhino runtime (see V8). Values come out
// as J2V8 gives them: Integer for whole numbers in int range, else Double; String, Boolean, null;
// V8Array, V8Function or V8Object for objects (a new handle each time); undefined as an
// Undefined handle. A released handle, or any handle of a released runtime, refuses all use.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Method;

public class V8Object implements Releasable {
    /** What J2V8 hands out for a JavaScript undefined. */
    static final V8Object UNDEFINED = new Undefined();

    V8 v8;
    Scriptable js;
    boolean released;

    public V8Object(V8 v8) {
        this(v8, V8.js(cx -> cx.newObject(v8.scriptable())));
    }

    V8Object(V8 v8, Scriptable js) {
        this.v8 = v8;
        this.js = js;
    }

    /** The object, on the runtime's thread, while this handle and its runtime live. */
    Scriptable scriptable() {
        v8.check();
        if (released) throw new IllegalStateException("Object released");
        return js;
    }

    /** This handle as a JavaScript value. */
    Object jsValue() {
        return scriptable();
    }

    /** J2V8's getObject: an object, null or undefined; anything else is refused. */
    static V8Object object(Object value) {
        if (value == null || value instanceof V8Object) return (V8Object) value;
        throw new ClassCastException(value + " is not an object");
    }

    public Object get(String key) {
        Scriptable object = scriptable();
        return V8.js(cx -> v8.toJava(ScriptableObject.getProperty(object, key)));
    }

    public V8Object getObject(String key) {
        return object(get(key));
    }

    /** The object's own enumerable keys (array indexes as text). */
    public String[] getKeys() {
        Scriptable object = scriptable();
        Object[] ids = V8.js(cx -> object.getIds());
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) keys[i] = String.valueOf(ids[i]);
        return keys;
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, V8Object value) {
        return put(key, v8.toJs(value));
    }

    private V8Object put(String key, Object value) {
        Scriptable object = scriptable();
        V8.js(cx -> {
            ScriptableObject.putProperty(object, key, value);
            return null;
        });
        return this;
    }

    /** Calls the object's function of that name with the object as receiver. */
    public Object executeFunction(String name, V8Array parameters) {
        Scriptable object = scriptable();
        Object[] args = V8Array.elements(parameters);
        return V8.js(cx -> v8.toJava(ScriptableObject.callMethod(cx, object, name, args)));
    }

    public V8Object executeObjectFunction(String name, V8Array parameters) {
        return object(executeFunction(name, parameters));
    }

    /** The JavaScript function of that name calls back; it returns undefined. */
    public V8Object registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
        return put(jsFunctionName, v8.function((receiver, parameters) -> {
            callback.invoke(receiver, parameters);
            return UNDEFINED;
        }));
    }

    public V8Object registerJavaMethod(Object object, String methodName, String jsFunctionName, Class<?>[] parameterTypes) {
        return registerJavaMethod(object, methodName, jsFunctionName, parameterTypes, false);
    }

    /**
     * The JavaScript function of that name calls the object's public method of that signature,
     * with the call's receiver first when includeReceiver is set (see V8.invoke).
     */
    public V8Object registerJavaMethod(Object object, String methodName, String jsFunctionName, Class<?>[] parameterTypes, boolean includeReceiver) {
        Method method;
        try {
            method = object.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return put(jsFunctionName, v8.function((receiver, parameters) -> v8.invoke(object, method, receiver, parameters, includeReceiver)));
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public String toString() {
        if (released || v8.released) return "[Object released]";
        Scriptable object = scriptable();
        return V8.js(cx -> Context.toString(object));
    }

    /** J2V8's undefined: no object to use. */
    static class Undefined extends V8Object {
        Undefined() {
            super(null, null);
        }

        @Override
        Scriptable scriptable() {
            throw new UnsupportedOperationException();
        }

        @Override
        Object jsValue() {
            return org.mozilla.javascript.Undefined.instance;
        }

        @Override
        public void release() {
        }

        @Override
        public String toString() {
            return "undefined";
        }
    }
}
