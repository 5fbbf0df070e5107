/*
 * Hosts a real Godot in a Robolectric activity so tests can call the app's Godot plugins as a game
 * script would. start() creates the PrivacyGate provider first, then clears the plugin registry
 * singleton by reflection, then lets Robolectric run the activity. The activity's onCreate creates
 * Godot, which fills the registry, and then hands every plugin the activity. Tests fetch plugins
 * by name through plugin(), which reads that same registry, so start() has to run before plugin().
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotHost;
import org.godotengine.godot.input.GodotEditText;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does Godot's host part under Robolectric, where Godot's native engine and its GodotActivity
 * can't run: creates the real Godot, whose onCreate builds GodotPluginRegistry from the
 * manifest, holds Godot's GodotEditText as the focused input view, and calls onMainCreate for
 * every plugin, as Godot does once its render view is up.
 */
public class GodotHostActivity extends Activity implements GodotHost {
    /**
     * Must match the provider's authority in the manifest, or startPrivacyGate throws.
     */
    static final String PRIVACY_GATE_AUTHORITY = "com.syvora.game.privacygate";

    private Godot godot;

    /** Android's part first (PrivacyGate), then the activity with its plugins. */
    static GodotHostActivity start() throws Exception {
        // Creating the provider first lets it write its not-consented flag before any plugin reads
        // consent in onMainCreate.
        startPrivacyGate();
        // The registry is a process-wide singleton; a test run is one process, so each start
        // gets a fresh one, bound to its own Godot.
        Field instance = GodotPluginRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
        // setup() drives the activity through create, start and resume, so onCreate below has
        // finished when get() returns.
        return Robolectric.buildActivity(GodotHostActivity.class).setup().get();
    }

    /** Robolectric creates a declared provider only when its authority is first resolved. */
    static void startPrivacyGate() {
        Context context = RuntimeEnvironment.getApplication();
        try (ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient(PRIVACY_GATE_AUTHORITY)) {
            // A null client means no provider is declared for the authority. try-with-resources
            // skips close() for a null resource, so only the exception leaves the block.
            if (client == null) {
                throw new IllegalStateException("PrivacyGate is not declared in the manifest");
            }
        }
    }

    /**
     * Class.cast throws ClassCastException when the name maps to a plugin of another type. An
     * unknown name gives null, which passes through cast unchanged.
     */
    static <T extends GodotPlugin> T plugin(String name, Class<T> type) {
        return type.cast(GodotPluginRegistry.getPluginRegistry().getPlugin(name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        godot = new Godot(this);
        godot.onCreate(this);

        GodotEditText inputView = new GodotEditText(this);
        setContentView(inputView);
        inputView.requestFocus();
        // Makes getCurrentFocus() return the edit text even if requestFocus had no effect under
        // Robolectric; the input method tests take the focused view from there.
        shadowOf(this).setCurrentFocus(inputView);

        // Runs after the content view is set and focused, so each plugin already sees a focused
        // editor when onMainCreate reaches it.
        for (GodotPlugin plugin : GodotPluginRegistry.getPluginRegistry().getAllPlugins()) {
            plugin.onMainCreate(this);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Godot getGodot() {
        return godot;
    }
}
