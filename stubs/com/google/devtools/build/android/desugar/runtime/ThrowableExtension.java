package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime helper that older Android builds add to apps, which no
 * registry here serves: it only prints a stack trace.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
