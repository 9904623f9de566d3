package com.app.pocketbnb;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.webservice.WebService;

/**
 * Runs the app under Robolectric against the web service's stand-in, started once for the run on
 * the port that the build's pocketbnb.host points at. The stand-in's classes stay outside the
 * sandbox, so a test and the server share its state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        // The default port must match the host the app is built to call.
        WebService.start(Integer.getInteger("webservice.port", 8088));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Loaded outside Robolectric's instrumenting class loader, so the server's static state is
        // the same one the test classes see.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.webservice")
                .build();
    }
}
