package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in of the desugar runtime's helper that an Android build adds for Java 7 features.
 */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
