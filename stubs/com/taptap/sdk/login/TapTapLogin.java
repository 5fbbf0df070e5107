// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

/**
 * Sign-in. loginWithScopes stands for TapTap's authorisation screen: it signs in the TapTap user
 * of the device, or cancels when there is none. Nobody is on the device until setDeviceUser.
 */
public final class TapTapLogin {
    private static TapTapAccount deviceUser;
    private static TapTapAccount currentAccount;

    private TapTapLogin() {}

    public static void loginWithScopes(Activity activity, String[] scopes,
            TapTapCallback<TapTapAccount> callback) {
        if (!TapTapSdk.isInitialized()) {
            callback.onFail(new TapTapException("TapTapSdk.init has not run"));
        } else if (deviceUser == null) {
            callback.onCancel();
        } else {
            currentAccount = deviceUser;
            callback.onSuccess(currentAccount);
        }
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }

    /** Puts a TapTap user on the device, or none for a null openId; only tests call it. */
    public static void setDeviceUser(String openId, String unionId) {
        deviceUser = openId == null ? null : new TapTapAccount(openId, unionId);
    }
}
