// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.core;

/** The SDK's display language; AUTO follows the device. */
public enum TapTapLanguage {
    AUTO
}
