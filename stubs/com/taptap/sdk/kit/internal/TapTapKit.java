// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.kit.internal;

import android.content.Context;

/** Holds the SDK's global context, which the plugin sets by reflection before init. */
public final class TapTapKit {
    public static Context context;

    private TapTapKit() {}
}
