/*
 * Tests what creating the PrivacyGate provider does to the stored consent flag, both on a first
 * start and after consent was given before. Robolectric gives each test a fresh application, so
 * the preferences start empty in each test.
 */
package com.syvora.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    /**
     * The file and key names must be the ones PrivacyGate uses, or these asserts read another
     * store.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wudao_privacy", Context.MODE_PRIVATE);

    @Test
    public void firstStartWritesNotConsented() {
        GodotHostActivity.startPrivacyGate();

        assertTrue(prefs.contains("privacy_consented"));
        // The default of true means a false result can only come from a stored value.
        assertFalse(prefs.getBoolean("privacy_consented", true));
        assertFalse(PrivacyGate.isPrivacyConsented());
    }

    @Test
    public void startAfterConsentClearsIt() {
        // commit() writes synchronously, so the value is stored before the provider is created.
        prefs.edit().putBoolean("privacy_consented", true).commit();

        GodotHostActivity.startPrivacyGate();

        assertFalse(prefs.getBoolean("privacy_consented", true));
        assertFalse(PrivacyGate.isPrivacyConsented());
    }
}
