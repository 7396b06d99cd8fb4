/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactMethod: marks the module methods
 * that JS may call. Here they are plain Java methods, called as the JS would call them.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
