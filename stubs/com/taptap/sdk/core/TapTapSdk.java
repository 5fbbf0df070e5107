// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;

/** Records that init has run; login and compliance refuse to work before it. */
public final class TapTapSdk {
    private static boolean initialized;

    private TapTapSdk() {}

    public static void init(Context context, TapTapSdkOptions options,
            TapTapComplianceOptions complianceOptions) {
        // Only the flag is set here: the context and both option objects go unread, although the
        // real SDK configures itself from them.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Undoes init, as a new process would; for tests, which share one process. */
    public static void reset() {
        initialized = false;
    }
}
