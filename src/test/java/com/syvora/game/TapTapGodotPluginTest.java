/*
 * Tests the TapTap plugin's consent, init, login, compliance and logout against the TapTap SDK
 * classes on the test classpath. Those classes keep static state, so startFresh resets each piece
 * before the host is started. Each test then drives the plugin and checks both the plugin's
 * getters and the SDK's own fields. The state codes it relies on are 2 for success, 3 for a
 * cancelled login, 4 for a failure, 5 for another compliance code, 6 before init and 0 after a
 * reset.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.startup.StartUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapTapGodotPluginTest {
    private GodotHostActivity activity;
    private TapTapGodotPlugin tap;

    @Before
    public void startFresh() throws Exception {
        // The SDK stand-in's state is static and a test run is one process: start as a new one.
        TapTapSdk.reset();
        TapTapLogin.logout();
        // A null openId leaves no user on the device, so login cancels until a test sets one.
        TapTapLogin.setDeviceUser(null, null);
        // Set to true so that a plugin turning it off in onMainCreate can be seen.
        StartUp.ENABLE = true;
        // Cleared so the tests can tell whether init_sdk set the context.
        TapTapKit.context = null;
        activity = GodotHostActivity.start();
        tap = GodotHostActivity.plugin("TapTap", TapTapGodotPlugin.class);
    }

    @Test
    public void consentIsStoredThroughPrivacyGate() {
        assertFalse(tap.is_privacy_consented());
        tap.set_privacy_consented();
        assertTrue(tap.is_privacy_consented());
    }

    @Test
    public void onMainCreateTurnsStartUpOffOnlyWithoutConsent() {
        // start() already ran onMainCreate once without consent, which turned StartUp off.
        assertFalse(StartUp.ENABLE);

        StartUp.ENABLE = true;
        tap.set_privacy_consented();
        tap.onMainCreate(activity);
        // With consent given, onMainCreate leaves the switch as it found it.
        assertTrue(StartUp.ENABLE);
    }

    @Test
    public void initSdkNeedsConsentAndRunsOnce() {
        tap.init_sdk();
        assertFalse(TapTapSdk.isInitialized());

        tap.set_privacy_consented();
        tap.init_sdk();
        assertTrue(TapTapSdk.isInitialized());
        // init_sdk puts the application context into TapTapKit.
        assertSame(activity.getApplication(), TapTapKit.context);

        TapTapKit.context = null;
        tap.init_sdk();
        // A second init_sdk does not set the context again, so the SDK is initialised only once.
        assertNull(TapTapKit.context);
    }

    @Test
    public void loginFailsBeforeInitThenSucceedsOrIsCancelled() {
        tap.login();
        // Logging in before init fails with state 4 and this error text.
        assertEquals(4, tap.get_login_state());
        assertEquals("SDK not initialized", tap.get_login_error());

        tap.set_privacy_consented();
        tap.init_sdk();
        tap.login();
        // With the SDK initialised but no device user, TapTapLogin cancels the login, which gives
        // state 3.
        assertEquals(3, tap.get_login_state());

        TapTapLogin.setDeviceUser("open-1", "union-1");
        tap.login();
        // With a device user, login succeeds with state 2 and the user's ids.
        assertEquals(2, tap.get_login_state());
        assertEquals("open-1", tap.get_login_open_id());
        assertEquals("union-1", tap.get_login_union_id());
    }

    @Test
    public void complianceStatesFollowInitAndTheSdkAccount() {
        tap.start_compliance("");
        // State 6 comes before init_sdk and differs from the 5 that the SDK's code gives below.
        assertEquals(6, tap.get_compliance_state());

        tap.set_privacy_consented();
        tap.init_sdk();
        tap.start_compliance("");
        // With no account cached, TapTapCompliance gets no usable user id and answers 1200, which
        // gives state 5.
        assertEquals(5, tap.get_compliance_state());
        assertEquals("code=1200", tap.get_compliance_error());
        tap.reset_compliance_state();
        assertEquals(0, tap.get_compliance_state());
        // The reset clears the state but keeps the last error text.
        assertEquals("code=1200", tap.get_compliance_error());

        signInThroughSdk("open-2", "union-2");
        tap.start_compliance("");
        // TapTapCompliance answers 500 only for a non-empty user id. Since "" is passed here, the
        // plugin must supply the cached account's id, which the plugin maps to state 2.
        assertEquals(2, tap.get_compliance_state());
    }

    @Test
    public void cachedAccountMeansLoggedInUntilLogout() {
        // Initialises the SDK directly, bypassing the plugin, as an earlier session would.
        TapTapSdk.init(activity, null, null);
        signInThroughSdk("open-3", "union-3");

        // The plugin reads the account that TapTapLogin holds, without its own login call.
        assertTrue(tap.is_logged_in());
        assertEquals("open-3", tap.get_login_open_id());
        tap.set_privacy_consented();
        tap.init_sdk();
        // init_sdk skips an SDK that is already initialised, so TapTapKit's context stays null.
        assertNull(TapTapKit.context);

        tap.logout();
        assertNull(TapTapLogin.getCurrentTapAccount());
        // After logout, both ids read as empty strings, not null.
        assertEquals("", tap.get_login_open_id());
        assertEquals("", tap.get_login_union_id());
        assertFalse(tap.is_logged_in());
    }

    /** Leaves an account in the SDK, as an earlier session's login would, behind the plugin. */
    private void signInThroughSdk(String openId, String unionId) {
        TapTapLogin.setDeviceUser(openId, unionId);
        // TapTapLogin ignores the scopes. The callbacks throw so that a failed or cancelled login
        // breaks the test at this step.
        TapTapLogin.loginWithScopes(activity, new String[] {"public_profile"},
                new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount account) {}

                    @Override
                    public void onFail(TapTapException exception) {
                        throw new AssertionError(exception.getMessage());
                    }

                    @Override
                    public void onCancel() {
                        throw new AssertionError("cancelled");
                    }
                });
    }
}
