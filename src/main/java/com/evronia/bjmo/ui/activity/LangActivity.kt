/*
 * Lets the user pick a display language from a spinner and keeps the choice as a short code (EN,
 * TW, CN, JP, KO, MS or ES) under one key in a private SharedPreferences file. onCreate inflates
 * the layout and then calls openOrCreateConfigFile. That method reads the stored code, selects the
 * matching spinner row, sets both button labels and sizes, and only then installs the listener
 * that writes later picks back. Spinner positions 0 to 6 are tied to those codes in both the
 * reading branches and the listener, so they must follow the order of the lang_list array.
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
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.evronia.bjmo.R

import kotlinx.android.synthetic.main.activity_lang.*

class LangActivity : AppCompatActivity() {


    //設定資料
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    // This is the preference key, not the language itself; the value stored under it is one of the
    // short codes.
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"

    // Assigned in openOrCreateConfigFile, which must run before the spinner listener can use it.
    private lateinit var settings: SharedPreferences

    // One editor serves the whole screen; every commit in the listener goes through it.
    private lateinit var settingsEditor: SharedPreferences.Editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lang)

        // Must come after setContentView, because it touches btn_threshold, btn_main_page and
        // spinner2 from the inflated layout.
        openOrCreateConfigFile()


        // Saves nothing itself, because each spinner pick is already committed; it opens
        // MainActivity and finishes this screen so back does not return here.
        btn_threshold.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        btn_main_page.setOnClickListener {

            // Gives visible feedback of the tap before the delayed navigation below.
            btn_main_page.setBackgroundColor(Color.YELLOW)
            // The highlight is drawn and shows for 200 ms before the screen closes.
            btn_main_page.postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, 200)
        }
    }
    // Pins fontScale to 1.0 so text ignores the system font size setting; scaledDensity becomes
    // density times 1.0, e.g. a density of 2.0 gives a scaledDensity of 2.0.
    fun initFontScale() {
        val configuration = resources.configuration
        configuration.fontScale = 1.0f
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        resources.updateConfiguration(configuration, metrics)
    }

    private fun openOrCreateConfigFile() {
        btn_threshold.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        btn_main_page.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)


        //讀取設定檔
        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        // Edits are only persisted by the commit calls that follow each putString.
        settingsEditor = settings.edit()

        //語言設定
        val language = resources.getStringArray(R.array.lang_list)
        val languageAdapter = ArrayAdapter(this, R.layout.custom_spinner_item, language)
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner2.adapter = languageAdapter
        // A missing key reads as "EN" and lands here, and EN is written back so the key exists
        // afterwards; the other branches do not write anything.
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            settingsEditor.putString(CURRENT_LANGUAGE, "EN")
            settingsEditor.commit() //提醒完成存入
            spinner2.setSelection(0)
            btn_threshold.setText(R.string.save_setting_en)
            btn_main_page.setText(R.string.mainpage_en)
            // Sizes differ by language: 18 dip for English, 20 for TW and CN, and 12 for JP, KO,
            // MS and ES.
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
            spinner2.setSelection(1)
            btn_threshold.setText(R.string.save_setting)
            btn_main_page.setText(R.string.mainpage_tw)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            spinner2.setSelection(2)
            btn_threshold.setText(R.string.save_setting_cn)
            btn_main_page.setText(R.string.mainpage_cn)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
            spinner2.setSelection(3)
            btn_threshold.setText(R.string.save_setting_jp)
            btn_main_page.setText(R.string.mainpage_jp)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
            spinner2.setSelection(4)
            btn_threshold.setText(R.string.save_setting_kr)
            btn_main_page.setText(R.string.mainpage_kr)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
            spinner2.setSelection(5)
            btn_threshold.setText(R.string.save_setting_ms)
            btn_main_page.setText(R.string.mainpage_ms)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
            spinner2.setSelection(6)
            btn_threshold.setText(R.string.save_setting_es)
            btn_main_page.setText(R.string.mainpage_es)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        else {
            // Reached for any stored code not listed above; it shows English but leaves the stored
            // value unchanged.
            spinner2.setSelection(0)
            btn_threshold.setText(R.string.save_setting_en)
            btn_main_page.setText(R.string.mainpage_en)
            btn_main_page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }
        // Installed only after setSelection, so the stored choice is shown before any pick is
        // written back.
        spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each pick commits its code at once but relabels only btn_threshold;
                // btn_main_page keeps its text and size until the screen is built again.
                if (position == 0) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "EN")
                    settingsEditor.commit()
                   // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_en)

                } else if (position == 1) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "TW")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting)

                } else if (position == 2) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "CN")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_cn)
                } else if (position == 3) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "JP")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_jp)
                } else if (position == 4) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "KO")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_kr)
                }
                else if (position == 5) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "MS")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_ms)
                }
                else if (position == 6) {
                    settingsEditor.putString(CURRENT_LANGUAGE, "ES")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_es)
                }
                else {
                    // A position past 6 stores EN, for example if lang_list holds more entries
                    // than these branches.
                    settingsEditor.putString(CURRENT_LANGUAGE, "EN")
                    settingsEditor.commit()
                    // todo: 語系切換
                    btn_threshold.setText(R.string.save_setting_en)
                }
            }

            // Clearing the selection changes neither the stored code nor the labels.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
