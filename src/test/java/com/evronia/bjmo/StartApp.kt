package com.evronia.bjmo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evronia.bjmo.server.CloudServer
import com.evronia.bjmo.ui.activity.BleBindingActivity
import com.evronia.bjmo.ui.activity.HomeActivity
import com.evronia.bjmo.ui.activity.LangActivity
import com.evronia.bjmo.ui.activity.MailActivity
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.activity.UploadActivity
import com.evronia.bjmo.ui.fragment.HistoryFragment
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README), not a test: runs the app from its launcher with the server
 * stand-in, walks by the app's own buttons to each screen and prints what each shows; with
 * Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE) it writes a PNG of each screen to target/screens/.
 */
class StartApp : AppTest() {
    /**
     * Counts saved pictures, so files are numbered in visit order.
     */
    private var shot = 0

    /**
     * Runs pending main-thread work first, so the text printed is what the screen shows after its
     * posted updates.
     */
    private fun show(name: String, screen: Activity) {
        idleMain()
        val root = screen.window.decorView
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // Views that are hidden or have no visible area on screen are skipped, children
            // included, such as pager pages that are off screen.
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotEmpty()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== $name (${screen.javaClass.simpleName}): " + texts.joinToString(" | "))
        // A PNG is written only under native graphics and only once the window has a width, since
        // a bitmap cannot be made with zero size.
        if (GraphicsMode.Mode.NATIVE.name == System.getProperty("robolectric.graphicsMode") && root.width > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The third picture, taken of pager page 1, becomes target/screens/03-main-page-1.png.
            val file = File("target/screens/%02d-%s.png".format(++shot, name))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /**
     * Clicks a button on one screen and opens the activity it started, checked to be of class to.
     */
    private fun <T : Activity> tap(from: Activity, id: Int, to: Class<T>): T {
        from.findViewById<View>(id).performClick()
        return follow(from, to)
    }

    @Test
    fun start() {
        CloudServer.start()
        bluetoothOn()
        val splash = launchApp()
        show("splash", splash)
        // Five seconds lets the splash fade finish and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        var main = follow(splash, MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        // Pages switch without smooth scrolling, so each page is in place before it is shown.
        for (i in 0 until pager.adapter!!.count) {
            pager.setCurrentItem(i, false)
            show("main-page-$i", main)
        }
        // The also block runs before show gets its argument, so each screen's way back is tapped
        // and main is replaced before that screen is printed.
        show("bind", tap(main, R.id.btn_bind, BleBindingActivity::class.java).also { main = tap(it, R.id.tv_back, MainActivity::class.java) })
        show("language", tap(main, R.id.btn_lang, LangActivity::class.java).also { main = tap(it, R.id.btn_main_page, MainActivity::class.java) })
        show("mail", tap(main, R.id.btn_mail, MailActivity::class.java).also { main = tap(it, R.id.btn_threshold, MainActivity::class.java) })
        show("upload", tap(main, R.id.btn_upload, UploadActivity::class.java).also { main = tap(it, R.id.btn_main_page, MainActivity::class.java) })
        // Page 3 is the history page, whose button opens the report screen.
        main.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(3, false)
        main.page<HistoryFragment>().view!!.findViewById<View>(R.id.btn_history).performClick()
        val home = follow(main, HomeActivity::class.java)
        show("history", home)
        show("main", tap(home, R.id.btn_main_page, MainActivity::class.java))
    }
}
