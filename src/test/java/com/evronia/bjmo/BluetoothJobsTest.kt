/*
 * Robolectric tests for the app's Bluetooth paths: binding on the splash and bind screens,
 * BleService connecting to each oximeter family and decoding its frames into event-bus beans,
 * reconnecting, and the pages drawing those beans. Helpers inherited from AppTest (advertise,
 * device, waitUntil and others) drive the scans, and connect and sendUntilHeard below set up a
 * live link and record what the service posts. Each decoding test sends hand-built frames and
 * compares the beans. Their constructor order is pulse, SpO2, PI, respiration, as the upload test
 * in NetworkJobsTest confirms against RecoveryFragment's fields.
 */
package com.evronia.bjmo

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evronia.bjmo.event.BleConnEvent
import com.evronia.bjmo.mvp.contract.BleBindContract
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import com.evronia.bjmo.mvp.model.bean.DriveGainBean
import com.evronia.bjmo.mvp.model.bean.RealTimeBean
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.mvp.model.bean.RealTimeWaveDataBean
import com.evronia.bjmo.mvp.presenter.BleBindPresenter
import com.evronia.bjmo.service.BleService
import com.evronia.bjmo.ui.activity.BleBindingActivity
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.fragment.RealTimeCurveFragment
import com.evronia.bjmo.ui.fragment.RealTimeWaveFragment
import com.evronia.bjmo.utils.BleHelpUtils
import com.evronia.bjmo.utils.SpUtils
import com.evronia.bjmo.widget.RpSurView
import com.vise.baseble.ViseBle
import com.vise.baseble.callback.IConnectCallback
import com.vise.baseble.common.BleExceptionCode
import com.vise.baseble.exception.BleException
import com.vise.baseble.core.DeviceMirror
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.UUID

/**
 * Fixed MACs for the three oximeter kinds used below, plus one unrelated device.
 */
const val FSRK_MAC = "00:11:22:33:44:01"
const val MD_MAC = "00:11:22:33:44:02"
const val HAND_MAC = "00:11:22:33:44:03"
const val OTHER_MAC = "00:11:22:33:44:04"

class BluetoothJobsTest : AppTest() {

    @Test
    fun splashBindsTheFirstOximeterItScans() {
        bluetoothOn()
        val splash = launchApp()
        // The unrelated device is advertised first and must be passed over.
        advertise(device(OTHER_MAC, "Thermo 7"))
        advertise(device(MD_MAC, "MD300C"))
        waitUntil { SpUtils.get(app, SpUtils.DEVICE_MAC, "") != "" }
        assertEquals(MD_MAC, SpUtils.get(app, SpUtils.DEVICE_MAC, ""))
        assertEquals("MD300C", SpUtils.get(app, SpUtils.DEVICE_NAME, ""))
        // The MD device's name sets BJFINGER_MODE both in preferences and in Constants.mMode, and
        // binding moves the splash on to the main screen.
        assertEquals(Constants.BJFINGER_MODE, SpUtils.get(app, SpUtils.DEVICE_MODE, 0))
        assertEquals(Constants.BJFINGER_MODE, Constants.mMode)
        assertTrue(prefs().getBoolean("HAS_BOUND", false))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashAsksForPermissionsThenBluetoothThenScans() {
        // With Bluetooth off, no scan may start before the permissions are granted and Bluetooth
        // is enabled.
        shadowOf(adapter).setEnabled(false)
        val splash = launchApp()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        bluetoothOn()
        shadowOf(adapter).setEnabled(false)
        // The adapter is off again when the grants arrive, so the grants lead to the system enable
        // request rather than to a scan.
        splash.onRequestPermissionsResult(100, arrayOf("scan", "connect"),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val request = shadowOf(splash).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        shadowOf(adapter).setEnabled(true)
        // Exactly one scan starts, and only after RESULT_OK.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(1, shadowOf(adapter).leScanCallbacks.size)
    }

    @Test
    fun anInterruptedPermissionRequestAsksForNothingMore() {
        shadowOf(adapter).setEnabled(false)
        // Both screens that ask for permissions are covered: an empty result, as when the request
        // is interrupted, must start nothing further.
        for (screen in listOf(launchApp(), open(BleBindingActivity::class.java))) {
            while (shadowOf(screen).nextStartedActivityForResult != null) continue // the permission request
            screen.onRequestPermissionsResult(100, arrayOf(), intArrayOf())
            assertNull(shadowOf(screen).nextStartedActivityForResult)
        }
    }

    @Test
    fun splashLeavesOnceAndStopsScanningWhenItCloses() {
        bluetoothOn()
        val splash = launchApp()
        // Six seconds with no device is enough for the splash to open the main screen on its own.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // A device found after the fade does not open the main page a second time.
        advertise(device(MD_MAC, "MD300C"))
        waitUntil { SpUtils.get(app, SpUtils.DEVICE_MAC, "") != "" }
        assertNull(shadowOf(splash).nextStartedActivity)
        // Closed with nothing found, the splash scans no more.
        launchApp()
        assertEquals(1, shadowOf(adapter).leScanCallbacks.size)
        closeAll()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun bindScreenListsOximetersAndBindsTheTappedOne() {
        // The saved MAC marks which listed row counts as the bound one.
        SpUtils.put(app, SpUtils.DEVICE_MAC, MD_MAC)
        bluetoothOn()
        val screen = open(BleBindingActivity::class.java)
        assertEquals(screen.getString(R.string.bind_device_en), screen.text(R.id.tv_scan))
        val list = screen.findViewById<RecyclerView>(R.id.rv_device)
        // Each find is handed on from its own worker thread, so the next waits for the first.
        advertise(device(FSRK_MAC, "FSRK-01"))
        waitUntil { list.childCount == 1 }
        advertise(device(OTHER_MAC, "Watch"))
        advertise(device(MD_MAC, "MD300C"))
        waitUntil { list.childCount == 2 }
        val rows = (0..1).map { list.getChildAt(it) }
        assertEquals(listOf("FSRK-01", "MD300C"), rows.map { it.findViewById<android.widget.TextView>(R.id.tv_devicename).text.toString() })
        // Only the MD row, whose MAC matches the saved one, shows the bound mark, and the
        // unrelated device gets no row at all.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.tv_mac_bind).visibility })
        // Tapping the first row binds the finger device in its place with FINGER_MODE and leads
        // back to MainActivity.
        rows[0].performClick()
        assertEquals(FSRK_MAC, SpUtils.get(app, SpUtils.DEVICE_MAC, ""))
        assertEquals(Constants.FINGER_MODE, SpUtils.get(app, SpUtils.DEVICE_MODE, 0))
        follow(screen, MainActivity::class.java)
    }

    /** MainActivity starts BleService for the saved MAC; the device accepts and notifies. */
    private fun connect(mac: String, name: String, record: ByteArray, vararg chars: Pair<UUID, UUID>): Pair<BleService, android.bluetooth.BluetoothGatt> {
        SpUtils.put(app, SpUtils.DEVICE_MAC, mac)
        val main = open(MainActivity::class.java)
        val service = startedService(main, BleService::class.java)
        val d = device(mac, name)
        advertise(d, record)
        // Recording starts after advertising, so the single event asserted below is the connect
        // event.
        recordEvents()
        val gatt = acceptConnection(d, *chars)
        assertEquals(BleConnEvent(true), recorder.events.single())
        return service to gatt
    }

    /** The app subscribes 300 ms after connecting: the device repeats its first frame until heard. */
    private fun sendUntilHeard(gatt: android.bluetooth.BluetoothGatt, service: UUID, char: UUID, frame: ByteArray): Any {
        val before = recorder.events.size
        // Each poll resends the frame; the loop ends at the first new event, which is returned as
        // the decoded bean.
        waitUntil {
            gatt.send(service, char, frame)
            recorder.events.size > before
        }
        return recorder.events.last()
    }

    @Test
    fun serviceReadsAFingerOximeterAndWritesTheThreshold() {
        val (service, gatt) = connect(FSRK_MAC, "FSRK-01", nameRecord(9, "FSRK-01"),
            BleHelpUtils.FINGER_SERVICE_UUID to BleHelpUtils.FINGER_CHAR_UUID,
            BleHelpUtils.THRESHOLD_SERVICE_UUID to BleHelpUtils.THRESHOLD_CHAR_UUID)
        // Connecting to the finger device sets FINGER_MODE in Constants.
        assertEquals(Constants.FINGER_MODE, Constants.mMode)
        // Type 2 frame: bytes 2 to 5 are SpO2 97, pulse 72, respiration 18 and PI 25, which gives
        // RealTimeDataBean(72, 97, 25, 18).
        val reading = sendUntilHeard(gatt, BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 2, 97, 72, 18, 25, 0, 0))
        assertEquals(RealTimeDataBean(72, 97, 25, 18), reading)
        // Type 0 frame: the ten bytes after the two-byte header become the pulse wave.
        gatt.send(BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10))
        val wave = recorder.events.last() as RealTimeBean
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), wave.ppgdata)
        // Type 1 frame: DriveGainBean carries the 15th byte, -1, as the string "-1".
        gatt.send(BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, -1))
        assertEquals("-1", (recorder.events.last() as DriveGainBean).gain)
        // Type 2 frames are used only at exactly 8 bytes, short type 0 frames are dropped.
        val heard = recorder.events.size
        gatt.send(BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 2, 97, 72, 18, 25, 0))
        gatt.send(BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 0, 1, 2, 3))
        assertEquals(heard, recorder.events.size)

        // The threshold frame and the date are checked as written bytes. Only the first three
        // fields of the date are compared, since the clock can move between now and the write.
        service.writetreshold()
        assertArrayEquals(bytes(0xff, 0x01, 0x50, 0x32, 0x64, 0xc8, 0xae), shadowOf(gatt).latestWrittenBytes)
        val now = Calendar.getInstance()
        service.writedate(service.field("mdeviceMirror") as DeviceMirror)
        val date = shadowOf(gatt).latestWrittenBytes
        // The layout is year minus 2000, then a 1-based month, then the day, the same layout
        // AppUtils.getByteDates builds.
        assertArrayEquals(bytes(now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), date.copyOf(3))
        // Dropping the link posts BleConnEvent(false).
        shadowOf(gatt).notifyDisconnection(FSRK_MAC)
        assertEquals(BleConnEvent(false), recorder.events.last())
    }

    @Test
    fun heNotifyAndIndicateChannelsWorkWhenCalled() {
        // The HE channel gets a subscription from the explicit bleNotifyMode call below.
        val he = BleHelpUtils.HE_SERVICE_UUID to BleHelpUtils.HE_CHAR_UUID
        val (service, gatt) = connect(FSRK_MAC, "FSRK-01", nameRecord(9, "FSRK-01"),
            BleHelpUtils.FINGER_SERVICE_UUID to BleHelpUtils.FINGER_CHAR_UUID, he)
        sendUntilHeard(gatt, BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID, bytes(0x81, 2, 97, 72, 18, 25, 0, 0))
        val mirror = service.field("mdeviceMirror") as DeviceMirror
        BleHelpUtils.bleNotifyMode(mirror, he.first, he.second)
        // HE vitals put PI before respiration: bytes 2 to 5 give pulse 71, SpO2 96, PI 30 and
        // respiration 17, unlike the finger layout.
        gatt.send(he.first, he.second, bytes(0, 2, 71, 96, 30, 17))
        assertEquals(RealTimeDataBean(71, 96, 30, 17), recorder.events.last())
        // A 17-byte type 0 frame yields respiration from its last five bytes, the values 11 to 15.
        gatt.send(he.first, he.second, bytes(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))
        assertArrayEquals(bytes(11, 12, 13, 14, 15), (recorder.events.last() as RealTimeBean).rpdata)
        // Indicate mode is checked through the value it writes to the CCID descriptor.
        BleHelpUtils.bleIndicateMode(mirror)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
            gatt.getService(he.first).getCharacteristic(he.second).getDescriptor(BleHelpUtils.CCID).value)
    }

    @Test
    fun serviceReconnectsAfterAConnectErrorUntilItStops() {
        SpUtils.put(app, SpUtils.DEVICE_MAC, FSRK_MAC)
        val service = startedService(open(MainActivity::class.java), BleService::class.java)
        val d = device(FSRK_MAC, "FSRK-01")
        advertise(d)
        // The connect callback is taken out now so it can be fired after the service has been
        // destroyed.
        val callback = ViseBle.getInstance().field("deviceMirror")!!.field("connectCallback") as IConnectCallback
        // Scanning has already stopped once the device was found.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        recordEvents()
        // A failed connect reports the link as down exactly once.
        shadowOf(d).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(BleConnEvent(false), recorder.events.single())
        // It scans for the device again.
        assertEquals(1, shadowOf(adapter).leScanCallbacks.size)
        // Once the service is gone, a late connect error starts no new attempt.
        service.onDestroy()
        callback.onConnectFailure(BleException(BleExceptionCode.CONNECT_ERR, "late"))
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun serviceWritesNothingBeforeAConnection() {
        SpUtils.put(app, SpUtils.DEVICE_MAC, FSRK_MAC)
        val service = startedService(open(MainActivity::class.java), BleService::class.java)
        val d = device(FSRK_MAC, "FSRK-01")
        advertise(d)
        // Neither threshold call may write while only an advertisement has been seen, so the last
        // GATT object stays unwritten.
        service.writetreshold()
        service.readtreshold()
        assertNull(shadowOf(shadowOf(d).bluetoothGatts.last()).latestWrittenBytes)
    }

    @Test
    fun serviceReadsAHandOximeter() {
        val (_, gatt) = connect(HAND_MAC, "Oximeter PRO", ByteArray(0),
            BleHelpUtils.HAND_SERVICE_UUID to BleHelpUtils.HAND_CHAR_UUID)
        assertEquals(Constants.HAND_MODE, Constants.mMode)
        // PI is byte 4 plus byte 7 times 250.
        val reading = sendUntilHeard(gatt, BleHelpUtils.HAND_SERVICE_UUID, BleHelpUtils.HAND_CHAR_UUID, bytes(0, 2, 66, 98, 16, 20, 0, 2))
        // 16 + 2 × 250 = 516; pulse 66 and SpO2 98 come from bytes 2 and 3, and respiration 20
        // from byte 5.
        assertEquals(RealTimeDataBean(66, 98, 516, 20), reading)
        gatt.send(BleHelpUtils.HAND_SERVICE_UUID, BleHelpUtils.HAND_CHAR_UUID, bytes(0, 2, 66, 98, 16, 20, 0, -1))
        // Byte 7 is read as signed: 16 + (-1) × 250 = -234.
        assertEquals(-234, (recorder.events.last() as RealTimeDataBean).pi)
        gatt.send(BleHelpUtils.HAND_SERVICE_UUID, BleHelpUtils.HAND_CHAR_UUID, bytes(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))
        assertArrayEquals(bytes(11, 12, 13, 14, 15), (recorder.events.last() as RealTimeBean).rpdata)
    }

    @Test
    fun serviceReadsAnMdOximeter() {
        val (_, gatt) = connect(MD_MAC, "MD300C", ByteArray(0),
            BleHelpUtils.BJFINGER_SERVICE_UUID to BleHelpUtils.BJFINGER_CHAR_UUID)
        assertEquals(Constants.BJFINGER_MODE, Constants.mMode)
        // Five 24-bit little-endian samples.
        val wave = sendUntilHeard(gatt, BleHelpUtils.BJFINGER_SERVICE_UUID, BleHelpUtils.BJFINGER_CHAR_UUID,
            bytes(1, 1, 2, 3, 0xc4, 9, 0, 0, 0, 0, 0, 0, 0, 0xff, 0xff, 0xff)) as RealTimeWaveDataBean
        // 1 + 2×256 + 3×65536 = 197121, 0xC4 + 9×256 = 2500, and three 0xFF bytes give 16777215,
        // so the sample bytes are read unsigned.
        assertArrayEquals(intArrayOf(197121, 2500, 0, 0, 16777215), wave.ppgdata)
        // Vitals: red, IR, byte 5, and the SFLOAT of bytes 11-12 (0xF3E8 = 100.0) times ten.
        gatt.send(BleHelpUtils.BJFINGER_SERVICE_UUID, BleHelpUtils.BJFINGER_CHAR_UUID,
            bytes(0, 98, 0, 72, 0, 18, 0, 0, 0, 0, 0, 0xe8, 0xf3))
        // That gives SpO2 98 from byte 1, pulse 72 from byte 3, respiration 18 from byte 5 and PI
        // 1000.
        assertEquals(RealTimeDataBean(72, 98, 1000, 18), recorder.events.last())
        // Vitals need 13 bytes, wave frames exactly 16.
        val heard = recorder.events.size
        // 12 bytes, one short of a vitals frame.
        gatt.send(BleHelpUtils.BJFINGER_SERVICE_UUID, BleHelpUtils.BJFINGER_CHAR_UUID, bytes(0, 98, 0, 72, 0, 18, 0, 0, 0, 0, 0, 0xe8))
        // 15 bytes, one short of a wave frame.
        gatt.send(BleHelpUtils.BJFINGER_SERVICE_UUID, BleHelpUtils.BJFINGER_CHAR_UUID, bytes(1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14))
        assertEquals(heard, recorder.events.size)
    }

    @Test
    fun fingerOximeterWithOnlyAShortNameUsesTheSecondChannel() {
        // Advertising only the shortened name (record type 8, where a complete name is type 9)
        // makes the service read FINGER_CHAR_UUID_2.
        val (_, gatt) = connect(FSRK_MAC, "FSRK-02", nameRecord(8, "FSRK"),
            BleHelpUtils.FINGER_SERVICE_UUID to BleHelpUtils.FINGER_CHAR_UUID_2)
        val reading = sendUntilHeard(gatt, BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID_2, bytes(0x81, 2, 96, 70, 15, 30, 0, 0))
        // Same type 2 layout as the first finger channel.
        assertEquals(RealTimeDataBean(70, 96, 30, 15), reading)
    }

    @Test
    fun presenterReportsOtherNamesOncePerAddressAndNeedsAView() {
        bluetoothOn()
        ViseBle.getInstance().init(app)
        // A presenter with no view attached must refuse to scan.
        assertThrows(RuntimeException::class.java) { BleBindPresenter().startscan() }
        val errors = ArrayList<String>()
        val lists = ArrayList<List<BleBindBean>>()
        val presenter = BleBindPresenter()
        presenter.attachView(object : BleBindContract.View {
            override fun setBleList(itemlist: ArrayList<BleBindBean>?) { lists += ArrayList(itemlist!!) }
            override fun showError(errorMsg: String, errorCode: Int) { errors += errorMsg }
        })
        presenter.startscan()
        // Each device is advertised twice, yet the unrecognised one yields a single NotFound error
        // and the oximeter a single list entry, so repeats from one address are ignored.
        advertise(device(OTHER_MAC, "Watch"))
        advertise(device(OTHER_MAC, "Watch"))
        advertise(device(FSRK_MAC, "FSRK-01"))
        advertise(device(FSRK_MAC, "FSRK-01"))
        waitUntil { lists.isNotEmpty() }
        assertEquals(listOf("NotFound"), errors)
        assertEquals(listOf(listOf(BleBindBean("FSRK-01", FSRK_MAC, 0))), lists)
    }

    @Test
    fun curvesPlotTheReadingsMainActivityHandsOn() {
        val main = open(MainActivity::class.java)
        val curve = main.page<RealTimeCurveFragment>()
        // The limit lines sit at 30 and 100 for SpO2, and at 6 and 24 for PI, with the PI axis
        // topped at 30.
        assertEquals(listOf(30f, 100f), curve.chart(R.id.lc_spo).axisLeft.limitLines.map { it.limit })
        assertEquals(listOf(6f, 24f, 30f), curve.chart(R.id.lc_pi).axisLeft.let { a -> a.limitLines.map { it.limit } + a.axisMaximum })
        // Out-of-range values plot as 0: SpO2 127, pulse 300, respiration 80 and PI 400 (40 after
        // the division by ten, above the 30 top) all become 0.
        EventBus.getDefault().post(RealTimeDataBean(0, 127, 25, 16))
        EventBus.getDefault().post(RealTimeDataBean(300, 97, 400, 80))
        EventBus.getDefault().post(RealTimeDataBean(75, 98, 12, 20))
        assertEquals(listOf(0f, 97f, 98f), curve.chart(R.id.lc_spo).ys())
        assertEquals(listOf(0f, 0f, 75f), curve.chart(R.id.lc_pr).ys())
        assertEquals(listOf(16f, 0f, 20f), curve.chart(R.id.lc_rr).ys())
        assertEquals(listOf(2.5f, 0f, 1.2f), curve.chart(R.id.lc_pi).ys())
        val pi = curve.chart(R.id.lc_pi).data.getDataSetByIndex(0) as com.github.mikephil.charting.data.LineDataSet
        // The PI label formatter prints 1.2 for the third point but leaves the first point's label
        // blank.
        assertEquals("1.2", pi.valueFormatter.getFormattedValue(1.2f, pi.values[2], 0, null))
        assertEquals("", pi.valueFormatter.getFormattedValue(2.5f, pi.values[0], 0, null))
        assertEquals(View.VISIBLE, curve.chart(R.id.lc_spo).visibility)
        // A disconnect hides the SpO2 chart through MainActivity's clear call.
        EventBus.getDefault().post(BleConnEvent(false))
        assertEquals(View.INVISIBLE, curve.chart(R.id.lc_spo).visibility)
    }

    @Test
    fun waveDrawsPulseRespirationAndMdWaves() {
        val main = open(MainActivity::class.java)
        val wave = main.page<RealTimeWaveFragment>()
        val pulse = wave.chart(R.id.lc_wave)
        // 25 posts of 10 pulse samples fill the 250-point window; x = 100 reads 2s, which is 50
        // points a second and 5 s per window.
        repeat(25) { EventBus.getDefault().post(RealTimeBean(ByteArray(10) { 50 }, bytes(1, 2, 3, 4, 200))) }
        assertEquals(250, pulse.data.getDataSetByIndex(0).values.size)
        assertEquals("2s", pulse.xAxis.valueFormatter.getFormattedValue(100f, null))
        // The 251st point starts a new window at x = 0, and its labels start at 5 s.
        EventBus.getDefault().post(RealTimeBean(ByteArray(10) { 50 }, bytes(1, 2, 3, 4, 200)))
        assertEquals(10, pulse.data.getDataSetByIndex(0).values.size)
        // After the wrap, the same x reads 2 + 5 = 7 s.
        assertEquals("7s", pulse.xAxis.valueFormatter.getFormattedValue(100f, null))
        @Suppress("UNCHECKED_CAST")
        val rp = wave.view!!.findViewById<RpSurView>(R.id.rp_view).field("ecg0Datas") as Collection<Int>
        // The respiration byte 200 comes back as 200, so those bytes are read unsigned.
        assertEquals(listOf(1, 2, 3, 4, 200), rp.take(5))

        EventBus.getDefault().post(RealTimeWaveDataBean(intArrayOf(2500, 2700, 2950, 2600, 2550)))
        val md = wave.chart(R.id.lc_wave2)
        assertEquals(listOf(2500f, 2700f, 2950f, 2600f, 2550f), md.ys())
        // The axis runs from 2300 to 3200, bracketing the samples from 2500 to 2950.
        assertEquals(2300f, md.axisLeft.axisMinimum)
        assertEquals(3200f, md.axisLeft.axisMaximum)
    }
}
