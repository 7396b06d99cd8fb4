// Stand-in for J2V8's V8 (com.eclipsesource.j2v8: a V8 runtime and its global object), built where
// J2V8 has no build (Linux aarch64). The JavaScript runs in Mozilla Rhino (interpreted, ES6 level,
// standard objects only, no Java packages) under J2V8's rules: a runtime works only on the thread
// that made it and not after its release (J2V8's errors); Java callbacks get new handles on the
// receiver and the arguments, and their exceptions become JavaScript ones; values are converted
// as V8Object says.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;

public class V8 extends V8Object {
    private static final ContextFactory RHINO = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };
    /** A parameter that the JavaScript call left out and that has no default (J2V8's "ignore"). */
    private static final Object MISSING = new Object();

    private final Thread thread = Thread.currentThread();

    private V8() {
        super(null, null);
        v8 = this;
        js = js(Context::initSafeStandardObjects);
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    public Object executeScript(String script) {
        Scriptable global = scriptable();
        return js(cx -> toJava(cx.evaluateString(global, script, "script", 1, null)));
    }

    /** Ends the runtime: none of its handles works after this. No native memory to report on. */
    public void release(boolean reportMemoryLeaks) {
        released = true;
    }

    void check() {
        if (released) throw new Error("Runtime disposed error");
        if (Thread.currentThread() != thread) throw new Error("Invalid V8 thread access");
    }

    static <T> T js(ContextAction<T> action) {
        return RHINO.call(action);
    }

    Object toJava(Object value) {
        if (value == org.mozilla.javascript.Undefined.instance || value == Scriptable.NOT_FOUND) return UNDEFINED;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == (int) d && (d != 0 || 1 / d > 0) ? (Object) (int) d : (Object) d;
        }
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof NativeArray) return new V8Array(this, (Scriptable) value);
        if (value instanceof Function) return new V8Function(this, (Scriptable) value);
        if (value instanceof Scriptable) return new V8Object(this, (Scriptable) value);
        return value;
    }

    /** What J2V8 lets Java hand to JavaScript. */
    Object toJs(Object value) {
        if (value instanceof V8Object) return ((V8Object) value).jsValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value == null || value instanceof Integer || value instanceof Double || value instanceof Boolean || value instanceof String) return value;
        throw new IllegalArgumentException("Unknown return type: " + value.getClass());
    }

    /**
     * A JavaScript function (callable with new, then its receiver is the new object) that runs
     * the body with new handles on the receiver and the arguments, released after it returns.
     */
    Function function(BiFunction<V8Object, V8Array, Object> body) {
        return new BaseFunction(js, ScriptableObject.getFunctionPrototype(js)) {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                V8Object receiver = (V8Object) toJava(thisObj);
                V8Array parameters = new V8Array(V8.this, cx.newArray(js, args));
                try {
                    return toJs(body.apply(receiver, parameters));
                } catch (RhinoException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new WrappedException(e);
                } finally {
                    receiver.release();
                    parameters.release();
                }
            }
        };
    }

    /**
     * J2V8's reflective call: arguments fill the parameters in order (after the receiver when
     * includeReceiver), those of a varargs method's last parameter go into its array, extra ones
     * are dropped, a missing V8Object parameter is undefined and any other missing one is refused.
     * The argument handles are released after the call; a void method returns undefined.
     */
    Object invoke(Object object, Method method, V8Object receiver, V8Array parameters, boolean includeReceiver) {
        Class<?>[] types = method.getParameterTypes();
        int first = includeReceiver ? 1 : 0;
        int varArgs = method.isVarArgs() ? types.length - 1 : types.length;
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = i < first ? receiver : types[i] == V8Object.class ? UNDEFINED : MISSING;
        }
        int count = parameters.length();
        if (method.isVarArgs()) {
            args[varArgs] = Array.newInstance(types[varArgs].getComponentType(), Math.max(0, count + first - varArgs));
        }
        for (int i = 0; i < count; i++) {
            if (i + first < varArgs) {
                args[i + first] = parameters.get(i);
            } else if (method.isVarArgs()) {
                Array.set(args[varArgs], i + first - varArgs, parameters.get(i));
            }
        }
        try {
            for (Object arg : args) {
                if (arg == MISSING) throw new IllegalArgumentException("argument type mismatch");
            }
            Object result = method.invoke(object, args);
            return method.getReturnType() == void.class ? UNDEFINED : result;
        } catch (InvocationTargetException e) {
            throw new WrappedException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            for (Object arg : args) {
                if (arg instanceof Object[]) {
                    for (Object item : (Object[]) arg) free(item);
                }
                free(arg);
            }
        }
    }

    private static void free(Object value) {
        if (value instanceof Releasable) ((Releasable) value).release();
    }
}
