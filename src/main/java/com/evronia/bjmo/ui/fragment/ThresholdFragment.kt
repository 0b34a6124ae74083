/*
 * Dialog that lets the user pick the app language, stored as EN, TW or CN under CURRENT_LANGUAGE
 * in the SPO2_CONFIG preferences that SetFragment also reads. onViewCreated prepares the view
 * through openOrCreateConfigFile, which shows the stored value on the spinner and saves each new
 * spinner choice at once. The button writes nothing, because saving already happens on selection.
 * It only closes the dialog and restarts MainActivity.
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
import com.evronia.bjmo.R
import com.evronia.bjmo.ui.activity.MainActivity
import kotlinx.android.synthetic.main.fragment_threshold.*

class ThresholdFragment : DialogFragment() ,View.OnClickListener{
    companion object {

        private val NO_TITLE = "no_title"

        /**
         * The title argument is unused and the Bundle is empty. SetFragment creates this dialog
         * with the plain constructor.
         */
        fun getInstance(title: String): DialogFragment {
            val fragment = ThresholdFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_threshold,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, after any setStyle call a caller made before showing, so
        // this style and theme are the ones used.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.style_dialog)
    }


    private lateinit var settings: SharedPreferences;
    private lateinit var settingsEditor: SharedPreferences.Editor;
    private val CONFIG_FILE_NAME = "SPO2_CONFIG";
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call must come here and not in onCreate, because the synthetic view lookups it uses
        // need the inflated view.
        openOrCreateConfigFile();



        iv_title_back.setBackgroundResource(R.drawable.ic_back)
        iv_title_back.setOnClickListener {
            dismiss()
        }

        // Closes the dialog, starts a new MainActivity and finishes the host activity, so the UI
        // is rebuilt from a fresh MainActivity.
        btn_threshold.setOnClickListener {
            dismiss()
            var i = Intent(activity, MainActivity::class.java)
            startActivity(i);
            activity?.finish();
        }
    }

    override fun onClick(v: View?) {}

    private fun openOrCreateConfigFile () {
        btn_threshold.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));//DFKai-SB

        settings = activity!!.getSharedPreferences( CONFIG_FILE_NAME , Context.MODE_PRIVATE );
        settingsEditor = settings.edit();

        // A missing key reads as EN and is then written back, so the key exists afterwards. TW and
        // CN are not rewritten. Any other stored value shows position 0 without changing the file.
        if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "EN" )  ) {
            settingsEditor.putString( CURRENT_LANGUAGE , "EN" );
            settingsEditor.commit();
            // Spinner positions 0, 1 and 2 stand for EN, TW and CN, both here and in the listener
            // below.
            spinner2.setSelection(0)
            btn_threshold.setText( R.string.save_setting_en );
        } else if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "TW" )  ) {
            spinner2.setSelection(1)
            btn_threshold.setText( R.string.save_setting );
        } else if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "CN" ) ) {
            spinner2.setSelection(2)
            btn_threshold.setText( R.string.save_setting_cn );
        } else {
            spinner2.setSelection(0)
            btn_threshold.setText( R.string.save_setting_en );
        }


        // This listener is set after the initial setSelection calls. Each choice is stored with
        // commit, which writes to disk before returning, and the button is relabelled. Any
        // position above 2 stores EN.
        spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if ( position == 0 ) {
                    settingsEditor.putString( CURRENT_LANGUAGE , "EN" );
                    settingsEditor.commit();
                    btn_threshold.setText( R.string.save_setting_en );
                } else if ( position == 1 ) {
                    settingsEditor.putString( CURRENT_LANGUAGE , "TW" );
                    settingsEditor.commit();
                    btn_threshold.setText( R.string.save_setting );
                } else if ( position == 2 ) {
                    settingsEditor.putString( CURRENT_LANGUAGE , "CN" );
                    settingsEditor.commit();
                    btn_threshold.setText( R.string.save_setting_cn );
                } else {
                    settingsEditor.putString( CURRENT_LANGUAGE , "EN" );
                    settingsEditor.commit();
                    btn_threshold.setText( R.string.save_setting_en );
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }// OnItemSelectedListener


    }



}
