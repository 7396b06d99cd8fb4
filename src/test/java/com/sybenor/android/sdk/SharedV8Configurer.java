package com.sybenor.android.sdk;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * J2V8's native library loads once per JVM, into one class loader: Robolectric leaves J2V8 to the
 * JVM's class loader, so that every sandbox (one per test configuration) shares it. Registered in
 * META-INF/services.
 */
public class SharedV8Configurer extends AndroidConfigurer {

    public SharedV8Configurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("com.eclipsesource.v8.");
    }
}
