// Stand-in for J2V8's V8Array (com.eclipsesource.j2v8), built where J2V8 has no build
// (Linux aarch64): a handle on a JavaScript array of the Rhino runtime (see V8, V8Object).
package com.eclipsesource.v8;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {

    public V8Array(V8 v8) {
        super(v8, V8.js(cx -> cx.newArray(v8.scriptable(), 0)));
    }

    V8Array(V8 v8, Scriptable js) {
        super(v8, js);
    }

    public int length() {
        return (int) ((NativeArray) scriptable()).getLength();
    }

    public Object get(int index) {
        return v8.toJava(element(index));
    }

    public V8Object getObject(int index) {
        return object(get(index));
    }

    /** A number, cut to 32 bits as V8 does; anything else is refused. */
    public int getInteger(int index) {
        Object value = element(index);
        if (!(value instanceof Number)) throw new ClassCastException(value + " is not a number");
        return ScriptRuntime.toInt32(value);
    }

    public V8Array push(int value) {
        return append(value);
    }

    public V8Array push(double value) {
        return append(value);
    }

    public V8Array push(boolean value) {
        return append(value);
    }

    public V8Array push(String value) {
        return append(value);
    }

    public V8Array push(V8Object value) {
        return append(v8.toJs(value));
    }

    private V8Array append(Object value) {
        Scriptable array = scriptable();
        V8.js(cx -> ScriptableObject.callMethod(cx, array, "push", new Object[] { value }));
        return this;
    }

    private Object element(int index) {
        Scriptable array = scriptable();
        Object value = V8.js(cx -> ScriptableObject.getProperty(array, index));
        return value == Scriptable.NOT_FOUND ? org.mozilla.javascript.Undefined.instance : value;
    }

    /** The arguments that these parameters give a JavaScript call (none for null). */
    static Object[] elements(V8Array parameters) {
        Object[] args = new Object[parameters == null ? 0 : parameters.length()];
        for (int i = 0; i < args.length; i++) args[i] = parameters.element(i);
        return args;
    }
}
