/*
 * Shows a user's SpO2 report web page inside a WebView, choosing the page from the launching
 * intent and the button labels from a stored language setting. onCreate labels the two buttons,
 * reads the uid, lang, his, dt and uid0 extras, shows a loading dialog, configures the WebView and
 * loads one report URL. The WebViewClient callbacks close the dialog when a page finishes, show or
 * hide the share button by URL, and let four certificate error types through only when the
 * certificate's SHA-256 fingerprint matches a stored value. The share button fetches the latest
 * reading over Retrofit and passes a localized text to the system share chooser. onStop and
 * onDestroy delete files under the app's files and cache folders.
 */
package com.evronia.bjmo.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.evronia.bjmo.EmailService
import com.evronia.bjmo.R
import com.evronia.bjmo.SpO2Service

import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.HashMap

import kotlin.math.pow
import kotlin.math.sqrt

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HomeActivity : AppCompatActivity() {

    // 儲存裝置設定
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    /**
     * Opened in onCreate; because it is lateinit, any read before onCreate throws.
     */
    private lateinit var settings: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor
    /**
     * Key of the saved language; the stored values EN, TW, CN, JP, KO, MS and ES each pick a label
     * set, and any other value or no value gives English.
     */
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"

    /**
     * Lowercase code set in onCreate from the saved language, not from the lang extra; GetLastData
     * reads it to pick the share text labels, so "tw" and "cn" exist here but not in the URL
     * choice.
     */
    var language : String = "en"
    /**
     * Copy of the uid0 extra, set in onCreate and passed to GetLastData by the share button.
     */
    var idno = ""
    /**
     * Null until showLoadingDialog first runs; hideDialog and hideLoadingDialog close it but keep
     * the reference.
     */
    var loadingDialog: Dialog? = null
    /**
     * Loading overlay placed inside the WebView in onCreate; onPageFinished and the certificate
     * error path take it out again.
     */
    private lateinit var v: View

    /**
     * The uid extra, appended to the report links that GetLastData puts in the shared text.
     */
    var enUser : String = ""
    /**
     * Runs in a fixed order: button labels from preferences, intent extras, loading dialog,
     * WebView setup and client, first page load, then the click listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val sBtnMain = findViewById(R.id.btn_main_page) as Button
        sBtnMain.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit();
        // getString falls back to "EN" when nothing is saved, so a first run shows English.
        // Example: a saved "JP" sets language to "ja", uses the share_jp and mainpage_jp strings
        // and a 10 sp size.
        if (settings.getString(CURRENT_LANGUAGE,"EN") == "EN"){
            language="en"
            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_en)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)

            sBtnMain.setText(R.string.mainpage_en)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        }
        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "TW"){
            language="tw"
            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)

            sBtnMain.setText(R.string.mainpage_tw)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        }
        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "CN"){
            language="cn"
            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)

            sBtnMain.setText(R.string.mainpage_cn)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        }

        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "JP"){
            language="ja"

            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_jp)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)

            sBtnMain.setText(R.string.mainpage_jp)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
        }
        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "KO"){
            language="ko"

            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_kr)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)

            sBtnMain.setText(R.string.mainpage_kr)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
        }

        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "MS"){
            language="ms"

            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_ms)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)

            sBtnMain.setText(R.string.mainpage_ms)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
        }
        else if (settings.getString(CURRENT_LANGUAGE,"EN") == "ES"){
            language="es"

            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_es)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)

            sBtnMain.setText(R.string.mainpage_es)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
        }else {
            language="en"

            val sBtnShare = findViewById(R.id.btn_share_page) as Button
            sBtnShare.setText(R.string.share_en)
            sBtnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)

            sBtnMain.setText(R.string.mainpage_en)
            sBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        }

        // The WebViewClient below captures dt and uid0; dt is a var so that onPageFinished can
        // clear it after one use.
        var dt : String = ""
        var uid0 : String = ""
        // getStringExtra gives null for a missing extra, and Kotlin's toString on null gives the
        // text "null", so a missing uid ends up as "null" in the URL instead of throwing.
        var uid=intent.getStringExtra("uid").toString()
        var lang=intent.getStringExtra("lang").toString()
        var his = intent.getStringExtra("his").toString()
        enUser = uid
        // dt is kept only when his is "0"; otherwise onPageFinished only closes the dialog and
        // sends no request. Example: his "0" with dt "X" makes the first finished page call
        // hideLoadingDialog(uid0, "X", lang).
        if(his=="0"){
            dt = intent.getStringExtra("dt").toString()
        }else{
            dt = ""
        }
        uid0 = intent.getStringExtra("uid0").toString()
        idno = uid0
        // Shown before loadUrl, so the dialog covers the whole first load until onPageFinished or
        // a certificate error closes it.
        showLoadingDialog()
        val htmlWebView = findViewById<WebView>(R.id.webview1)

        // Added as a full-size child of the WebView, so it covers the page until it is removed.
        v = View.inflate(this, R.layout.activity_load, null)
        htmlWebView.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        // With LOAD_NO_CACHE every load goes to the network, and JavaScript plus DOM storage let
        // the report pages run their scripts.
        htmlWebView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        htmlWebView.settings.setJavaScriptEnabled(true)
        htmlWebView.settings.setDisplayZoomControls(false)
        htmlWebView.settings.setSupportZoom(true)


        htmlWebView.settings.setBuiltInZoomControls(true)
        htmlWebView.settings.setDomStorageEnabled(true)
        htmlWebView.settings.setUseWideViewPort(true)
        htmlWebView.settings.setLoadWithOverviewMode(true)

        htmlWebView.settings.setLoadsImagesAutomatically(true)

        // Pixels divided by dots per inch give the physical size in inches. Example: 1080 by 1920
        // px at 420 dpi gives 2.57 and 4.57 inches, a diagonal of about 5.24, so the NORMAL layout
        // is used.
        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels

        val xdpi = dm.xdpi;
        val ydpi = dm.ydpi;
        // 計算螢幕對角線的實體尺寸
        val screenDiagonal =
            sqrt((screenWidth / xdpi).toDouble().pow(2.0) + (screenHeight / ydpi).toDouble().pow(2.0))


        if (screenDiagonal >= 7.0) {//Device gt  7
            htmlWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            htmlWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // MIXED_CONTENT_NEVER_ALLOW blocks plain http resources inside the https report pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            htmlWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Draws the WebView in software instead of on a hardware layer.
        htmlWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            htmlWebView.getSettings().mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            htmlWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // All page feedback goes through this client: dialog and overlay removal, share button
        // visibility, and the certificate decision.
        htmlWebView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {

                // Only these four primary errors reach the fingerprint check; every other SSL
                // error cancels the load directly.
                if (sslError!!.getPrimaryError() == SslError.SSL_DATE_INVALID //證書日期無效
                    || sslError!!.getPrimaryError() == SslError.SSL_EXPIRED //證書已過期
                    || sslError!!.getPrimaryError() == SslError.SSL_UNTRUSTED //證書受託機關不被信任
                    || sslError!!.getPrimaryError() == SslError.SSL_INVALID
                ) {//證書無效

                    // The dialog and overlay are removed and tvMsg is shown before the decision,
                    // so the message stays up until a later onPageFinished hides it.
                    hideDialog()
                    webView!!.removeView(v)
                    val tvMsg = findViewById<TextView>(R.id.tvMsg)

                    tvMsg.visibility = View.VISIBLE

                    //Send Email
                    val retro = Retrofit.Builder()
                        .baseUrl("https://mail-api.example")
                        .addConverterFactory(GsonConverterFactory.create())



                    // Posts a JSON body with message and email keys through EmailService; both
                    // callbacks are empty, so the outcome changes nothing on screen.
                    val emailService = retro.build().create(EmailService::class.java)


                    val paramObject = HashMap<String, Any>()
                    paramObject["message"] = tvMsg.text
                    paramObject["email"] = "mail"
                    val json = JSONObject(paramObject)

                    val body = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        json.toString())


                    emailService.SendEmail(body).enqueue(object:Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        }

                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {


                        }

                    });


                    // Proceeds only when chkSSLCNCert finds the certificate's fingerprint among
                    // its four stored values.
                    val sslCert=sslError!!.getCertificate()
                    if (chkSSLCNCert(sslCert)) {
                        sslErrorHandler!!.proceed()
                    } else {
                        sslErrorHandler!!.cancel()
                    }


                } else {
                    sslErrorHandler?.cancel()
                }
            }

            // Called when the new page's content first becomes visible; list page URLs (containing
            // spwlist_test) hide the share button here, before they finish loading.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)

                if (url != null) {
                    if (url.contains("spwlist_test")){
                        val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                        sBtnShare.visibility = View.GONE
                    }
                }
            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }
            // The share button stays visible only when the URL contains one of six latest-report
            // names. Example: a URL with spwave_e_last shows it, while Sim/spwave_s_last.aspx
            // lacks the _bjmo8 suffix and hides it, as do the list pages.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (url != null) {
                    if (!(url.toString().contains("spwave_s_last_bjmo8"))){
                        if (!(url.toString().contains("spwave_es_last"))){
                            if(!(url.toString().contains("spwave_m_last"))){
                                if(!(url.toString().contains("spwave_k_last"))){
                                    if(!(url.toString().contains("spwave_j_last"))){
                                        if(!(url.toString().contains("spwave_e_last"))){
                                            val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                                            sBtnShare.visibility = View.GONE
                                        }else{
                                            val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                                            sBtnShare.visibility = View.VISIBLE
                                        }
                                    }else{
                                        val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                                        sBtnShare.visibility = View.VISIBLE
                                    }
                                }else{
                                    val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                                    sBtnShare.visibility = View.VISIBLE
                                }
                            }else{
                                val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                                sBtnShare.visibility = View.VISIBLE
                            }

                        }else{
                            val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                            sBtnShare.visibility = View.VISIBLE
                        }


                    }else{
                        val sBtnShare = findViewById<Button>(R.id.btn_share_page)
                        sBtnShare.visibility = View.VISIBLE
                    }
                }

                // onPageFinished can fire more than once, for redirects and later navigation;
                // clearing dt means only the first finished page sends the SendEmailById request,
                // and later ones just close the dialog.
                if (dt != "") {
                    hideLoadingDialog(uid0, dt,lang)
                    dt = ""
                } else {
                    hideDialog()
                }
                // view is assumed non-null; clearCache(true) also removes the WebView's cached
                // files on disk after every finished page.
                view!!.removeView(v)
                view.clearCache(true)
                val tvMsg = findViewById<TextView>(R.id.tvMsg)
                tvMsg.visibility = View.GONE


            }
            // Returning false lets the WebView open every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

        })

        // This starting value is replaced in every branch below.
        var setURL = "https://www.spo2-report.example/Sim/spwave_s_last.aspx?username1="+uid

        // his "1" selects the list page; any other value, "null" included, selects the latest
        // report page. lang comes from the intent, not from the saved setting, and values other
        // than en, ja, ko, ms and es fall to the Sim pages.
        if(his=="1"){
            if(lang=="en"){
                setURL = "https://www.spo2-report.example/Eng/spwlist_test_e.aspx?username1="+uid;
            }else if(lang=="ja"){
                setURL="https://www.spo2-report.example/Jap/spwlist_test_j.aspx?username1="+uid
            }else if(lang=="ko"){
                setURL="https://www.spo2-report.example/KR/spwlist_test_k.aspx?username1="+uid
            }else if(lang=="ms"){
                setURL="https://www.spo2-report.example/MY/spwlist_test_m.aspx?username1="+uid
            }else if(lang=="es"){
                setURL="https://www.spo2-report.example/ES/spwlist_test_es.aspx?username1="+uid
            }else{
                setURL="https://www.spo2-report.example/Sim/spwlist_test_s_bjmo8.aspx?username1="+uid //Default 回歷史紀錄清單
            }
        }else{
            if(lang=="en"){
                setURL = "https://www.spo2-report.example/Eng/spwave_e_last.aspx?username1="+uid
            }else if(lang=="ja"){
                setURL="https://www.spo2-report.example/Jap/spwave_j_last.aspx?username1="+uid
            }else if(lang=="ko"){
                setURL="https://www.spo2-report.example/KR/spwave_k_last.aspx?username1="+uid
            }else if(lang=="ms"){
                setURL="https://www.spo2-report.example/MY/spwave_m_last.aspx?username1="+uid
            }else if(lang=="es"){
                setURL="https://www.spo2-report.example/ES/spwave_es_last.aspx?username1="+uid
            }else{
                setURL="https://www.spo2-report.example/Sim/spwave_s_last_bjmo8.aspx?username1="+uid
            }
        }





        htmlWebView.loadUrl(setURL)

        // The button turns yellow, then after 200 ms MainActivity starts and this activity
        // finishes.
        val main_page_btn = findViewById(R.id.btn_main_page) as Button
        main_page_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The yellow background is set and shows for 200 ms before MainActivity starts.
                val sBtnMain = findViewById(R.id.btn_main_page) as Button
                sBtnMain.setBackgroundColor(Color.YELLOW)
                sBtnMain.postDelayed({

                    var intent = Intent(this@HomeActivity, MainActivity::class.java)

                    startActivity(intent)
                    finish() //kill current activity
                }, 200)
            }
        })

        // Shares the data of idno, the uid0 extra, not of uid.
        val share_page_btn = findViewById(R.id.btn_share_page) as Button
        share_page_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                GetLastData(idno)
            }
        })
    }
    /**
     * Takes the DER bytes out of the SslCertificate state bundle, parses them as X.509 and
     * compares the SHA-256 of the encoding with four 32-byte arrays. It returns false when the
     * bytes are missing, parsing fails or nothing matches. Only the certificate attached to the
     * SslError is checked.
     */
    private fun chkSSLCNCert(cer : SslCertificate): Boolean{
        val Certfingerprint_lv3:ByteArray =  byteArrayOf(
            0xB9.toByte(),0x24.toByte(),0x03.toByte(),0x5A.toByte(),
            0xAD.toByte(),0x2B.toByte(),0x67.toByte(),0xB2.toByte(),
            0x8B.toByte(),0x52.toByte(),0x17.toByte(),0x72.toByte(),
            0x06.toByte(),0xDD.toByte(),0xDC.toByte(),0xEE.toByte(),
            0x3C.toByte(),0xB0.toByte(),0xBB.toByte(),0x62.toByte(),
            0x8C.toByte(),0x74.toByte(),0x78.toByte(),0x15.toByte(),
            0x90.toByte(),0x22.toByte(),0x47.toByte(),0x84.toByte(),
            0x9A.toByte(),0xD0.toByte(),0xFA.toByte(),0x24.toByte()
        )
        val Certfingerprint_lv2:ByteArray =  byteArrayOf(
            0x7F.toByte(),0xA4.toByte(),0xFF.toByte(),0x68.toByte(),
            0xEC.toByte(),0x04.toByte(),0xA9.toByte(),0x9D.toByte(),
            0x75.toByte(),0x28.toByte(),0xD5.toByte(),0x08.toByte(),
            0x5F.toByte(),0x94.toByte(),0x90.toByte(),0x7F.toByte(),
            0x4D.toByte(),0x1D.toByte(),0xD1.toByte(),0xC5.toByte(),
            0x38.toByte(),0x1B.toByte(),0xAC.toByte(),0xDC.toByte(),
            0x83.toByte(),0x2E.toByte(),0xD5.toByte(),0xC9.toByte(),
            0x60.toByte(),0x21.toByte(),0x46.toByte(),0x76.toByte()
        )
        val Certfingerprint_lv1:ByteArray =  byteArrayOf(
            104.toByte(),185.toByte(),199.toByte(),97.toByte(),
            33.toByte(),154.toByte(),91.toByte(),31.toByte(),
            1.toByte(),49.toByte(),120.toByte(),68.toByte(),
            116.toByte(),102.toByte(),93.toByte(),182.toByte(),
            27.toByte(),189.toByte(),177.toByte(),9.toByte(),
            224.toByte(),15.toByte(),5.toByte(),202.toByte(),
            159.toByte(),116.toByte(),36.toByte(),78.toByte(),
            229.toByte(),245.toByte(),245.toByte(),43.toByte()
        )
        val Certfingerprint_root:ByteArray =  byteArrayOf(
            215.toByte(),167.toByte(),160.toByte(),251.toByte(),
            93.toByte(),126.toByte(),39.toByte(),49.toByte(),
            215.toByte(),113.toByte(),233.toByte(),72.toByte(),
            78.toByte(),188.toByte(),222.toByte(),247.toByte(),
            29.toByte(),95.toByte(),12.toByte(),62.toByte(),
            10.toByte(),41.toByte(),72.toByte(),120.toByte(),
            43.toByte(),200.toByte(),62.toByte(),224.toByte(),
            234.toByte(),105.toByte(),158.toByte(),244.toByte()
        )
        // saveState stores the certificate's encoded bytes in the bundle under the
        // "x509-certificate" key; without them the method returns false.
        val stateBundle = SslCertificate.saveState(cer) //converts Cert to Bundle
        val bytes = stateBundle.getByteArray("x509-certificate") //gets bundle as a bytearray
        if (bytes != null) {
            try {
                val cf = CertificateFactory.getInstance("x.509")
                val cert = cf.generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate //coverts byte array to certificate
                // SHA-256 always yields 32 bytes, the same length as each stored array, so
                // Arrays.equals compares every byte.
                val md = MessageDigest.getInstance("SHA-256") //Generates proper fingerprint in order to compare
                md.update(cert.encoded)
                val fingerprint = md.digest()
                // The order of the checks does not matter; a match with any of the four arrays
                // returns true.
                if(Arrays.equals(fingerprint, Certfingerprint_root)){
                    return true
                }else if(Arrays.equals(fingerprint, Certfingerprint_lv1)){
                    return true
                }else if(Arrays.equals(fingerprint, Certfingerprint_lv2)){
                    return true
                }else if(Arrays.equals(fingerprint, Certfingerprint_lv3)){
                    return true
                }else{
                    return false
                }
            } catch (e: Exception) { //Certificate error
            }
        }
        return false
    }

    /**
     * Builds a new Dialog on each call and overwrites the earlier reference. The no-title feature
     * is requested before any content is set, as Android requires, and the dialog can be dismissed
     * with back.
     */
    fun showLoadingDialog() {
        loadingDialog = Dialog(this);
        loadingDialog?.window?.requestFeature(Window.FEATURE_NO_TITLE);
        loadingDialog?.setCancelable(true);

        val rootLayout = RelativeLayout(this);
        rootLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );

        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        // 200 by 200 raw pixels, not dp, so the spinner looks smaller on dense screens.
        val layoutParams = RelativeLayout.LayoutParams(200, 200);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar, layoutParams);

        loadingDialog?.let {
            it.window?.setContentView(rootLayout, rootLayout.layoutParams);
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            it.show();
        }
    }
    /**
     * Does nothing while loadingDialog is null; it dismisses the dialog but keeps the field.
     */
    fun hideDialog() {
        loadingDialog?.let {
            it.hide()
            it.dismiss()
        }
    }

    /**
     * Starts the request first and closes the dialog at once, without waiting for the response.
     */
    fun hideLoadingDialog(idno : String, time_det : String,currentLang : String) {
        SendEmailById(idno,time_det,currentLang);
        loadingDialog?.let {
            it.hide()
            it.dismiss()
        }
    }

    /**
     * Sends idno, time_det, currentLang and the constant "iSpO2" through SpO2Service.GetSpO2ById
     * on a new Retrofit instance; both callbacks are empty, so nothing reads the reply.
     */
    fun SendEmailById(idno:String,time_det: String,currentLang: String){

        val retro = Retrofit.Builder()
            .baseUrl("https://spo2-api.example")
            .addConverterFactory(GsonConverterFactory.create());


        val spo2Server = retro.build().create(SpO2Service::class.java)
        spo2Server.GetSpO2ById(idno,time_det,currentLang,"iSpO2").enqueue(object:Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {

            }

        });
    }


    /**
     * Asynchronous. The chooser opens only after a response with a non-null body arrives. A
     * failure, or a body without the seven keys, does nothing.
     */
    fun GetLastData(idno: String) {
        val retro = Retrofit.Builder()
            .baseUrl("https://spo2-api.example")
            .addConverterFactory(GsonConverterFactory.create());

        val spWaveServer = retro.build().create(SpO2Service::class.java);
        // Retrofit runs Android callbacks on the main thread, which lets onResponse start the
        // chooser directly.
        spWaveServer.GetLastData(idno).enqueue(object:Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var lastDataResult : String

                if(response.body() != null){
                    // string() reads the body stream, so it can be read only once.
                    lastDataResult = response.body()!!.string(); //回傳結果
                    //idno spo2 pulse i1 i2 i3 createdate

                    // A reply that is not JSON or lacks one of the seven keys shares nothing, as a failure.
                    try {
                        val tObject = JSONObject(lastDataResult);

                        // getString throws JSONException for a missing key.
                        val idno = tObject.getString("idno");
                        val spo2 = tObject.getString("spo2");
                        val pulse = tObject.getString("pulse");
                        val i1 = tObject.getString("i1");
                        val i2 = tObject.getString("i2");
                        val i3 = tObject.getString("i3");
                        val createdate = tObject.getString("createdate");
                        // The starting English values remain for any language not listed below;
                        // the "en" branch sets the same values.
                        var enUrl = "https://www.spo2-report.example/Eng/spwave_e_last.aspx?username1="+enUser;
                        // Example: idno A, date D, spo2 97 and pulse 72 give lines "A", "D",
                        // "SpO2:97", "Pulse:72", then I1, I2, I3 and the report link, one per
                        // line.
                        var msg = idno+"\n"+createdate+"\n"+"SpO2:"+spo2+"\n"+"Pulse:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                        var trigger = "Share";
                        if(language=="en"){
                            enUrl = "https://www.spo2-report.example/Eng/spwave_e_last.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"SpO2:"+spo2+"\n"+"Pulse:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "Share";
                        }else if(language=="cn"){
                            enUrl = "https://www.spo2-report.example/Sim/spwave_s_last_bjmo8.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"血氧:"+spo2+"\n"+"脉率:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "分享";
                        }else if(language=="tw"){
                            enUrl = "https://www.spo2-report.example/Sim/spwave_s_last_bjmo8.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"血氧:"+spo2+"\n"+"脈率:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "分享";

                        }else if(language=="ja"){
                            enUrl = "https://www.spo2-report.example/Jap/spwave_j_last.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"血中酸素:"+spo2+"\n"+"脈拍数:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "分享";
                        }else if(language=="ko"){
                            enUrl = "https://www.spo2-report.example/KR/spwave_k_last.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"혈중 산소:"+spo2+"\n"+"맥률:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "공유";
                        }else if(language=="ms"){
                            enUrl = "https://www.spo2-report.example/MY/spwave_m_last.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"Oksigen darah:"+spo2+"\n"+"Kadar nadi:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "Kongsi";
                        }else if(language=="es"){
                            enUrl = "https://www.spo2-report.example/ES/spwave_es_last.aspx?username1="+enUser;
                            msg = idno+"\n"+createdate+"\n"+"Oxígeno en sangre:"+spo2+"\n"+"Pulso:"+pulse+"\n"+"I1:"+i1+"\n"+"I2:"+i2+"\n"+"I3:"+i3+"\n"+enUrl;
                            trigger = "Compartir";

                        }

                        // A plain-text ACTION_SEND wrapped in a chooser titled with the localized
                        // trigger word, so the user picks the target app each time.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, msg)
                        startActivity(Intent.createChooser(intent, trigger))
                    } catch (e: JSONException) {
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

        })
    }

    /**
     * Runs finalization and GC, then deletes files under filesDir and cacheDir whose last change
     * is before now, which covers almost every existing file.
     */
    override fun onStop() {
        super.onStop()

        Runtime.getRuntime().runFinalization()
        Runtime.getRuntime().gc()
        clearCacheFolder(filesDir, System.currentTimeMillis())
        clearCacheFolder(cacheDir, System.currentTimeMillis())


    }

    /**
     * Same cleanup as onStop, run again when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()


        Runtime.getRuntime().runFinalization()
        Runtime.getRuntime().gc()
        clearCacheFolder(filesDir, System.currentTimeMillis())
        clearCacheFolder(cacheDir, System.currentTimeMillis())


    }





    /**
     * Depth-first: a folder's contents are cleared before the folder itself is tried, and
     * File.delete removes only empty folders. It returns the number of deletions; the callers
     * ignore it.
     */
    private fun clearCacheFolder(dir: File?, curTime: Long): Int {
        var deletedFiles = 0
        if (dir != null && dir.isDirectory) {
            try {
                // listFiles can return null when the folder can't be read; iterating it then
                // throws, and the catch below logs it and returns the count so far.
                for (child in dir.listFiles()) {
                    if (child.isDirectory) {
                        deletedFiles += clearCacheFolder(child, curTime)
                    }
                    // Files changed in the same millisecond as curTime or later are kept.
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++
                        }

                    }
                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

        }
        return deletedFiles
    }

}
