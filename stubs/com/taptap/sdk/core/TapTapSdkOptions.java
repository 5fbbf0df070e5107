// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.core;

/** The options TapTapSdk.init takes; the stand-in only keeps them. */
public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;
    final int region;
    final String channel;
    final boolean enableLog;
    final TapTapLanguage language;
    final int flags;

    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel,
            boolean enableLog, TapTapLanguage language, int flags) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
        this.channel = channel;
        this.enableLog = enableLog;
        this.language = language;
        this.flags = flags;
    }
}
