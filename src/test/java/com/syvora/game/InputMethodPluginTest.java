/*
 * Tests the keyboard plugin against Robolectric's input method manager. The first test follows the
 * visibility that ShadowInputMethodManager records as the plugin shows, hides and toggles. The
 * second wires a real input connection into the manager by reflection, so the focused editor
 * accepts text while the keyboard is hidden. The third builds the plugin on a Godot that has only
 * the application as context, so the plugin has no activity at all.
 */
package com.syvora.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Constructor;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InputMethodPluginTest {
    @Test
    public void showHideAndToggleTheKeyboardForTheFocusedView() throws Exception {
        GodotHostActivity activity = GodotHostActivity.start();
        InputMethodPlugin plugin = GodotHostActivity.plugin("InputMethodPlugin", InputMethodPlugin.class);
        // The shadow records soft-input visibility from show, hide and toggle calls, and the
        // asserts below read it.
        ShadowInputMethodManager keyboard = shadowOf(
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        plugin.showSoftInput();
        assertTrue(keyboard.isSoftInputVisible());
        plugin.hideSoftInput();
        assertFalse(keyboard.isSoftInputVisible());
        // Starting from hidden, the first toggle shows the keyboard and the second hides it again.
        plugin.toggleSoftInput();
        assertTrue(keyboard.isSoftInputVisible());
        plugin.toggleSoftInput();
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void aFocusedEditorWithItsKeyboardHiddenIsNotAVisibleKeyboard() throws Exception {
        GodotHostActivity activity = GodotHostActivity.start();
        InputMethodPlugin plugin = GodotHostActivity.plugin("InputMethodPlugin", InputMethodPlugin.class);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // On a device the IME connects to the focused editor; Robolectric skips that step.
        View input = activity.getCurrentFocus();
        // RemoteInputConnectionImpl is a hidden framework class, so it is looked up by name. The
        // constructor signature has to match the Android version Robolectric runs, or the lookup
        // throws.
        Constructor<?> connection = Class.forName("android.view.inputmethod.RemoteInputConnectionImpl")
                .getDeclaredConstructor(Looper.class, InputConnection.class, InputMethodManager.class, View.class);
        connection.setAccessible(true);
        // With mServedInputConnection set, isAcceptingText() returns true, as asserted below, just
        // as it would on a device with an editor connected.
        ReflectionHelpers.setField(imm, "mServedInputConnection", connection.newInstance(
                Looper.getMainLooper(), input.onCreateInputConnection(new EditorInfo()), imm, input));

        plugin.hideSoftInput();
        assertTrue(imm.isAcceptingText());
        // Shows that the plugin does not count an editor accepting text as a visible keyboard once
        // it has been hidden.
        assertFalse(plugin.isSoftInputVisible());
    }

    @Test
    public void everyMethodReturnsWhenGodotHasNoActivity() {
        // Godot is given the application rather than an activity, so every call below must return
        // without throwing, and the visibility query must answer false.
        InputMethodPlugin plugin = new InputMethodPlugin(new Godot(RuntimeEnvironment.getApplication()));

        plugin.showSoftInput();
        plugin.hideSoftInput();
        plugin.toggleSoftInput();
        plugin.forceFocus();
        plugin.restartInputMethod();
        plugin.showInputMethodPicker();
        assertFalse(plugin.isSoftInputVisible());
    }
}
