/*
 * Lets the user choose between two upload modes, then returns to MainActivity. The choice is saved
 * as "0" or "1" under UPLOAD_MODE in the private SPO2_CONFIG preferences. onCreate loads those
 * preferences and a single editor, styles the three buttons for the language stored under
 * CURRENT_LANGUAGE, and wires the clicks. Each button starts MainActivity and finishes this
 * screen; only the two mode buttons write a setting, while the main-page button just flashes and
 * leaves. initFontScale is not part of this flow and only pins the text scale of the resources.
 */
package com.evronia.bjmo.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.Button
import com.evronia.bjmo.R

class UploadActivity : AppCompatActivity() {

    /**
     * Preference file and key names; any code reading the upload mode or language must use exactly
     * these strings to see the same values.
     */
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
    private var UPLOAD_MODE = "UPLOAD_MODE"
    private lateinit var settings: SharedPreferences
    /**
     * Created once in onCreate and reused by both mode buttons, so every click writes through this
     * one editor.
     */
    private lateinit var settingsEditor: SharedPreferences.Editor

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)//获得sp
        settingsEditor = settings.edit()//获得sp编辑者
        // Must come after setContentView, because it looks up the buttons, and after settings is
        // assigned, because it reads the stored language.
        openOrCreateConfigFile()
        findViewById<Button>(R.id.btnAutoUpload).setOnClickListener {
            // Auto mode is stored as the string "0", so readers must fetch it with getString
            // rather than getInt.
            settingsEditor.putString(UPLOAD_MODE, "0")
            // commit writes synchronously, so the value is saved before MainActivity starts and
            // can read it.
            settingsEditor.commit()
            val intent = Intent(this@UploadActivity, MainActivity::class.java)
            startActivity(intent)
            // Finishing keeps this screen off the back stack, so Back from MainActivity does not
            // return here.
            finish()

        }
        findViewById<Button>(R.id.btnManualUpload).setOnClickListener {
            // Manual mode is stored as the string "1"; apart from that value this handler matches
            // the auto button.
            settingsEditor.putString(UPLOAD_MODE, "1")
            settingsEditor.commit()
            val intent = Intent(this@UploadActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<Button>(R.id.btn_main_page).setOnClickListener {
            findViewById<Button>(R.id.btn_main_page).setBackgroundColor(Color.YELLOW)
            // The highlight is drawn and shows for 200 ms before the screen closes.
            findViewById<Button>(R.id.btn_main_page).postDelayed({
                val intent = Intent(this@UploadActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, 200)
        }
    }

    /**
     * Forces fontScale to 1.0 and rebuilds scaledDensity from density, so sp sizes stop following
     * the system font size; for example, density 2.0 with a system scale of 1.3 gives
     * scaledDensity 2.0 instead of 2.6.
     */
    fun initFontScale() {
        val config = resources.configuration
        config.fontScale = 1.0f

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = config.fontScale * metrics.density
        // Pushes the altered configuration and metrics back into this activity's Resources.
        resources.updateConfiguration(config, metrics)
    }

    private fun openOrCreateConfigFile() {
        // Applies the button font and the labels and sizes for the stored language
        findViewById<Button>(R.id.btnAutoUpload).typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        findViewById<Button>(R.id.btnManualUpload).typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        findViewById<Button>(R.id.btn_main_page).typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        // A missing key reads as "EN", so without a saved language the screen shows English; all
        // sizes below are in dip, so the system font scale does not change them.
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_en)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_en)
            // Per language, the two mode buttons and the main-page button get: EN 20 and 18, TW
            // and CN 30 and 20, JP 20 and 12, KO, MS and ES 22 and 12.
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_en)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_tw)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_tw)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_tw)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_cn)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_cn)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_cn)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_jp)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_jp)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_jp)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
            // The KO code loads the string resources whose names end in _kr.
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_kr)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_kr)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_kr)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_ms)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_ms)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_ms)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_es)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_es)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_es)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else {
            findViewById<Button>(R.id.btnAutoUpload).setText(R.string.autoupload_en)
            findViewById<Button>(R.id.btnManualUpload).setText(R.string.manualupload_en)
            findViewById<Button>(R.id.btnAutoUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btnManualUpload).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            findViewById<Button>(R.id.btn_main_page).setText(R.string.mainpage_en)
            findViewById<Button>(R.id.btn_main_page).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }

    }
}
