/*
 * Dialog for editing five email addresses kept in the "SPO2_CONFIG" shared preferences.
 * onViewCreated first calls openOrCreateConfigFile, which sets fonts, obtains settings and
 * settingsEditor, picks labels by the stored CURRENT_LANGUAGE value and fills in addresses already
 * saved. The save button then writes all five fields through that same editor, closes the dialog,
 * starts a fresh MainActivity and finishes the host activity. Because settings and settingsEditor
 * are lateinit, the save handler works only after openOrCreateConfigFile has run.
 */
package com.evronia.bjmo.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evronia.bjmo.R
import com.evronia.bjmo.ui.activity.MainActivity

import kotlinx.android.synthetic.main.fragment_mail.*

class MailFragment: DialogFragment(), View.OnClickListener{

    // Assigned in openOrCreateConfigFile; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var settings : SharedPreferences
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private val EMAIL1 = "EMAIL1"
    private val EMAIL2 = "EMAIL2"
    private val EMAIL3 = "EMAIL3"
    private val EMAIL4 = "EMAIL4"
    private val EMAIL5 = "EMAIL5"

    // This is the preference key, not a language; the value read under it defaults to "EN".
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
    private lateinit var settingsEditor : SharedPreferences.Editor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return inflater.inflate(R.layout.fragment_mail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog window is created.
        setStyle(STYLE_NORMAL,R.style.style_dialog)
    }

    private fun openOrCreateConfigFile(){
        // Set font style
        email1.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        email2.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        email3.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        email4.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        email5.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        btn_threshold.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));

        // activity!! throws if the fragment is detached; here it runs from onViewCreated, while
        // the fragment is attached.
        settings = activity!!.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit()

        // Localize the button text and hints; unknown languages fall back to English
        if( settings.getString(CURRENT_LANGUAGE,"EN") == "EN"){
            btn_threshold.setText(R.string.save_setting_en)
            email1.setHint(R.string.mail1_en)
            email2.setHint(R.string.mail2_en)
            email3.setHint(R.string.mail3_en)
            email4.setHint(R.string.mail4_en)
            email5.setHint(R.string.mail5_en)
        }else if( settings.getString(CURRENT_LANGUAGE,"EN") == "TW"){
            btn_threshold.setText(R.string.save_setting)
            email1.setHint(R.string.mail1_tw)
            email2.setHint(R.string.mail2_tw)
            email3.setHint(R.string.mail3_tw)
            email4.setHint(R.string.mail4_tw)
            email5.setHint(R.string.mail5_tw)
        }else if( settings.getString(CURRENT_LANGUAGE,"EN") == "CN"){
            btn_threshold.setText(R.string.save_setting_cn)
            email1.setHint(R.string.mail1_cn)
            email2.setHint(R.string.mail2_cn)
            email3.setHint(R.string.mail3_cn)
            email4.setHint(R.string.mail4_cn)
            email5.setHint(R.string.mail5_cn)
        }else{
            btn_threshold.setText(R.string.save_setting_en)
            email1.setHint(R.string.mail1_en)
            email2.setHint(R.string.mail2_en)
            email3.setHint(R.string.mail3_en)
            email4.setHint(R.string.mail4_en)
            email5.setHint(R.string.mail5_en)
        }

        // A field is filled only when its key holds a non-empty value, so an unset EMAIL1 reads as
        // "" and leaves the field blank with its hint showing.
        if(settings.getString(EMAIL1, "") != "")
            email1.setText(settings.getString(EMAIL1, ""))

        if(settings.getString(EMAIL2, "") != "")
            email2.setText(settings.getString(EMAIL2, ""))

        if(settings.getString(EMAIL3, "") != "")
            email3.setText(settings.getString(EMAIL3, ""))

        if(settings.getString(EMAIL4, "") != "")
            email4.setText(settings.getString(EMAIL4, ""))

        if(settings.getString(EMAIL5, "") != "")
            email5.setText(settings.getString(EMAIL5, ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the save listener can fire, because it assigns settings and
        // settingsEditor used there.
        openOrCreateConfigFile()

        iv_title_back.setBackgroundResource(R.drawable.ic_back)
        iv_title_back.setOnClickListener{
            dismiss()
        }
        btn_threshold.setOnClickListener {
            // All puts go to one editor: each apply writes the values put so far, and the final
            // commit writes all five synchronously. A blank field is saved as "", which the next
            // open treats the same as never set.
            settingsEditor.putString(EMAIL1, email1.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL2, email2.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL3, email3.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL4, email4.text.toString())
            settingsEditor.apply()
            settingsEditor.putString(EMAIL5, email5.text.toString())
            settingsEditor.commit()

            // After saving, the dialog closes, a new MainActivity starts and the current activity
            // finishes; activity?.finish is skipped if the fragment is already detached.
            dismiss()
            var intent = Intent(activity, MainActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }

    override fun onClick(v: View?) {
    }

    companion object {

        private val NO_TITLE = "no_title"

        /**
         * The title is ignored and the arguments Bundle is left empty.
         */
        fun getInstance(title: String): DialogFragment {
            val fragment = MailFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
