/*
 * Starts the host and checks the text of the debug plugin's runtime report line by line. The
 * report names the app, the activity, a manifest key for an ad plugin that is absent, the loaded
 * plugins, and the failed class lookup.
 */
package com.syvora.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TosinDebugPluginTest {
    @Test
    public void reportNamesTheAppThePluginsAndTheMissingAdPlugin() throws Exception {
        GodotHostActivity.start();

        String report = GodotHostActivity.plugin("TosinDebug", TosinDebugPlugin.class).get_runtime_report();

        assertTrue(report, report.contains("Package: com.syvora.game\n"));
        assertTrue(report, report.contains("Activity: com.syvora.game.GodotHostActivity\n"));
        assertTrue(report, report.contains("Manifest key: org.godotengine.plugin.v2.TosinAds\n"));
        // The test manifest has no entry under that key, so the report prints "<missing>".
        assertTrue(report, report.contains("Manifest value: <missing>\n"));
        // Lists the three names from the registry, joined by ", ".
        assertTrue(report, report.contains("Loaded plugins: InputMethodPlugin, TapTap, TosinDebug\n"));
        assertTrue(report, report.contains(
                "Plugin class probe: error: java.lang.ClassNotFoundException: com.tosin.godot.TosinGodotPlugin\n"));
    }
}
