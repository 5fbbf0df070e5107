/*
 * Prints every call and its result instead of asserting, so one run shows what a script sees from
 * each plugin. All calls go to plugin objects that GodotHostActivity.start() placed in the
 * registry. The order matters: consent is set before the second init_sdk, and the SDK is
 * initialised before login and start_compliance.
 */
package com.syvora.game;

import com.taptap.sdk.core.TapTapSdk;

import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android and Godot's host part (GodotHostActivity), then the calls a game script
 * makes, by name through Godot's plugin registry, each printed with its result.
 * Run with: mvn -q test -Dtest=GodotHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {
    @Test
    public void run() throws Exception {
        GodotHostActivity activity = GodotHostActivity.start();
        GodotPluginRegistry registry = GodotPluginRegistry.getPluginRegistry();
        System.out.println("Plugins that Godot loaded from the manifest:");
        // Lists each loaded plugin with its name and Java class, in the registry's order.
        registry.getAllPlugins().forEach(p -> print("  " + p.getPluginName(), p.getClass().getName()));

        TapTapGodotPlugin tap = GodotHostActivity.plugin("TapTap", TapTapGodotPlugin.class);
        // Prints false, because start() created PrivacyGate, which writes not-consented on first
        // start.
        print("TapTap.is_privacy_consented()", tap.is_privacy_consented());
        tap.init_sdk();
        // Still false: init_sdk does nothing until consent is given.
        print("TapTap.init_sdk() without consent; TapTap SDK initialized", TapTapSdk.isInitialized());
        tap.set_privacy_consented();
        print("TapTap.set_privacy_consented(); is_privacy_consented()", tap.is_privacy_consented());
        tap.init_sdk();
        print("TapTap.init_sdk(); TapTap SDK initialized", TapTapSdk.isInitialized());
        tap.login();
        // With no device user set, TapTapLogin cancels the login, so the state is 3.
        print("TapTap.login(); get_login_state() (3 = cancelled: no TapTap user on the device)",
                tap.get_login_state());
        print("TapTap.get_login_open_id()", tap.get_login_open_id());
        print("TapTap.get_login_union_id()", tap.get_login_union_id());
        print("TapTap.get_login_error()", tap.get_login_error());
        tap.start_compliance("");
        // start_compliance("") passes no usable user id while no account is cached.
        // TapTapCompliance therefore answers 1200, which the plugin maps to state 5 and reports as
        // "code=1200".
        print("TapTap.start_compliance(\"\"); get_compliance_state() (5 = other code)", tap.get_compliance_state());
        print("TapTap.get_compliance_error()", tap.get_compliance_error());
        // False, because the cancelled login left no account in TapTapLogin.
        print("TapTap.is_logged_in()", tap.is_logged_in());
        tap.logout();
        print("TapTap.logout(); get_login_state()", tap.get_login_state());

        InputMethodPlugin ime = GodotHostActivity.plugin("InputMethodPlugin", InputMethodPlugin.class);
        ime.showSoftInput();
        print("InputMethodPlugin.showSoftInput(); isSoftInputVisible()", ime.isSoftInputVisible());
        ime.hideSoftInput();
        print("InputMethodPlugin.hideSoftInput()", "done");
        ime.toggleSoftInput();
        // Coming after the hide, the toggle shows the keyboard again, as InputMethodPluginTest
        // asserts.
        print("InputMethodPlugin.toggleSoftInput()", "done");
        ime.forceFocus();
        print("InputMethodPlugin.forceFocus(); focused view",
                activity.getCurrentFocus().getClass().getName());
        ime.restartInputMethod();
        print("InputMethodPlugin.restartInputMethod()", "done");
        ime.showInputMethodPicker();
        print("InputMethodPlugin.showInputMethodPicker()", "done");

        TosinDebugPlugin debug = GodotHostActivity.plugin("TosinDebug", TosinDebugPlugin.class);
        // The leading newline starts the multi-line report on its own line, below the arrow.
        print("TosinDebug.get_runtime_report()", "\n" + debug.get_runtime_report());
    }

    /**
     * Joins the call text and its result with " -> ", one line per call.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
