/*
 * Shows a dialog where the user picks an upload mode from a two-entry spinner, and saves the
 * choice as "0" or "1" under UPLOAD_MODE in a private SharedPreferences file. onCreate sets the
 * dialog style, and onCreateView inflates the layout. onViewCreated then calls
 * openOrCreateConfigFile, which needs the view to exist already. That method picks the spinner
 * entries and the button text from the stored CURRENT_LANGUAGE, restores the saved selection and
 * commits every later change at once. The button only closes the dialog and restarts MainActivity.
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner

import com.evronia.bjmo.R
import com.evronia.bjmo.ui.activity.MainActivity

class UploadFragment:DialogFragment(), View.OnClickListener {


    /**
     * Values stored under these keys persist across launches, so changing the file name or key
     * strings orphans earlier saves.
     */
    private val CONFIG_FILE_NAME: String = "SPO2_CONFIG"
    private var CURRENT_LANGUAGE: String = "CURRENT_LANGUAGE"
    private var UPLOAD_MODE = "UPLOAD_MODE"
    /**
     * Both are assigned in openOrCreateConfigFile, and the spinner listener writes through the
     * editor, so neither may be touched before that method runs.
     */
    private lateinit var  settings: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.fragment_threshold, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is built, or the style is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.style_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreate because it looks up views through getView(),
        // which is null until onCreateView has returned.
        openOrCreateConfigFile()
        getView()!!.findViewById<ImageView>(R.id.iv_title_back).setBackgroundResource(R.drawable.ic_back)
        getView()!!.findViewById<ImageView>(R.id.iv_title_back).setOnClickListener {
            dismiss()
        }
        // Saving writes nothing itself, because each spinner change is already committed; the
        // button closes the dialog, starts a new MainActivity and finishes the host so it is not
        // left beneath.
        getView()!!.findViewById<Button>(R.id.btn_threshold).setOnClickListener{
            dismiss()
            val intent = Intent(activity, MainActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }

    private fun openOrCreateConfigFile() {
        // If no font family of this name is installed, Typeface.create falls back to the system
        // default in bold.
        getView()!!.findViewById<Button>(R.id.btn_threshold).typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        settings = activity!!.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit()
        // A missing language key reads as "EN"; "TW" and "CN" get their own mode arrays and button
        // text, and any other value, such as "JP", falls to the English else branch.
        if (settings.getString(CURRENT_LANGUAGE, "EN")!!.equals("EN")) {
            val adapter: ArrayAdapter<*>?
            val levels = resources.getStringArray(R.array.modes_en)
            // The closed spinner uses custom_spinner_item, while the opened list uses the platform
            // dropdown layout set below.
            adapter = activity?.let { ArrayAdapter(it,
                R.layout.custom_spinner_item, levels) }
            getView()!!.findViewById<Button>(R.id.btn_threshold).setText(R.string.save_setting_en)
            if (adapter != null) {
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            getView()!!.findViewById<Spinner>(R.id.spinner2).adapter = adapter
        } else if (settings.getString(CURRENT_LANGUAGE, "EN")!!.equals("TW")) {
            val adapter: ArrayAdapter<*>?
            val levels = resources.getStringArray(R.array.modes_tw)
            adapter = activity?.let { ArrayAdapter(it,
                R.layout.custom_spinner_item, levels) }
            getView()!!.findViewById<Button>(R.id.btn_threshold).setText(R.string.save_setting)
            if (adapter != null) {
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            getView()!!.findViewById<Spinner>(R.id.spinner2).adapter = adapter
        }
        else if (settings.getString(CURRENT_LANGUAGE, "EN")!!.equals("CN")) {
            val adapter: ArrayAdapter<*>?
            val levels = resources.getStringArray(R.array.modes_cn)
            adapter = activity?.let { ArrayAdapter(it,
                R.layout.custom_spinner_item, levels) }
            getView()!!.findViewById<Button>(R.id.btn_threshold).setText(R.string.save_setting_cn)
            if (adapter != null) {
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            getView()!!.findViewById<Spinner>(R.id.spinner2).adapter = adapter
        }
        else {
            val adapter: ArrayAdapter<*>?
            val levels = resources.getStringArray(R.array.modes_en)
            adapter = activity?.let { ArrayAdapter(it,
                R.layout.custom_spinner_item, levels) }
            getView()!!.findViewById<Button>(R.id.btn_threshold).setText(R.string.save_setting_en)
            if (adapter != null) {
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            getView()!!.findViewById<Spinner>(R.id.spinner2).adapter = adapter
        }
        // Only the exact string "0" selects the first entry; "1" or any other stored value selects
        // the second.
        if(settings.getString(UPLOAD_MODE,"0")=="0"){
            getView()!!.findViewById<Spinner>(R.id.spinner2).setSelection(0)
        }
        else{
            getView()!!.findViewById<Spinner>(R.id.spinner2).setSelection(1)
        }
        // The listener is attached after setSelection so the stored mode is already shown; the
        // spinner may still report that initial position once laid out, which just rewrites the
        // same value.
        getView()!!.findViewById<Spinner>(R.id.spinner2).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position maps straight to the stored mode (0 → "0", 1 → "1"), and commit
                // writes to disk before returning.
                if (position == 0) {
                    settingsEditor.putString(UPLOAD_MODE, "0")
                    settingsEditor.commit()

                }
                else if(position == 1){
                    settingsEditor.putString(UPLOAD_MODE, "1")
                    settingsEditor.commit()
                }
                else {
                    settingsEditor.putString(CURRENT_LANGUAGE, "0")
                    settingsEditor.commit()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onClick(v: View?) {

    }

    companion object {
        private const val NO_TITLE = "no_title"
        /**
         * Returns a new dialog with an empty arguments bundle.
         */
        fun getInstance(title: String): DialogFragment {
            val fragment = UploadFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

}
