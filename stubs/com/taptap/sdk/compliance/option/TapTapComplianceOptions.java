// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.compliance.option;

/** The compliance options TapTapSdk.init takes; the stand-in's init reads none of them. */
public class TapTapComplianceOptions {
    public TapTapComplianceOptions(boolean first, boolean second) {
    }
}
