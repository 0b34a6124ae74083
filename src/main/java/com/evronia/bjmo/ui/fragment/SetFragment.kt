/*
 * Settings screen that shows three entries in the language stored in the SPO2_CONFIG preferences
 * and opens a dialog when each entry is tapped. initView reads the CURRENT_LANGUAGE key once,
 * picks the English, TW or CN strings, and wires each label to its show method. Each show method
 * creates its dialog on first use, keeps it in a field and adds it to this fragment's child
 * manager. A language change shows here only after initView runs again.
 */
package com.evronia.bjmo.ui.fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import com.hazz.kotlinmvp.base.BaseFragment
import com.evronia.bjmo.R
import kotlinx.android.synthetic.main.fragment_set.*

class SetFragment : BaseFragment() {
    companion object {
        /**
         * The title argument is not read, and the fragment gets an empty arguments Bundle.
         */
        fun getInstance(title: String): SetFragment {
            val fragment = SetFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * All three dialogs are added to the child manager under this one tag.
         */
        val THREHOLDTAG = "threholdtag"
    }

    override fun getLayoutId(): Int = R.layout.fragment_set

    override fun initView() {
        // Typeface.create asks for a family by name and falls back to a default family in bold if
        // the device has no family with that name.
        tv_fragment_threshold.typeface= Typeface.create("DFKai-SB", Typeface.BOLD)
        tv_mail_setting.typeface= Typeface.create("DFKai-SB", Typeface.BOLD)
        tvUploadMode.typeface= Typeface.create("DFKai-SB", Typeface.BOLD)
        // activity!! throws if the fragment is not attached, so initView must run while it is
        // attached. ThresholdFragment reads and writes the same file and key.
        settings = activity!!.getSharedPreferences( CONFIG_FILE_NAME , Context.MODE_PRIVATE );
        settingsEditor = settings.edit();
        // A missing key counts as EN. Any value other than EN, TW or CN falls to the last branch,
        // which also shows English. For example, a stored TW picks the threshold_setting,
        // mail_setting and upload_mode strings.
        if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "EN" )  ) {
            tv_fragment_threshold.setText( R.string.threshold_setting_en );
            tv_mail_setting.setText( R.string.mail_setting_en );
            tvUploadMode.setText( R.string.upload_mode_en );
        } else if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "TW" ) ) {
            tv_fragment_threshold.setText( R.string.threshold_setting );
            tv_mail_setting.setText( R.string.mail_setting );
            tvUploadMode.setText( R.string.upload_mode );
        } else if ( settings.getString( CURRENT_LANGUAGE , "EN" ) .equals( "CN" ) ) {
            tv_fragment_threshold.setText( R.string.threshold_setting_cn );
            tv_mail_setting.setText( R.string.mail_setting_cn );
            tvUploadMode.setText( R.string.upload_mode_cn );
        } else {
            tv_fragment_threshold.setText( R.string.threshold_setting_en );
            tv_mail_setting.setText( R.string.mail_setting_en );
            tvUploadMode.setText( R.string.upload_mode_en );
        }

        tv_fragment_threshold.setOnClickListener {
            showThresholdDialog()
        }

        tv_mail_setting.setOnClickListener {
            showEmailDialog()
        }

        tvUploadMode.setOnClickListener {
            showUploadDialog()
        }

    }
    private var thresholdFragment: ThresholdFragment? = null
    private var mailFragment: MailFragment? = null
    private var uploadFragment: UploadFragment? = null

    // Keeps one dialog instance and shows it again on later clicks; showNow adds it at once, so a
    // second quick tap finds it added and shows it no second time. Style 1 is STYLE_NO_TITLE, but
    // ThresholdFragment.onCreate calls setStyle again, and that call replaces this style when the
    // dialog is created.
    protected fun showThresholdDialog() {
        if(thresholdFragment == null){
            thresholdFragment = ThresholdFragment()
        }
        thresholdFragment?.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        if (thresholdFragment?.isAdded == false) thresholdFragment?.showNow(childFragmentManager, THREHOLDTAG)
    }


    private lateinit var settings: SharedPreferences;
    private lateinit var settingsEditor: SharedPreferences.Editor;
    private val CONFIG_FILE_NAME = "SPO2_CONFIG";
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
    private var UPLOAD_MODE = "UPLOAD_MODE";
    private val THRESHOLD_FRAGMENT_TAG = "THRESHOLD_FRAGMENT_TAG";
    private val TAG = "SetFragment";




    protected fun showEmailDialog() {
        if(mailFragment == null){
            mailFragment = MailFragment()
        }
        // The isAdded check stops a second copy while this instance is still shown. After dismiss,
        // the instance is removed and can be shown again.
        mailFragment?.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        if (mailFragment?.isAdded == false) mailFragment?.showNow(childFragmentManager, THREHOLDTAG)
    }

    protected fun showUploadDialog() {
        if(uploadFragment == null){
            uploadFragment = UploadFragment()
        }
        uploadFragment?.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        if (uploadFragment?.isAdded == false) uploadFragment?.showNow(childFragmentManager, THREHOLDTAG)
    }




    // Removes whatever fragment sits in fl_chlid_fragment of the given parent's child manager and
    // does nothing if that container is empty. commitAllowingStateLoss lets the removal run even
    // after the parent's state was saved.
    fun removeChildFragment(parentFragment: Fragment){
        val fragmentManager = parentFragment.childFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.fl_chlid_fragment)
        if(fragment != null){
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }

    }

    fun addThreshouldFragment(){

    }

    override fun lazyLoad() {
    }
}
