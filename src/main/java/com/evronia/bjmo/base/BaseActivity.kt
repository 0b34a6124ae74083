/*
 * Abstract base activity that fixes the startup order for subclasses. onCreate sets the content
 * view from layoutId and opens the private SPO2_CONFIG preferences with an editor. It then calls
 * initView, start and initListener, and finally registers with EventBus when that is enabled. The
 * EventBus flag is read only after initView and start have run, so useEventBus(true) must be
 * called before or inside them; onDestroy unregisters under the same flag. Permission results from
 * EasyPermissions arrive through the callback overrides, where denials may lead to an app settings
 * dialog.
 */
package com.evronia.bjmo.base

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.classic.common.MultipleStatusView
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * desc: 基类
 */

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks{
    protected var mLayoutStatusView: MultipleStatusView? = null
    private lateinit var settings: SharedPreferences
    private lateinit var  settingsEditor: SharedPreferences.Editor
    private val CONFIG_FILE_NAME = "SPO2_CONFIG";
    private var CURRENT_LANGUAGE="CURRENT_LANGUAGE"

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        settings=getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor=settings.edit()
        initView()
        start()
        // Runs after initView and start, so mLayoutStatusView must be assigned in one of them or
        // no retry listener is attached.
        initListener()
        if (isUseEventBus)
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    private fun initListener() {
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    /**
     * Open so subclasses can replace it; by default a tap on the status view reruns start.
     */
    open val mRetryClickListener = View.OnClickListener {
        start()
    }

    private var isUseEventBus = false
    fun useEventBus(b: Boolean) {
        isUseEventBus = b
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 关闭键盘事件
     */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard attached to the field's window, with no extra flags.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isUseEventBus) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.i("EasyPermissions", "获取成功的权限" + perms)
    }

    /**
     * Joins the denied permissions one per line, so [A, B] gives A\nB once the trailing break is
     * dropped. Only when some are permanently denied does it show a toast and a dialog leading to
     * the app settings.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val perbuffer= StringBuffer()
        for (per in perms){
            perbuffer.append(per)
            perbuffer.append("\n")
        }
        // drop the trailing line break
        perbuffer.replace(perbuffer.length-1, perbuffer.length, "");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限${perbuffer}并不再询问", Toast.LENGTH_SHORT).show()
            //跳转到应用设置界面
            AppSettingsDialog.Builder(this)
                    .setRationale("此功能需要${perbuffer}权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build().show()
        }
    }
}
