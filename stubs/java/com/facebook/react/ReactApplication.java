/*
 * Stand-in for React Native's com.facebook.react.ReactApplication (react-android; its native
 * runtime can't run on this host): the Application that owns the ReactNativeHost.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
