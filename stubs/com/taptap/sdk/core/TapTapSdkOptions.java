// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.core;

/** The options TapTapSdk.init takes; the stand-in's init reads none of them. */
public class TapTapSdkOptions {
    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel,
            boolean enableLog, TapTapLanguage language, int flags) {
    }
}
