/*
 * Turns each reading into a JSON record, shows it, and uploads the latest record to the cloud,
 * either automatically or from a button. setdata is the only writer of eData, and upload hands the
 * fragment itself to a CloudUploadRunnable on a new thread. InitConnect builds the Retrofit
 * service and CloseConnect drops it; sendMessage needs it built and, on success, keeps the
 * record's createdate for the report button. The user code is loaded from SpUtils and saved back
 * on every edit.
 */
package com.evronia.bjmo.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.evronia.bjmo.R
import com.evronia.bjmo.SpO2Service
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.openReport
import com.evronia.bjmo.utils.SpUtils
import com.hazz.kotlinmvp.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_recovery.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Cloud upload page: each reading becomes eData, and an upload sends it to CreateSpow1 on a
 * CloudUploadRunnable thread, by the button or, in auto mode ("0"), by the reading itself.
 */
class RecoveryFragment : BaseFragment() {
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
    private var UPLOAD_MODE = "UPLOAD_MODE"
    lateinit var settings: SharedPreferences
    lateinit var dialog: ProgressDialog
    /**
     * Stays empty until the first reading, then holds the latest JSON record, replaced whole by
     * each setdata.
     */
    var eData = ""
    private var spO2Service: SpO2Service? = null
    /**
     * Holds the createdate of the last record that sendMessage sent successfully, and stays empty
     * before any upload; the report button passes it to openReport.
     */
    private var uploadedDate = ""

    override fun getLayoutId(): Int = R.layout.fragment_recovery

    override fun initView() {
        settings = activity!!.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        dialog = ProgressDialog(activity)
        // Restores the code that the watcher below saves, so the field survives leaving the page.
        et_user_code.setText(SpUtils.get(activity!!, SpUtils.USER_CODE, "") as String)
        et_user_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                SpUtils.put(activity!!, SpUtils.USER_CODE, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        btn_cloud_upload.setOnClickListener { upload() }
        btn_cloud_db.setOnClickListener { openReport("0", uploadedDate) }
    }

    override fun lazyLoad() {
    }

    fun setdata(data: RealTimeDataBean) {
        val json = JSONObject()
        json.put("idno", SpUtils.get(activity!!, SpUtils.USER_CODE, ""))
        json.put("spo2", data.spo)
        json.put("pulse", data.pr)
        // PI arrives in tenths, so 25 becomes 2.5, both in i1 and in the label.
        json.put("i1", data.pi!!.toFloat() / 10)
        json.put("i2", data.rp)
        json.put("i3", SpUtils.get(activity!!, SpUtils.DEVICE_NAME, ""))
        // Stamps the time the reading arrived, using US-locale digits; sendMessage later reads
        // this value back as the uploaded date.
        json.put("createdate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        eData = json.toString()
        tv_last_data.text = "SpO2:${data.spo}  PR:${data.pr}  PI:${data.pi!!.toFloat() / 10}  RR:${data.rp}"
        // Mode "0", which is also the default, uploads each reading, but not while an earlier
        // upload's dialog is still showing; readings that arrive meanwhile are only kept in eData.
        if (settings.getString(UPLOAD_MODE, "0") == "0" && !dialog.isShowing) {
            upload()
        }
    }

    // The dialog stays up until UploadResultRunnable dismisses it; with no reading the runnable
    // sends nothing.
    private fun upload() {
        if (eData != "") {
            dialog.show()
        }
        Thread(CloudUploadRunnable(this)).start()
    }

    fun InitConnect() {
        spO2Service = Retrofit.Builder()
            .baseUrl("https://spo2-api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(SpO2Service::class.java)
    }

    fun sendMessage(data: String) {
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data)
        // This blocks until the server replies, so callers must be off the main thread; a null
        // spO2Service throws here, so InitConnect must run first.
        val response = spO2Service!!.CreateSpow1(body).execute()
        // Any unsuccessful status becomes an IOException carrying the code, and uploadedDate is
        // then left unchanged.
        if (!response.isSuccessful) {
            throw IOException("CreateSpow1 " + response.code())
        }
        uploadedDate = JSONObject(data).getString("createdate")
    }

    // The support Fragment has no requireView; UploadResultRunnable calls it on this page.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")

    /**
     * True from InitConnect until CloseConnect.
     */
    fun isConnect(): Boolean = spO2Service != null

    fun CloseConnect() {
        spO2Service = null
    }

    companion object {
        fun getInstance(title: String): RecoveryFragment {
            val fragment = RecoveryFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
