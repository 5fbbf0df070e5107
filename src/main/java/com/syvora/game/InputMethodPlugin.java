/*
 * Exposes Android soft-keyboard control to Godot scripts: show, hide, toggle, a visibility check,
 * a focus nudge, the input-method picker and an input restart. The constructor captures the Godot
 * activity and its InputMethodManager once, and every method works from those two fields. Each
 * method that touches views or the keyboard posts its work with runOnUiThread, so the call returns
 * before anything changes and failures show up only in the log. isSoftInputVisible is the only
 * method that reads state directly on the caller's thread and returns a result. showSoftInput and
 * forceFocus both search the decor view with findFocus when they need a focused view.
 */
package com.syvora.game;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public class InputMethodPlugin extends GodotPlugin {
    private static final String TAG = "InputMethodPlugin";
    /**
     * Read once in the constructor and never refreshed; when it is null, imm is also left null and
     * the guarded methods below return early with a warning.
     */
    private Activity activity;
    private InputMethodManager imm;

    public InputMethodPlugin(Godot godot) {
        super(godot);
        activity = godot.getActivity();
        if (activity != null) {
            // Only obtained when an activity exists, so a null activity leaves imm null.
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        Log.i(TAG, "InputMethodPlugin initialized");
    }

    @Override
    public String getPluginName() {
        // Godot exposes the plugin to scripts under this name.
        return "InputMethodPlugin";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // No signals are declared; callers learn about results only through return values and the
        // log.
        return Collections.emptySet();
    }

    @UsedByGodot
    public void showSoftInput() {
        if (activity == null || imm == null) {
            Log.w(TAG, "Activity or InputMethodManager is null");
            return;
        }

        // The lambda runs later on the UI thread; exceptions inside it are caught and logged
        // there, so they never reach the Godot caller.
        activity.runOnUiThread(() -> {
            try {
                // 尝试获取当前焦点视图
                View currentFocus = activity.getCurrentFocus();
                
                if (currentFocus != null) {
                    // 有焦点视图，显示键盘
                    Log.i(TAG, "Showing soft input for current focus view");
                    // SHOW_FORCED is passed so the keyboard is requested for the focused view even
                    // though no tap on it triggered the request.
                    imm.showSoftInput(currentFocus, InputMethodManager.SHOW_FORCED);
                } else {
                    // 没有焦点视图，尝试从根视图查找获得焦点的视图
                    Log.w(TAG, "No current focus view, trying to focus first focusable view");
                    // Fallback: searches the whole decor hierarchy for a focused descendant; when
                    // this also finds nothing, no keyboard is requested and only a warning is
                    // logged.
                    View rootView = activity.getWindow().getDecorView().getRootView();
                    View focusedView = rootView.findFocus();
                    
                    if (focusedView != null) {
                        imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
                    } else {
                        Log.w(TAG, "Still no focusable view found");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error showing soft input: " + e.getMessage(), e);
            }
        });
    }

    @UsedByGodot
    public void hideSoftInput() {
        if (activity == null || imm == null) {
            Log.w(TAG, "Activity or InputMethodManager is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    // Hiding needs the focused view's window token; when nothing has focus the
                    // call is skipped without any log line.
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error hiding soft input: " + e.getMessage(), e);
            }
        });
    }

    @UsedByGodot
    public void toggleSoftInput() {
        if (imm == null) {
            Log.w(TAG, "InputMethodManager is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // 切换键盘显示状态
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception e) {
                Log.e(TAG, "Error toggling soft input: " + e.getMessage(), e);
            }
        });
    }

    @UsedByGodot
    public boolean isSoftInputVisible() {
        if (imm == null) {
            return false;
        }
        
        try {
            // A focused editor accepts text whether or not its keyboard is up, so from Android 6
            // the keyboard is read from the window's insets: the IME's own type from Android 11,
            // before that the bottom inset that the IME adds above the stable (navigation bar)
            // one. Android 5 has no root insets, and keeps the editor check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return imm.isAcceptingText();
            }
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets returns null while the decor view is not attached to a window;
            // that case is reported as hidden.
            if (insets == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return insets.isVisible(WindowInsets.Type.ime());
            }
            // Example: with a 48 px navigation bar, the stable bottom inset is 48; with the
            // keyboard open, the system bottom inset becomes 800, so 800 > 48 gives true, and with
            // it closed both are 48, giving false.
            return insets.getSystemWindowInsetBottom() > insets.getStableInsetBottom();
        } catch (Exception e) {
            // Errors also return false, so false means either hidden or unknown.
            Log.e(TAG, "Error checking soft input visibility: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 尝试让根视图中获得焦点的视图重新请求焦点
     */
    @UsedByGodot
    public void forceFocus() {
        if (activity == null) {
            Log.w(TAG, "Activity is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                View rootView = activity.getWindow().getDecorView().getRootView();
                // Only an already-focused view is found here; when none exists nothing is
                // requested and nothing is logged.
                View focusedView = rootView.findFocus();
                
                if (focusedView != null) {
                    focusedView.requestFocus();
                    // requestFocusFromTouch is called as well as requestFocus so the request also
                    // applies while the window is in touch mode.
                    focusedView.requestFocusFromTouch();
                    Log.i(TAG, "Forced focus on view: " + focusedView.getClass().getName());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error forcing focus: " + e.getMessage(), e);
            }
        });
    }

    /**
     * 显示输入法选择器
     */
    @UsedByGodot
    public void showInputMethodPicker() {
        if (imm == null) {
            Log.w(TAG, "InputMethodManager is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // Opens the system dialog for choosing an input method.
                imm.showInputMethodPicker();
                Log.i(TAG, "Showing input method picker");
            } catch (Exception e) {
                Log.e(TAG, "Error showing input method picker: " + e.getMessage(), e);
            }
        });
    }

    /**
     * 重启当前焦点视图的输入法
     */
    @UsedByGodot
    public void restartInputMethod() {
        if (activity == null) {
            Log.w(TAG, "Activity is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    // Makes the input method rebind to the focused view's current editor state;
                    // skipped silently when nothing has focus.
                    imm.restartInput(currentFocus);
                    Log.i(TAG, "Restarted input method");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error restarting input method: " + e.getMessage(), e);
            }
        });
    }
}
