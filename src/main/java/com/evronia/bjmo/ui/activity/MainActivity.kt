/*
 * Builds the main screen in the saved language, links its four buttons to other screens, starts
 * the BLE service when a device MAC is saved, and sends event-bus readings on to the pages.
 * initView reads the language once and uses it to pick the page titles and button labels. The
 * three live pages are held in fields so the subscribers can reach them directly. The history and
 * settings pages are created inline and get no events.
 */
package com.evronia.bjmo.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.app.Fragment

import com.evronia.bjmo.R
import com.evronia.bjmo.base.BaseActivity
import com.evronia.bjmo.event.BleConnEvent
import com.evronia.bjmo.mvp.model.bean.RealTimeBean
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.mvp.model.bean.RealTimeWaveDataBean
import com.evronia.bjmo.service.BleService
import com.evronia.bjmo.ui.fragment.HistoryFragment
import com.evronia.bjmo.ui.fragment.RealTimeCurveFragment
import com.evronia.bjmo.ui.fragment.RealTimeWaveFragment
import com.evronia.bjmo.ui.fragment.RecoveryFragment
import com.evronia.bjmo.ui.fragment.SetFragment
import com.evronia.bjmo.utils.SpUtils
import com.hazz.kotlinmvp.base.BaseFragmentAdapter

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The five pages, the buttons to the other screens, the BLE service start and the hand-on of the
 * service's events to the pages.
 */
class MainActivity : BaseActivity() {
    /**
     * This is the same file name SpUtils uses, so the language and the device values live in one
     * preferences file.
     */
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
    private lateinit var settings: SharedPreferences

    private val curveFragment = RealTimeCurveFragment.getInstance("curve")
    private val waveFragment = RealTimeWaveFragment.getInstance("wave")
    private val recoveryFragment = RecoveryFragment.getInstance("recovery")

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // This is turned on before any page exists, because the @Subscribe handlers below are the
        // only way readings reach the pages.
        useEventBus(true)
        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        // JP, KO, MS and ES have only the bind label; their other labels and the titles are English.
        val language = settings.getString(CURRENT_LANGUAGE, "EN")
        val titles = resources.getStringArray(when (language) {
            "TW" -> R.array.pages_tw
            "CN" -> R.array.pages_cn
            else -> R.array.pages_en
        })
        btn_bind.setText(when (language) {
            "TW" -> R.string.bind_device
            "CN" -> R.string.bind_device_cn
            "JP" -> R.string.bind_device_jp
            "KO" -> R.string.bind_device_kr
            "MS" -> R.string.bind_device_ms
            "ES" -> R.string.bind_device_es
            else -> R.string.bind_device_en
        })
        btn_lang.setText(when (language) {
            "TW" -> R.string.threshold_setting
            "CN" -> R.string.threshold_setting_cn
            else -> R.string.threshold_setting_en
        })
        btn_mail.setText(when (language) {
            "TW" -> R.string.mail_setting
            "CN" -> R.string.mail_setting_cn
            else -> R.string.mail_setting_en
        })
        btn_upload.setText(when (language) {
            "TW" -> R.string.upload_mode
            "CN" -> R.string.upload_mode_cn
            else -> R.string.upload_mode_en
        })

        // The list order sets each page's position, and the titles are paired with the pages by
        // index.
        val fragments = listOf<Fragment>(curveFragment, waveFragment, recoveryFragment,
                HistoryFragment.getInstance("history"), SetFragment.getInstance("set"))
        vp_main.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, titles.toList())
        // Every page stays alive, so events reach pages that are not shown.
        vp_main.offscreenPageLimit = fragments.size

        btn_bind.setOnClickListener { redirectTo(BleBindingActivity::class.java) }
        btn_lang.setOnClickListener { redirectTo(LangActivity::class.java) }
        btn_mail.setOnClickListener { redirectTo(MailActivity::class.java) }
        btn_upload.setOnClickListener { redirectTo(UploadActivity::class.java) }
    }

    // Each screen returns by starting a new MainActivity, so this one finishes as it leaves.
    private fun redirectTo(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }

    /**
     * With the empty default, no service starts until a MAC has been saved.
     */
    override fun start() {
        if ((SpUtils.get(this, SpUtils.DEVICE_MAC, "") as String).isNotEmpty()) {
            startService(Intent(this, BleService::class.java))
        }
    }

    /**
     * A reading goes to two pages: the curve page plots it, and the recovery page turns it into an
     * upload record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRealTimeData(data: RealTimeDataBean) {
        curveFragment.setdata(data)
        recoveryFragment.setdata(data)
    }

    /**
     * Both wave events, the byte frames here and the int samples below, go to the one wave page
     * through its setdata overloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRealTime(data: RealTimeBean) {
        waveFragment.setdata(data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRealTimeWave(data: RealTimeWaveDataBean) {
        waveFragment.setdata(data)
    }

    /**
     * Only a disconnect (b is false) clears the curves; a connect event changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleConn(event: BleConnEvent) {
        if (!event.b) {
            curveFragment.clear()
        }
    }
}
