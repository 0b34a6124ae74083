/*
 * Launches the manifest's launcher activity under a chosen default Locale and checks three things:
 * the language code it stores on a first run, the labels it shows, and where its fade and close
 * button lead. launchIn changes the JVM default locale before launching. restoreLocale puts it
 * back after each test, so later tests see the original locale.
 */
package com.evronia.bjmo

import android.content.Intent
import android.os.Looper
import android.view.View
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

class SplashActivityTest : AppTest() {
    /**
     * Captured when the test instance is built, which is before any test body changes the default
     * locale.
     */
    private val saved = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(saved)

    private fun launchIn(locale: Locale): SplashActivity {
        Locale.setDefault(locale)
        return launchApp() as SplashActivity
    }

    @Test
    fun launcherShowsTheLanguageOfTheLocale() {
        val splash = launchIn(Locale.JAPAN)
        // A Japanese locale stores JP and picks the JP strings for every label.
        assertEquals("JP", prefs().getString("CURRENT_LANGUAGE", null))
        assertEquals(splash.getString(R.string.connecting_jp), splash.text(R.id.tv_connecting))
        assertEquals(splash.getString(R.string.openSpo2_jp), splash.text(R.id.tv_alert))
        assertEquals(splash.getString(R.string.close_jp), splash.text(R.id.btn_close))
    }

    @Test
    fun unknownLocaleFallsBackToEnglish() {
        val splash = launchIn(Locale.GERMANY)
        // A locale with no rule stores EN.
        assertEquals("EN", prefs().getString("CURRENT_LANGUAGE", null))
        assertEquals(splash.getString(R.string.connecting_en), splash.text(R.id.tv_connecting))
        assertEquals(splash.getString(R.string.close_en), splash.text(R.id.btn_close))
    }

    @Test
    fun localeRulesAndTheStoredLanguage() {
        // Both Hong Kong and Macau map to TW, the same as Taiwan.
        val cases = listOf(Locale.TAIWAN to "TW", Locale("zh", "HK") to "TW", Locale("zh", "MO") to "TW",
            Locale.CHINA to "CN", Locale.KOREA to "KO", Locale("ms", "MY") to "MS", Locale("es", "ES") to "ES")
        for ((locale, code) in cases) {
            // Clearing the preferences makes each launch a first run, so the locale decides again.
            prefs().edit().clear().commit()
            launchIn(locale)
            // The locale's name is the failure message, so a failing case shows which locale
            // broke.
            assertEquals(locale.toString(), code, prefs().getString("CURRENT_LANGUAGE", null))
        }
        // Once stored, a later locale leaves the language as it is.
        launchIn(Locale.JAPAN)
        assertEquals("ES", prefs().getString("CURRENT_LANGUAGE", null))
    }

    @Test
    fun fadeEndsInMainActivity() {
        val splash = launchIn(Locale.US)
        // Six seconds outlasts the fade, after which the splash must have started MainActivity and
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun closeButtonLeaves() {
        val splash = launchIn(Locale.US)
        // The close button calls System.exit with status 0, which trapExit catches instead of
        // ending the JVM.
        val exit = trapExit { splash.findViewById<View>(R.id.btn_close).performClick() }
        assertEquals(0, exit)
        // Before exiting, the splash starts an intent whose only category is HOME.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(splash).nextStartedActivity.categories.single())
    }
}
