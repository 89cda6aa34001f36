package com.PelreVex.MoonJewels;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

/** Loads org.apache.http from httpclient 4.5, not the old copies that android-all still holds. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    /** Waits up to ten seconds for the condition, as the report runs on a thread of its own. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 100 checks 100 ms apart, about ten seconds; the check comes before each sleep, so a
        // condition already true returns at once.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            if (condition.getAsBoolean())
                return true;
        }
        // Callers must assert the result; a timeout only gives false.
        return false;
    }

    static List<String> log(String tag) {
        // Only the messages, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }
}
