package com.syvora.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class InputMethodPluginTest {
    @Test
    public void showHideAndToggleTheKeyboardForTheFocusedView() throws Exception {
        GodotHostActivity activity = GodotHostActivity.start();
        InputMethodPlugin plugin = GodotHostActivity.plugin("InputMethodPlugin", InputMethodPlugin.class);
        ShadowInputMethodManager keyboard = shadowOf(
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        plugin.showSoftInput();
        assertTrue(keyboard.isSoftInputVisible());
        plugin.hideSoftInput();
        assertFalse(keyboard.isSoftInputVisible());
        plugin.toggleSoftInput();
        assertTrue(keyboard.isSoftInputVisible());
        plugin.toggleSoftInput();
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void everyMethodReturnsWhenGodotHasNoActivity() {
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
