/*
 * Robolectric tests for the network paths: RecoveryFragment uploading to a local CloudServer, and
 * HomeActivity loading report pages, mailing reports, sharing readings and handling SSL errors.
 * The tests read the server's records and mails to see what reached it. Background work is awaited
 * with waitUntil or a fixed sleep, since uploads run on their own thread.
 */
package com.evronia.bjmo

import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.server.CloudServer
import com.evronia.bjmo.ui.activity.HomeActivity
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.fragment.HistoryFragment
import com.evronia.bjmo.ui.fragment.RecoveryFragment
import com.evronia.bjmo.utils.SpUtils
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.FileInputStream
import java.security.KeyStore
import java.security.cert.X509Certificate

class NetworkJobsTest : AppTest() {

    @Before
    fun server() {
        CloudServer.start()
        CloudServer.reset()
    }

    private fun recovery(user: String): Pair<MainActivity, RecoveryFragment> {
        // The saved device name is what setdata puts in i3.
        SpUtils.put(app, SpUtils.DEVICE_NAME, "MD300C")
        val main = open(MainActivity::class.java)
        val page = main.page<RecoveryFragment>()
        // Typing fires the page's TextWatcher, which saves the user code that setdata later puts
        // in idno.
        page.view!!.findViewById<EditText>(R.id.et_user_code).setText(user)
        return main to page
    }

    /**
     * Records are filtered by idno, so only this test's user counts.
     */
    private fun uploaded(user: String) = CloudServer.records.filter { it.get("idno").asString == user }

    @Test
    fun manualUploadSendsTheReadingAndOpensItsReport() {
        prefs().edit().putString("UPLOAD_MODE", "1").commit()
        val (main, page) = recovery("A123")
        val upload = page.view!!.findViewById<View>(R.id.btn_cloud_upload)
        // With no reading yet, upload shows no dialog.
        upload.performClick()
        Thread.sleep(500)
        assertTrue(uploaded("A123").isEmpty()) // no reading yet: nothing is sent
        EventBus.getDefault().post(RealTimeDataBean(72, 97, 25, 16))
        assertFalse(page.dialog.isShowing) // manual mode waits for the button
        upload.performClick()
        assertTrue(page.dialog.isShowing)
        val report = page.view!!.findViewById<View>(R.id.btn_cloud_db)
        // The report button becoming visible signals that the upload has finished.
        waitUntil(30) { report.visibility == View.VISIBLE }
        val record = uploaded("A123").single()
        // i1 is PI 25 divided by ten, i2 is the respiration 16, and i3 is the saved device name.
        assertEquals(listOf("97", "72", "2.5", "16", "MD300C"), listOf("spo2", "pulse", "i1", "i2", "i3").map { record.get(it).asString })
        assertEquals("Upload the SpO2 data to the cloud successfully", ShadowToast.getTextOfLatestToast())
        assertFalse(page.dialog.isShowing)
        // The report opens for the uploaded record: his is "0" and dt equals the createdate that
        // sendMessage kept.
        report.performClick()
        val home = shadowOf(main).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(listOf("A123", "A123", "en", "0", record.get("createdate").asString),
            listOf("uid", "uid0", "lang", "his", "dt").map { home.getStringExtra(it) })
    }

    @Test
    fun autoUploadStartsWithAReading() {
        // Mode "0" makes setdata start the upload itself.
        prefs().edit().putString("UPLOAD_MODE", "0").commit()
        val (_, page) = recovery("B456")
        EventBus.getDefault().post(RealTimeDataBean(80, 95, 12, 14))
        // The dialog is up at once, before the worker thread has had a reply.
        assertTrue(page.dialog.isShowing)
        waitUntil(30) { !page.dialog.isShowing }
        assertEquals("95", uploaded("B456").single().get("spo2").asString)
    }

    @Test
    fun aFailedUploadClosesTheDialogAndSaysSo() {
        prefs().edit().putString("UPLOAD_MODE", "1").commit()
        val (_, page) = recovery("F1")
        EventBus.getDefault().post(RealTimeDataBean(72, 97, 25, 16))
        // With the server down the upload fails, yet the dialog must still close and the toast
        // names the exception.
        CloudServer.stop()
        page.view!!.findViewById<View>(R.id.btn_cloud_upload).performClick()
        waitUntil { !page.dialog.isShowing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"))
    }

    @Test
    fun historyPageOpensTheHistoryList() {
        // JP selects a Japanese list page and lang "ja" for the report screen.
        setLanguage("JP")
        SpUtils.put(app, SpUtils.USER_CODE, "C789")
        val main = open(MainActivity::class.java)
        main.page<HistoryFragment>().view!!.findViewById<View>(R.id.btn_history).performClick()
        val home = follow(main, HomeActivity::class.java)
        // The history button passes his "1", while the upload page passes "0".
        assertEquals(listOf("C789", "1", "ja"), listOf("uid", "his", "lang").map { home.intent.getStringExtra(it) })
        assertEquals("https://www.spo2-report.example/Jap/spwlist_test_j.aspx?username1=C789", shadowOf(home.webView()).lastLoadedUrl)
    }

    private fun HomeActivity.webView() = findViewById<WebView>(R.id.webview1)

    /**
     * Drives the WebView client's onPageFinished directly with the given URL.
     */
    private fun HomeActivity.finishPage(url: String) = shadowOf(webView()).webViewClient.onPageFinished(webView(), url)

    @Test
    fun reportPagesFollowHisAndLang() {
        // his chooses between list pages ("1") and latest-wave pages ("0"), and lang chooses the
        // folder and suffix; every page loads with username1 set to the user from homeIntent.
        val urls = mapOf(
            ("1" to "en") to "Eng/spwlist_test_e.aspx", ("1" to "tw") to "Sim/spwlist_test_s_bjmo8.aspx",
            ("1" to "es") to "ES/spwlist_test_es.aspx", ("0" to "ko") to "KR/spwave_k_last.aspx",
            ("0" to "ms") to "MY/spwave_m_last.aspx", ("0" to "cn") to "Sim/spwave_s_last_bjmo8.aspx")
        for ((extras, page) in urls) {
            val home = open(HomeActivity::class.java, homeIntent(extras.first, extras.second))
            assertEquals("https://www.spo2-report.example/$page?username1=A123", shadowOf(home.webView()).lastLoadedUrl)
        }
    }

    @Test
    fun reportScreenClearsItsFilesWhenStopped() {
        val controller = org.robolectric.Robolectric.buildActivity(HomeActivity::class.java, homeIntent("1", "en")).setup()
        val home = controller.get()
        val files = listOf(java.io.File(home.filesDir, "page.html"), java.io.File(home.cacheDir, "web/img.png"))
        for (f in files) {
            f.parentFile!!.mkdirs()
            f.writeText("x")
            f.setLastModified(System.currentTimeMillis() - 60000)
        }
        // Stopping the screen deletes the files in both the files and cache directories,
        // subfolders included.
        controller.pause().stop()
        assertEquals(listOf(false, false), files.map { it.exists() })
        controller.destroy()
    }

    @Test
    fun shareButtonOnlyOnLatestWavePages() {
        val home = open(HomeActivity::class.java, homeIntent("1", "en"))
        val share = home.findViewById<View>(R.id.btn_share_page)
        home.finishPage("https://www.spo2-report.example/Eng/spwlist_test_e.aspx?username1=A123")
        assertEquals(View.GONE, share.visibility)
        // Each latest-wave page shows the button, and the plain Sim latest page without the _bjmo8
        // suffix hides it again before the next page is tried.
        for (page in listOf("Eng/spwave_e_last", "Jap/spwave_j_last", "KR/spwave_k_last", "MY/spwave_m_last", "ES/spwave_es_last", "Sim/spwave_s_last_bjmo8")) {
            home.finishPage("https://www.spo2-report.example/$page.aspx?username1=A123")
            assertEquals(page, View.VISIBLE, share.visibility)
            home.finishPage("https://www.spo2-report.example/Sim/spwave_s_last.aspx?username1=A123")
            assertEquals(View.GONE, share.visibility)
        }
    }

    /**
     * Puts a reading straight into the server, so report, mail and share can see it without an
     * upload.
     */
    private fun store(user: String, date: String) = CloudServer.records.add(JsonParser().parse(
        """{"idno":"$user","spo2":98,"pulse":66,"i1":1.5,"i2":14,"i3":"MD300C","createdate":"$date"}""").asJsonObject)

    @Test
    fun firstFinishedPageMailsTheReportOnce() {
        store("D1", "2026-12-17 10:00:00")
        val home = open(HomeActivity::class.java, homeIntent("0", "en", "D1", "2026-12-17 10:00:00"))
        // The loading dialog stays up until the first page finishes.
        assertTrue(home.loadingDialog!!.isShowing)
        home.finishPage("https://www.spo2-report.example/Eng/spwave_e_last.aspx?username1=D1")
        assertFalse(home.loadingDialog!!.isShowing)
        // A second finish must not mail again, and the sleep gives any late second mail time to
        // arrive.
        home.finishPage("https://www.spo2-report.example/Eng/spwave_e_last.aspx?username1=D1")
        waitUntil { CloudServer.mails.isNotEmpty() }
        Thread.sleep(500)
        assertEquals(1, CloudServer.mails.size)
        assertTrue(CloudServer.mails[0], CloudServer.mails[0].startsWith("MAIL report to D1 lang=en from=iSpO2"))
    }

    @Test
    fun shareSendsTheLastReadingInTheLanguage() {
        store("E2", "2026-12-17 11:00:00")
        // TW sets the chooser title, the value labels and the linked page.
        setLanguage("TW")
        val home = open(HomeActivity::class.java, homeIntent("0", "tw", "E2"))
        home.findViewById<View>(R.id.btn_share_page).performClick()
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text holds the user, the createdate, the five stored values with their labels, then
        // the report link, one per line.
        assertEquals("E2\n2026-12-17 11:00:00\n血氧:98\n脈率:66\nI1:1.5\nI2:14\nI3:MD300C\n" +
            "https://www.spo2-report.example/Sim/spwave_s_last_bjmo8.aspx?username1=E2", text)

        // A user with no stored reading shares nothing, even after a wait and an idle main looper.
        val unknown = open(HomeActivity::class.java, homeIntent("0", "en", "NOBODY"))
        unknown.findViewById<View>(R.id.btn_share_page).performClick()
        Thread.sleep(1500)
        idleMain()
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    fun sslErrorWithAnUnknownCertificateIsMailedAndCancelled() {
        val store = KeyStore.getInstance("PKCS12")
        // The certificate comes from the keystore whose path is in test.server.keystore.
        FileInputStream(System.getProperty("test.server.keystore")).use { store.load(it, "changeit".toCharArray()) }
        val cert = SslCertificate(store.getCertificate("server") as X509Certificate)
        val home = open(HomeActivity::class.java, homeIntent("0", "en"))
        var outcome = ""
        val handler = object : SslErrorHandler() {
            override fun proceed() { outcome = "proceed" }
            override fun cancel() { outcome = "cancel" }
        }
        shadowOf(home.webView()).webViewClient.onReceivedSslError(home.webView(), handler,
            SslError(SslError.SSL_UNTRUSTED, cert, "https://www.spo2-report.example/"))
        // The error is cancelled rather than proceeded, the message view is shown, and one mail
        // reports it.
        assertEquals("cancel", outcome)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvMsg).visibility)
        waitUntil { CloudServer.mails.isNotEmpty() }
        assertEquals("MAIL to mail: " + home.getString(R.string.ssl_error_msg), CloudServer.mails.single())
    }
}
