/*
 * Shows five email fields and a save button, with hints and button text chosen by a language code
 * stored in a private preferences file. The same file supplies any stored addresses, which are
 * pre-filled into the fields. On save, the listener writes all five field values back to that
 * file, opens MainActivity and closes this screen. openOrCreateConfigFile sets up settings and
 * settingsEditor, which the save listener later uses.
 */
package com.evronia.bjmo.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.EditText

import com.evronia.bjmo.R
import kotlinx.android.synthetic.main.activity_mail.*

class MailActivity : AppCompatActivity(){
    // Name of the private preferences file that holds both the language code and the five
    // addresses.
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private val EMAIL1 = "EMAIL1"
    private val EMAIL2 = "EMAIL2"
    private val EMAIL3 = "EMAIL3"
    private val EMAIL4 = "EMAIL4"
    private val EMAIL5 = "EMAIL5"
    // Key for the language code; this screen only reads it and never writes it.
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
    private lateinit var settings: SharedPreferences
    // Created once in openOrCreateConfigFile and reused for every save, so the listener must not
    // run before onCreate finishes.
    private lateinit var settingsEditor: SharedPreferences.Editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail)
        // Must come after setContentView because it touches the layout's views, and it must run
        // before any click because the listener needs settingsEditor.
        openOrCreateConfigFile()


        btn_threshold.setOnClickListener {
            // save the five mail addresses, then go back to the main screen
            settingsEditor.putString(EMAIL1, email1.text.toString())
            // apply queues the pending edits for an asynchronous write; the final commit writes
            // the last entry synchronously before the screen leaves.
            settingsEditor.apply()
            settingsEditor.putString(EMAIL2, email2.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL3, email3.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL4, email4.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL5, email5.text.toString())
            settingsEditor.commit()
            // Starts MainActivity as a new activity; finish then removes this screen, so Back does
            // not return to the form.
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    // Forces the font scale to 1 and sets scaledDensity equal to density, so sp-sized text ignores
    // the system font-size setting; with density 3.0, scaledDensity becomes 3.0.
    fun initFontScale() {
        val config = resources.configuration
        config.fontScale = 1f
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = config.fontScale * metrics.density
        resources.updateConfiguration(config, metrics)
    }

    private fun openOrCreateConfigFile() {

        // Applies the bold style to the named font family on every field and on the button.
        email1.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        email2.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        email3.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        email4.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        email5.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        btn_threshold.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)

        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit()
        // A missing key reads as "EN"; "TW" and "CN" pick their own strings, and any other code
        // falls to the last branch, which uses English again.
        if(settings.getString(CURRENT_LANGUAGE,"EN")=="EN"){
            btn_threshold.setText(R.string.save_setting_en)
            email1.hint = resources.getText(R.string.mail1_en)
            email2.hint = resources.getText(R.string.mail2_en)
            email3.hint = resources.getText(R.string.mail3_en)
            email4.hint = resources.getText(R.string.mail4_en)
            email5.hint = resources.getText(R.string.mail5_en)
        }else if (settings.getString(CURRENT_LANGUAGE,"EN")=="TW"){
            btn_threshold.setText(R.string.save_setting)
            email1.hint = resources.getText(R.string.mail1_tw)
            email2.hint = resources.getText(R.string.mail2_tw)
            email3.hint = resources.getText(R.string.mail3_tw)
            email4.hint = resources.getText(R.string.mail4_tw)
            email5.hint = resources.getText(R.string.mail5_tw)
        }
        else if (settings.getString(CURRENT_LANGUAGE,"EN")=="CN"){
            btn_threshold.setText(R.string.save_setting_cn)
            email1.hint = resources.getText(R.string.mail1_cn)
            email2.hint = resources.getText(R.string.mail2_cn)
            email3.hint = resources.getText(R.string.mail3_cn)
            email4.hint = resources.getText(R.string.mail4_cn)
            email5.hint = resources.getText(R.string.mail5_cn)
        }else {
            btn_threshold.setText(R.string.save_setting_en)
            email1.hint = resources.getText(R.string.mail1_en)
            email2.hint = resources.getText(R.string.mail2_en)
            email3.hint = resources.getText(R.string.mail3_en)
            email4.hint = resources.getText(R.string.mail4_en)
            email5.hint = resources.getText(R.string.mail5_en)
        }
        // fill in the stored mail addresses
        if (settings.getString(EMAIL1,"") != "") {
            email1.setText(settings.getString(EMAIL1,""))
        }
        if (settings.getString(EMAIL2,"") != "") {
            email2.setText(settings.getString(EMAIL2,""))
        }
        if (settings.getString(EMAIL3,"") != "") {
            email3.setText(settings.getString(EMAIL3,""))
        }
        if (settings.getString(EMAIL4,"") != "") {
            email4.setText(settings.getString(EMAIL4,""))
        }
        if (settings.getString(EMAIL5,"") != "") {
            email5.setText(settings.getString(EMAIL5,""))
        }

    }
}
