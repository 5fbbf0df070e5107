/*
 * Checks that starting the host loads exactly the app's three plugins from the manifest, each
 * under its own name and class.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {
    @Test
    public void godotLoadsTheThreePluginsFromTheManifest() throws Exception {
        GodotHostActivity.start();
        GodotPluginRegistry registry = GodotPluginRegistry.getPluginRegistry();

        // Any further plugin declared in the manifest changes this count and fails the test.
        assertEquals(3, registry.getAllPlugins().size());
        assertTrue(registry.getPlugin("TapTap") instanceof TapTapGodotPlugin);
        assertTrue(registry.getPlugin("InputMethodPlugin") instanceof InputMethodPlugin);
        assertTrue(registry.getPlugin("TosinDebug") instanceof TosinDebugPlugin);
    }
}
