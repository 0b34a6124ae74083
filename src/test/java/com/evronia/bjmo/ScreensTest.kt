/*
 * Drives the app's screens through their own buttons and checks two things: which stored language
 * picks which labels, and what each settings screen writes to the SPO2_CONFIG preferences.
 * setLanguage writes a language code and marks the first run as done before a screen opens. open
 * starts an activity, and follow idles the main looper and opens the activity that the clicked
 * screen started. Dialogs on the settings page all share SetFragment.THREHOLDTAG, so each check
 * reads that tag and tests the class found there. Each preference is read back right after the
 * spinner selection or button click that should have written it.
 */
package com.evronia.bjmo

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.evronia.bjmo.ui.activity.BleBindingActivity
import com.evronia.bjmo.ui.activity.HomeActivity
import com.evronia.bjmo.ui.activity.LangActivity
import com.evronia.bjmo.ui.activity.MailActivity
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.activity.UploadActivity
import com.evronia.bjmo.ui.fragment.MailFragment
import com.evronia.bjmo.ui.fragment.SetFragment
import com.evronia.bjmo.ui.fragment.ThresholdFragment
import com.evronia.bjmo.ui.fragment.UploadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScreensTest : AppTest() {

    @Test
    fun mainScreenShowsItsPagesAndOpensEveryScreen() {
        setLanguage("TW")
        val main = open(MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        // With TW stored, the pager's five titles are the pages_tw array in order.
        assertEquals(main.resources.getStringArray(R.array.pages_tw).toList(), (0..4).map { pager.adapter!!.getPageTitle(it).toString() })
        // The main screen keeps all five pages as fragments at once.
        assertEquals(5, main.supportFragmentManager.fragments.size)
        assertEquals(main.getString(R.string.bind_device), main.text(R.id.btn_bind))
        assertEquals(main.getString(R.string.mail_setting), main.text(R.id.btn_mail))
        // Each button pairs with the activity it must start.
        for ((id, screen) in listOf(R.id.btn_bind to BleBindingActivity::class.java, R.id.btn_lang to LangActivity::class.java,
                R.id.btn_mail to MailActivity::class.java, R.id.btn_upload to UploadActivity::class.java)) {
            // A fresh MainActivity per button means the started intent that follow checks comes
            // from this click alone.
            val from = open(MainActivity::class.java)
            from.findViewById<View>(id).performClick()
            follow(from, screen)
        }
    }

    @Test
    fun mainScreenLabelsFallBackToEnglish() {
        // JP has labels for some controls but not all, so the checks below mix JP and English
        // strings.
        setLanguage("JP")
        val main = open(MainActivity::class.java)
        assertEquals(main.getString(R.string.bind_device_jp), main.text(R.id.btn_bind))
        // The upload label has no JP form and shows the English one.
        assertEquals(main.getString(R.string.upload_mode_en), main.text(R.id.btn_upload))
        // The fifth page title also falls back to English.
        assertEquals(main.resources.getStringArray(R.array.pages_en)[4], main.findViewById<ViewPager>(R.id.vp_main).adapter!!.getPageTitle(4))
    }

    @Test
    fun settingsPageOpensItsThreeDialogs() {
        // This call is AppTest.open; inside the rest of the test, open(id) means the local helper
        // below.
        val main = open(MainActivity::class.java)
        val set = main.page<SetFragment>()
        // Clicks a settings row, lets the posted show run, and returns the view of whichever
        // dialog now sits under the shared tag.
        fun open(id: Int): View {
            // A quick double tap shows the dialog once.
            repeat(2) { set.view!!.findViewById<View>(id).performClick() }
            idleMain()
            return set.childFragmentManager.findFragmentByTag(SetFragment.THREHOLDTAG)!!.view!!
        }
        val language = open(R.id.tv_fragment_threshold)
        assertEquals(ThresholdFragment::class.java, set.childFragmentManager.findFragmentByTag(SetFragment.THREHOLDTAG)!!.javaClass)
        // Position 2 in the language spinner stores CN.
        language.findViewById<Spinner>(R.id.spinner2).setSelection(2)
        idleMain()
        assertEquals("CN", prefs().getString("CURRENT_LANGUAGE", null))
        // Saving the language starts MainActivity again, which follow checks.
        language.findViewById<View>(R.id.btn_threshold).performClick()
        follow(main, MainActivity::class.java)

        val mail = open(R.id.tv_mail_setting)
        assertEquals(MailFragment::class.java, set.childFragmentManager.findFragmentByTag(SetFragment.THREHOLDTAG)!!.javaClass)
        val boxes = listOf(R.id.email1, R.id.email2, R.id.email3, R.id.email4, R.id.email5)
        // Box i gets address mi, and it must land in preference EMAIL(i+1): email1 holds m0,
        // stored as EMAIL1.
        boxes.forEachIndexed { i, id -> mail.findViewById<EditText>(id).setText("m$i@example.org") }
        mail.findViewById<View>(R.id.btn_threshold).performClick()
        assertEquals((0..4).map { "m$it@example.org" }, (1..5).map { prefs().getString("EMAIL$it", null) })
        follow(main, MainActivity::class.java)

        val upload = open(R.id.tvUploadMode)
        assertEquals(UploadFragment::class.java, set.childFragmentManager.findFragmentByTag(SetFragment.THREHOLDTAG)!!.javaClass)
        // Position 1 stores "1" and position 0 stores "0", and the value is stored as a string.
        upload.findViewById<Spinner>(R.id.spinner2).setSelection(1)
        idleMain()
        assertEquals("1", prefs().getString("UPLOAD_MODE", null))
        upload.findViewById<Spinner>(R.id.spinner2).setSelection(0)
        idleMain()
        assertEquals("0", prefs().getString("UPLOAD_MODE", null))
    }

    @Test
    fun dialogFactoriesGiveTheSettingsDialogs() {
        val main = open(MainActivity::class.java)
        // Both factories are checked the same way: shown at once with showNow, then dismissed
        // without needing saved state.
        for (dialog in listOf(ThresholdFragment.getInstance("threshold"), UploadFragment.getInstance("upload"))) {
            dialog.showNow(main.supportFragmentManager, "dialog")
            assertTrue(dialog.view!!.findViewById<View>(R.id.spinner2) is Spinner)
            dialog.dismissAllowingStateLoss()
        }
    }

    @Test
    fun languageScreenStoresTheSevenLanguages() {
        // The codes are in spinner order: position 2 is CN, as in the settings dialog above.
        val codes = listOf("EN", "TW", "CN", "JP", "KO", "MS", "ES")
        val screen = open(LangActivity::class.java)
        val spinner = screen.findViewById<Spinner>(R.id.spinner2)
        assertEquals(7, spinner.adapter.count)
        // Going from the last entry down makes every setSelection a change of position, since a
        // Spinner reports no selection when the position stays the same.
        for (i in codes.indices.reversed()) {
            spinner.setSelection(i)
            idleMain()
            assertEquals(codes[i], prefs().getString("CURRENT_LANGUAGE", null))
        }
        // The save button and the main page button both lead back to MainActivity.
        screen.findViewById<View>(R.id.btn_threshold).performClick()
        follow(screen, MainActivity::class.java)
        val again = open(LangActivity::class.java)
        again.findViewById<View>(R.id.btn_main_page).performClick()
        follow(again, MainActivity::class.java)
    }

    @Test
    fun mailScreenPrefillsAndSavesFiveAddresses() {
        prefs().edit().putString("EMAIL2", "old@example.org").commit()
        val screen = open(MailActivity::class.java)
        // A stored address is shown in its box when the screen opens.
        assertEquals("old@example.org", screen.text(R.id.email2))
        screen.findViewById<EditText>(R.id.email5).setText("new@example.org")
        screen.findViewById<View>(R.id.btn_threshold).performClick()
        // Saving writes all five keys, so untouched boxes become empty strings rather than staying
        // absent.
        assertEquals(listOf("", "old@example.org", "", "", "new@example.org"), (1..5).map { prefs().getString("EMAIL$it", null) })
        follow(screen, MainActivity::class.java)
    }

    @Test
    fun uploadScreenStoresTheMode() {
        // The order manual, auto, manual makes each click change the stored mode.
        for ((id, mode) in listOf(R.id.btnManualUpload to "1", R.id.btnAutoUpload to "0", R.id.btnManualUpload to "1")) {
            val screen = open(UploadActivity::class.java)
            screen.findViewById<View>(id).performClick()
            assertEquals(mode, prefs().getString("UPLOAD_MODE", null))
            follow(screen, MainActivity::class.java)
        }
        val screen = open(UploadActivity::class.java)
        screen.findViewById<View>(R.id.btn_main_page).performClick()
        // The main page button leaves the last chosen mode in place.
        assertEquals("1", prefs().getString("UPLOAD_MODE", null))
        follow(screen, MainActivity::class.java)
    }

    @Test
    fun screensFallBackToEnglishForAnUnknownLanguage() {
        // DE has no labels of its own, so every screen below must show English.
        setLanguage("DE")
        val lang = open(LangActivity::class.java)
        assertEquals(lang.getString(R.string.save_setting_en), lang.text(R.id.btn_threshold))
        // An unknown stored code leaves the language spinner at its first entry.
        assertEquals(0, lang.findViewById<Spinner>(R.id.spinner2).selectedItemPosition)
        val mail = open(MailActivity::class.java)
        assertEquals(mail.getString(R.string.mail1_en), mail.findViewById<EditText>(R.id.email1).hint)
        val upload = open(UploadActivity::class.java)
        assertEquals(upload.getString(R.string.autoupload_en), upload.text(R.id.btnAutoUpload))
        val bind = open(BleBindingActivity::class.java)
        assertEquals(bind.getString(R.string.back_en), bind.text(R.id.tv_back))
        // The report screen takes its language from the intent's lang extra, here "en".
        val home = open(HomeActivity::class.java, homeIntent("1", "en"))
        assertEquals(home.getString(R.string.share_en), home.text(R.id.btn_share_page))
        setLanguage("DE") // the language spinner stored its first entry
        val main = open(MainActivity::class.java)
        // The main screen and its settings page also fall back to English for the unknown code.
        assertEquals(main.getString(R.string.spo_en), main.text(R.id.tvfirst))
        assertEquals(main.getString(R.string.threshold_setting_en), main.page<SetFragment>().view!!.findViewById<android.widget.TextView>(R.id.tv_fragment_threshold).text.toString())
    }
}
