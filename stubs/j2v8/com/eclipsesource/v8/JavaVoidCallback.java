// Stand-in for J2V8's JavaVoidCallback (com.eclipsesource.j2v8), built where J2V8 has no build
// (Linux aarch64): Java code that JavaScript calls, with the call's receiver and arguments.
package com.eclipsesource.v8;

public interface JavaVoidCallback {
    void invoke(V8Object receiver, V8Array parameters);
}
