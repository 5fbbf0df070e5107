// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.compliance;

import java.util.Map;

/** Receives the result code of TapTapCompliance.startup. */
public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ? extends Object> extras);
}
