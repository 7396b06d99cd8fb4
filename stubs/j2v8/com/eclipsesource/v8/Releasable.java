// Stand-in for J2V8's Releasable (com.eclipsesource.j2v8), built where J2V8 has no build
// (Linux aarch64): a handle that its owner gives back.
package com.eclipsesource.v8;

public interface Releasable {
    void release();
}
