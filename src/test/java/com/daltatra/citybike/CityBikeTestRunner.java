/*
 * Runs each test in a Robolectric sandbox but leaves the standin.server package to the ordinary
 * class loader, so tests and app share one BikeServer per JVM.
 */
package com.daltatra.citybike;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that keeps the stand-in server outside the sandboxes: one server per JVM. */
public class CityBikeTestRunner extends RobolectricTestRunner {
    public CityBikeTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in standin.server are not reloaded for each sandbox, so their static state
        // carries over between tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.server").build();
    }
}
