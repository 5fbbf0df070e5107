// Stand-in for the TapTap SDK, which no registry reachable here serves: only what this project calls.
package com.taptap.sdk.login;

/** A signed-in TapTap user. */
public class TapTapAccount {
    private final String openId;
    private final String unionId;

    TapTapAccount(String openId, String unionId) {
        this.openId = openId;
        this.unionId = unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
