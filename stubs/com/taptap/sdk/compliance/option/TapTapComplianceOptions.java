// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.compliance.option;

/** The compliance options TapTapSdk.init takes; the stand-in only keeps them. */
public class TapTapComplianceOptions {
    final boolean first;
    final boolean second;

    public TapTapComplianceOptions(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
