// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

/** The outcome of an SDK call that waits on the user. */
public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}
