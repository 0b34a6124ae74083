package com.evronia.bjmo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app.getSharedPreferences("SPO2_CONFIG", Context.MODE_PRIVATE)

fun setLanguage(code: String) {
    prefs().edit().putBoolean("isFirst", false).putString("CURRENT_LANGUAGE", code).commit()
}

/** The manifest's launcher activity, started as the launcher starts it. */
fun launchApp(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Starts the activity that [from] started last, as the system would. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity!!
    check(intent.component!!.className == cls.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds, for work that other threads post to it. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        idleMain()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.click() = check(performClick())

private class ExitTrapped(val status: Int) : SecurityException()

/** Runs [block] and returns the status it passed to System.exit, which is trapped, not done. */
@Suppress("DEPRECATION")
fun trapExit(block: () -> Unit): Int? {
    val saved = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkExit(status: Int) = throw ExitTrapped(status)
        override fun checkPermission(perm: java.security.Permission) {}
    })
    try {
        block()
    } catch (e: ExitTrapped) {
        return e.status
    } finally {
        System.setSecurityManager(saved)
    }
    return null
}
