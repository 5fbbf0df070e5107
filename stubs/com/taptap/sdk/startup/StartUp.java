// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.startup;

/** The SDK's start-up switch; true until the plugin turns it off by reflection. */
public final class StartUp {
    public static boolean ENABLE = true;

    private StartUp() {}
}
