// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.kit.internal.exception;

/** Why an SDK call failed. */
public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
