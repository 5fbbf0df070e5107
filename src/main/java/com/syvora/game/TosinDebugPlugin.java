/*
 * Builds a plain-text diagnostic report for Godot scripts about whether the class named by
 * PLUGIN_CLASS_NAME is declared in the manifest, registered with Godot and constructible.
 * get_runtime_report gathers the package and activity class, the meta-data value under
 * MANIFEST_KEY, the sorted names from Godot's plugin registry, and the result of constructing the
 * class by reflection. Each probe catches its own Throwable and returns an error string, so a
 * failing check becomes one line of the report instead of an exception. describeThrowable formats
 * those errors with a bounded chain of causes.
 */
package com.syvora.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.godotengine.godot.plugin.UsedByGodot;

/** 诊断插件：帮助排查 Godot 是否成功扫描到了 TosinGodotPlugin 并真的在构造它。 */
public final class TosinDebugPlugin extends GodotPlugin {
    /**
     * Godot's v2 Android plugins are declared as application meta-data under keys with this
     * prefix.
     */
    private static final String MANIFEST_KEY = "org.godotengine.plugin.v2.TosinAds";
    private static final String PLUGIN_CLASS_NAME = "com.tosin.godot.TosinGodotPlugin";

    public TosinDebugPlugin(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return "TosinDebug";
    }

    @UsedByGodot
    public String get_runtime_report() {
        // Each entry is one line ending in '\n': a title line followed by six labelled lines.
        StringBuilder report = new StringBuilder();
        appendLine(report, "TosinDebug report");
        appendLine(report, "Package: " + getActivity().getPackageName());
        appendLine(report, "Activity: " + getActivity().getClass().getName());
        appendLine(report, "Manifest key: " + MANIFEST_KEY);
        appendLine(report, "Manifest value: " + getManifestPluginValue());
        appendLine(report, "Loaded plugins: " + getLoadedPluginNames());
        appendLine(report, "Plugin class probe: " + probePluginClass());
        return report.toString();
    }

    private String getManifestPluginValue() {
        try {
            // GET_META_DATA is required; without it, applicationInfo.metaData is not filled in.
            ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                // Kept separate from the "<missing>" result below so the report shows whether any
                // meta-data exists at all or only this key is absent.
                return "<no application metadata>";
            }

            String value = metaData.getString(MANIFEST_KEY);
            if (value == null) {
                return "<missing>";
            }

            return value;
        } catch (Throwable throwable) {
            return "error: " + describeThrowable(throwable);
        }
    }

    private String getLoadedPluginNames() {
        try {
            Collection<GodotPlugin> plugins = GodotPluginRegistry.getPluginRegistry().getAllPlugins();
            List<String> names = new ArrayList<>();
            for (GodotPlugin plugin : plugins) {
                names.add(plugin.getPluginName());
            }

            Collections.sort(names);
            return names.isEmpty() ? "<none>" : String.join(", ", names);
        } catch (Throwable throwable) {
            return "error: " + describeThrowable(throwable);
        }
    }

    private String probePluginClass() {
        try {
            Class<?> pluginClass = Class.forName(PLUGIN_CLASS_NAME);
            // Creates a separate instance with this plugin's Godot object; it is only used for
            // this probe and is not registered anywhere.
            Object plugin = pluginClass.getConstructor(Godot.class).newInstance(getGodot());
            Object pluginName = pluginClass.getMethod("getPluginName").invoke(plugin);
            return "ok, reflected plugin name=" + pluginName;
        } catch (InvocationTargetException invocationTargetException) {
            // Reflection wraps exceptions thrown by the constructor or by getPluginName; the cause
            // is unwrapped so the report shows the real error, and the same label covers both.
            Throwable cause = invocationTargetException.getCause();
            return "constructor failed: " + describeThrowable(cause != null ? cause : invocationTargetException);
        } catch (Throwable throwable) {
            return "error: " + describeThrowable(throwable);
        }
    }

    private static void appendLine(StringBuilder builder, String line) {
        builder.append(line).append('\n');
    }

    private static String describeThrowable(Throwable throwable) {
        if (throwable == null) {
            // Guards against a null cause being passed in from the probe above.
            return "<null throwable>";
        }

        StringBuilder result = new StringBuilder();
        Throwable current = throwable;
        int depth = 0;
        // Example: a RuntimeException("a") caused by an IOException with no message gives
        // "java.lang.RuntimeException: a <- java.io.IOException"; after four levels the remaining
        // causes are left out.
        while (current != null && depth < 4) {
            if (depth > 0) {
                result.append(" <- ");
            }

            result.append(current.getClass().getName());
            String message = current.getMessage();
            if (message != null && !message.isEmpty()) {
                result.append(": ").append(message);
            }

            current = current.getCause();
            depth++;
        }

        return result.toString();
    }
}
