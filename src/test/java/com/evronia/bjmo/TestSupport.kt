package com.evronia.bjmo

import android.Manifest
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ComponentController
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

val app get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app.getSharedPreferences("SPO2_CONFIG", Context.MODE_PRIVATE)

fun setLanguage(code: String) {
    prefs().edit().putBoolean("isFirst", false).putString("CURRENT_LANGUAGE", code).commit()
}

/** Runs the app in Robolectric; each test's screens and services are destroyed after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val started = ArrayList<ComponentController<*, *>>()

    @After
    fun closeAll() {
        for (c in started.reversed()) {
            runCatching { c.destroy() }
        }
        started.clear()
        if (EventBus.getDefault().isRegistered(recorder)) EventBus.getDefault().unregister(recorder)
    }

    /** The manifest's launcher activity, started as the launcher starts it. */
    fun launchApp(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    /** Starts the activity that [from] started last, as the system would, 200 ms after a button's highlight. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val intent = shadowOf(from).nextStartedActivity!!
        check(intent.component!!.className == cls.name) { "started ${intent.component}" }
        return open(cls, intent)
    }

    /** Creates the service that [from] started last; Robolectric starts none by itself. */
    fun <T : Service> startedService(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedService!!
        check(intent.component!!.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildService(cls, intent).also { started += it }.create().get()
    }

    val recorder = EventRecorder()

    /** Records every event posted on the app's EventBus from now on. */
    fun recordEvents() = EventBus.getDefault().register(recorder)
}

class EventRecorder {
    val events = CopyOnWriteArrayList<Any>()

    @Subscribe
    fun on(event: Any) {
        events += event
    }
}

/** What the report pages are opened with, as HistoryFragment and RecoveryFragment open them. */
fun homeIntent(his: String, lang: String, user: String = "A123", dt: String = ""): Intent =
    Intent(app, com.evronia.bjmo.ui.activity.HomeActivity::class.java).putExtra("uid", user).putExtra("uid0", user)
        .putExtra("lang", lang).putExtra("his", his).putExtra("dt", dt)

fun idleMain() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

/** Idles the main looper until [done] holds, for work that other threads post to it. */
fun waitUntil(seconds: Long = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        idleMain()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

inline fun <reified T : Fragment> Activity.page(): T =
    (this as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()

fun Fragment.chart(id: Int): LineChart = view!!.findViewById(id)

fun LineChart.ys(): List<Float> = (data.getDataSetByIndex(0) as LineDataSet).values.map { it.y }

// The oximeter, played through Robolectric's Bluetooth shadows.

val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

fun bluetoothOn() {
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    shadowOf(adapter).setEnabled(true)
}

fun device(mac: String, name: String): BluetoothDevice =
    adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }

/** A local-name AD structure: type 9 is the complete name, 8 the short one. */
fun nameRecord(type: Int, name: String) = byteArrayOf((name.length + 1).toByte(), type.toByte()) + name.toByteArray()

/** The device advertises once to every running LE scan. */
fun advertise(d: BluetoothDevice, record: ByteArray = ByteArray(0)) =
    ArrayList(shadowOf(adapter).leScanCallbacks).forEach { it.onLeScan(d, -60, record) }

/** The device accepts the app's connection, offering these service/characteristic pairs. */
fun acceptConnection(d: BluetoothDevice, vararg chars: Pair<UUID, UUID>): BluetoothGatt {
    val gatt = shadowOf(d).bluetoothGatts.last()
    for ((service, list) in chars.groupBy({ it.first }, { it.second })) {
        val s = BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for (c in list) {
            s.addCharacteristic(BluetoothGattCharacteristic(c, 0x3A, 0x11).also {
                it.addDescriptor(BluetoothGattDescriptor(com.evronia.bjmo.utils.BleHelpUtils.CCID, 0x11))
            })
        }
        shadowOf(gatt).addDiscoverableService(s)
    }
    shadowOf(gatt).notifyConnection(d.address)
    return gatt
}

fun BluetoothGatt.send(service: UUID, char: UUID, frame: ByteArray) =
    shadowOf(this).gattCallback.onCharacteristicChanged(this, getService(service).getCharacteristic(char), frame)

fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

/** Private state of the app's own classes, where nothing public shows it. */
fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this)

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
