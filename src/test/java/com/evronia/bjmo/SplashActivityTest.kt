package com.evronia.bjmo

import com.evronia.bjmo.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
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
        assertEquals("JP", prefs().getString("CURRENT_LANGUAGE", null))
        assertEquals(splash.getString(R.string.connecting_jp), splash.text(R.id.tv_connecting))
        assertEquals(splash.getString(R.string.openSpo2_jp), splash.text(R.id.tv_alert))
        assertEquals(splash.getString(R.string.close_jp), splash.text(R.id.btn_close))
    }

    @Test
    fun unknownLocaleFallsBackToEnglish() {
        val splash = launchIn(Locale.GERMANY)
        assertEquals("EN", prefs().getString("CURRENT_LANGUAGE", null))
        assertEquals(splash.getString(R.string.connecting_en), splash.text(R.id.tv_connecting))
        assertEquals(splash.getString(R.string.close_en), splash.text(R.id.btn_close))
    }
}
