// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.compliance;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;

import java.util.Collections;

/**
 * Compliance check: answers the registered callback with 500 (may play) for a user once the SDK
 * is initialised, and with 1200 (invalid client or user) otherwise.
 */
public final class TapTapCompliance {
    public static final int CODE_MAY_PLAY = 500;
    public static final int CODE_INVALID = 1200;

    private static TapTapComplianceCallback callback;

    private TapTapCompliance() {}

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String userId) {
        if (callback == null) {
            return;
        }
        if (!TapTapSdk.isInitialized() || userId == null || userId.isEmpty()) {
            callback.onComplianceResult(CODE_INVALID,
                    Collections.singletonMap("description", "SDK not initialized or no user id"));
        } else {
            callback.onComplianceResult(CODE_MAY_PLAY, Collections.singletonMap("user_id", userId));
        }
    }
}
