// Stand-in for J2V8's V8Function (com.eclipsesource.j2v8), built where J2V8 has no build
// (Linux aarch64): a handle on a JavaScript function of the Rhino runtime (see V8).
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class V8Function extends V8Object {

    V8Function(V8 v8, Scriptable js) {
        super(v8, js);
    }

    /** Calls the function with this receiver (the global object for null) and these arguments. */
    public Object call(V8Object receiver, V8Array parameters) {
        Function function = (Function) scriptable();
        Scriptable self = receiver == null ? v8.scriptable() : receiver.scriptable();
        Object[] args = V8Array.elements(parameters);
        return V8.js(cx -> v8.toJava(function.call(cx, v8.js, self, args)));
    }
}
