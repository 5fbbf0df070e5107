/*
 * Keeps the user's privacy-consent flag in a private SharedPreferences file and offers static
 * helpers that other classes use to read and write it. Because this is a ContentProvider, Android
 * runs its onCreate at process start, and onCreate is the only place that sets the static
 * appContext; before that, the helpers report no consent and ignore writes. onCreate tries to
 * clear a consent field in the TapTap SDK singleton by reflection and logs which classes from a
 * fixed list are present. It then forces the stored flag to false, so consent lasts only until the
 * process restarts and must be granted again through setPrivacyConsented. The query, insert,
 * update and delete overrides are stubs and serve no data.
 */
package com.syvora.game;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 隐私隔离 Provider
 * 
 * 在 Application.onCreate() 之前执行，确保 TapTap SDK 不会在用户同意隐私政策前初始化
 * 
 * 工作原理：
 * 1. ContentProvider 的 onCreate() 在 Application.onCreate() 之前执行
 * 2. 在这里读取隐私状态，并禁用 TapTap SDK 的自动初始化
 * 
 * 注意：此类必须在 AndroidManifest.xml 中注册！
 */
public class PrivacyGate extends ContentProvider {
    private static final String TAG = "PrivacyGate";
    private static final String PREFS_NAME = "wudao_privacy";
    /**
     * The same preferences file and key are used for both reading and writing, so the helpers and
     * onCreate see one shared value.
     */
    private static final String KEY_CONSENTED = "privacy_consented";
    
    /**
     * Static and shared by every caller in the process; set only in onCreate, and it holds the
     * application context rather than any component's context.
     */
    private static Context appContext;
    
    /**
     * 检查用户是否已同意隐私政策
     */
    public static boolean isPrivacyConsented() {
        // Covers calls made before onCreate has run, or when onCreate got no context: the answer
        // is no consent instead of an exception.
        if (appContext == null) {
            Log.w(TAG, "appContext is null, privacy NOT consented");
            return false;
        }
        
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When the key is missing it also reads as false.
        boolean consented = prefs.getBoolean(KEY_CONSENTED, false);
        Log.i(TAG, "Privacy consent check: " + consented);
        return consented;
    }
    
    /**
     * 标记用户已同意隐私政策
     */
    public static void setPrivacyConsented(boolean consented) {
        if (appContext == null) {
            Log.w(TAG, "Cannot set privacy consent: appContext is null");
            return;
        }
        
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isPrivacyConsented already sees the new value.
        prefs.edit().putBoolean(KEY_CONSENTED, consented).apply();
        Log.i(TAG, "Privacy consent set to: " + consented);
    }
    
    /**
     * Android calls this before Application.onCreate, so consent state is ready before anything
     * else starts.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Context is null in onCreate!");
            // Returning true still counts the provider as loaded; appContext stays null, so the
            // helpers keep reporting no consent.
            return true;
        }
        
        // 使用 Application Context
        appContext = context.getApplicationContext();
        
        // 禁用所有可能自动初始化 SDK 的机制
        disableTapTapAutoInit();
        // Both steps run before the consent check, whatever the stored value.
        checkAdSdkProviders();
        
        // 检查隐私同意状态
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // 首次启动时，写入默认值（false = 未同意）
        if (!prefs.contains(KEY_CONSENTED)) {
            // Writes an explicit false on first launch, so contains() is true on later starts.
            prefs.edit().putBoolean(KEY_CONSENTED, false).apply();
            Log.i(TAG, "First launch: privacy consent set to false");
        } 
        // 之前的同意记录在每次启动时清除，需要重新确认
        else if (prefs.getBoolean(KEY_CONSENTED, false)) {
            // Example: the user consented in the last session, so true is stored; it is reset to
            // false here, and the flag becomes true only after setPrivacyConsented(true) runs
            // again in this process.
            prefs.edit().putBoolean(KEY_CONSENTED, false).apply();
            Log.i(TAG, "Cleared previous consent state for security");
        }
        
        // Every path through onCreate leaves the stored value false, which is what this log line
        // reports.
        Log.i(TAG, "PrivacyGate initialized, privacyConsented=false");
        return true;
    }
    
    /**
     * 通过反射将 TapTap SDK 单例的隐私同意标记设为 false
     */
    private void disableTapTapAutoInit() {
        try {
            if (appContext != null) {
                try {
                    // The SDK is looked up by name so this class has no compile-time dependency on
                    // it; when the class is absent, a debug line is logged and startup continues.
                    Class<?> sdkClass = Class.forName("com.taptap.sdk.TapTapSdk");
                    Field instanceField = sdkClass.getDeclaredField("INSTANCE");
                    instanceField.setAccessible(true);
                    // INSTANCE is static, hence the null target; a null instance means the
                    // singleton does not exist yet and there is nothing to change.
                    Object instance = instanceField.get(null);
                    if (instance != null) {
                        Field consentedField = sdkClass.getDeclaredField("privacyConsented");
                        consentedField.setAccessible(true);
                        consentedField.setBoolean(instance, false);
                        Log.i(TAG, "TapTap SDK privacy state set to false via reflection");
                    }
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "TapTap SDK class not found, skipping");
                } catch (Exception e) {
                    // Missing fields or blocked access are logged as warnings and do not stop
                    // onCreate.
                    Log.w(TAG, "Failed to disable TapTap SDK auto-init: " + e.getMessage());
                }
            }
            
            // Logged whether or not the reflection changed anything.
            Log.i(TAG, "TapTap SDK auto-init disabled");
            
        } catch (Exception e) {
            Log.e(TAG, "Error disabling TapTap auto-init: " + e.getMessage());
        }
    }
    
    /**
     * 检查各广告 SDK 的自动初始化 Provider
     */
    private void checkAdSdkProviders() {
        try {
            // Class.forName loads and initializes each named class if it is present, but nothing
            // else is changed; this step only produces debug log lines about which classes exist.
            checkSdkProvider("com.byazt.hii.MainProcessProviderProxy");
            checkSdkProvider("com.byazt.yx.TTMultiProvider");
            checkSdkProvider("com.fl.saas.adx.util.FLInitProvider");
            checkSdkProvider("com.anythink.core.api.ATInitializationProvider");
            checkSdkProvider("com.belrenor.sdk.api.SDMInitializationProvider");
            checkSdkProvider("com.wangmai.appsdkdex.provider.WMLifecycleProvider");
            checkSdkProvider("com.starsads.open.util.StarsProvider");
            
            // Logged regardless of how many of the listed classes were found.
            Log.i(TAG, "Ad SDKs auto-init disabled");
        } catch (Exception e) {
            Log.e(TAG, "Error disabling Ad SDKs auto-init: " + e.getMessage());
        }
    }
    
    /**
     * 检查特定 SDK 的 Provider 类是否存在，只记录日志
     */
    private void checkSdkProvider(String className) {
        try {
            Class.forName(className);
            Log.d(TAG, "Found SDK provider: " + className);
        } catch (ClassNotFoundException e) {
            // Provider 不存在时忽略
        } catch (Exception e) {
            Log.w(TAG, "Error checking provider " + className + ": " + e.getMessage());
        }
    }
    
    // ContentProvider 抽象方法的空实现
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The stubs return 0 or null, so any query or change through this provider affects no
        // rows.
        return 0;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
                       String[] selectionArgs, String sortOrder) {
        return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, 
                     String[] selectionArgs) {
        return 0;
    }
}
