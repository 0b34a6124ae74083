/*
 * Screen for picking a Bluetooth device to bind: it labels its two text views in the saved
 * language, then clears the prerequisites for a scan one step at a time before scanning. The steps
 * are runtime permissions, then the Bluetooth adapter being on, then, on Android 6–11 only, the
 * GPS provider being on. Each step either continues straight on or waits for
 * onRequestPermissionsResult or onActivityResult to resume the chain. Once scanDevice runs, the
 * presenter streams results into setBleList, which refills the list that the DeviceAdapter holds.
 * Tapping a row asks the presenter to bind that position and returns to MainActivity.
 */
package com.evronia.bjmo.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import com.evronia.bjmo.R
import com.evronia.bjmo.adapter.DeviceAdapter
import com.evronia.bjmo.base.BaseActivity
import com.evronia.bjmo.mvp.contract.BleBindContract
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import com.evronia.bjmo.mvp.presenter.BleBindPresenter
import com.vise.baseble.ViseBle

import kotlinx.android.synthetic.main.activity_ble_binding.*

class BleBindingActivity : BaseActivity(), BleBindContract.View {

    // Assigned in initView; showRequestGpsDialog reads it too, so that dialog must not be shown
    // before initView has run, or the lateinit read throws.
    private lateinit var settings: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor
    private val mPresenter: BleBindPresenter by lazy {
        BleBindPresenter()
    }

    // This touches the lazy mPresenter during construction, so the presenter is created and
    // attached with the activity rather than on first use; mPresenter is declared above, so its
    // delegate already exists here.
    init {
        mPresenter.attachView(this)
    }

    private val itemlist1 = arrayListOf<BleBindBean>()
    // Clears and refills itemlist1 instead of replacing it, because the DeviceAdapter built in
    // scanDevice keeps a reference to this same list; a null argument throws at the !! below. The
    // adapter cast assumes scanDevice has already installed a DeviceAdapter on rv_device.
    override fun setBleList(itemlist: ArrayList<BleBindBean>?) {
        itemlist1.clear()
        itemlist1.addAll(itemlist!!)
        (rv_device.adapter as DeviceAdapter).notifyDataSetChanged()
    }

    override fun initView() {
        tv_scan.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        tv_back.typeface = Typeface.create("DFKai-SB", Typeface.BOLD)
        settings = this.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit()
        // Language codes map to label strings and sizes: EN, TW, CN and any unknown code use 20f,
        // while JP, KO, MS and ES use 16f. A missing or unrecognised code such as "FR" gets the
        // English strings.
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            tv_scan.setText(R.string.bind_device_en)
            tv_scan.textSize = 20f
            tv_back.setText(R.string.back_en)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
            tv_scan.setText(R.string.bind_device)
            tv_scan.textSize = 20f
            tv_back.setText(R.string.back)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            tv_scan.setText(R.string.bind_device_cn)
            tv_scan.textSize = 20f
            tv_back.setText(R.string.back)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
            tv_scan.setText(R.string.bind_device_jp)
            tv_scan.textSize = 16f
            tv_back.setText(R.string.back_jp)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
            tv_scan.setText(R.string.bind_device_kr)
            tv_scan.textSize = 16f
            tv_back.setText(R.string.back_kr)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
            tv_scan.setText(R.string.bind_device_ms)
            tv_scan.textSize = 16f
            tv_back.setText(R.string.back_ms)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
            tv_scan.setText(R.string.bind_device_es)
            tv_scan.textSize = 16f
            tv_back.setText(R.string.back_es)
        } else {
            tv_scan.setText(R.string.bind_device_en)
            tv_scan.textSize = 20f
            tv_back.setText(R.string.back_en)
        }
        // Starts the permission → Bluetooth → GPS → scan chain described in initBleDevice.
        initBleDevice()
        tv_back.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    // Stops the scan before detaching, so the presenter no longer holds this view once it is gone.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.stopscan()
        mPresenter.detachView()
    }


    // Request codes: 0 and 100 are matched in onRequestPermissionsResult, 1 and 2 in
    // onActivityResult, so codes within each callback must stay distinct.
    var LOCATION_REQUEST_CODE: Int = 0
        private set
    var ACTION_LOCATION_SOURCE_SETTINGS = 1
    private val PERMISSION_REQUEST_CODE = 100
    private var REQUEST_ENABLE_BT = 2
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"


    // On Android 12 and later, scanning needs both BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below
    // that, only ACCESS_FINE_LOCATION is checked, though coarse and fine are requested together.
    // When anything is missing, the chain pauses until onRequestPermissionsResult calls
    // enableBluetooth.
    fun initBleDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 or higher
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                enableBluetooth()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ),
                    PERMISSION_REQUEST_CODE
                )
            }
        } else { // Below Android 12
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_REQUEST_CODE
                )
            } else {
                enableBluetooth()
            }
        }
    }

    // Function to enable Bluetooth
    fun enableBluetooth() {
        // The class-based lookup exists from API 23 (M); older versions use the string service
        // name with a cast.
        val bluetoothManager: BluetoothManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSystemService(BluetoothManager::class.java)
        } else {
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        }

        if (bluetoothManager != null) {
            // Falls back to the default adapter if the manager reports none; if both are null,
            // nothing happens and no scan starts.
            val mBluetoothAdapter =
                bluetoothManager.adapter ?: BluetoothAdapter.getDefaultAdapter()

            if (mBluetoothAdapter != null) {
                // A disabled adapter triggers the system enable prompt; onActivityResult resumes
                // with REQUEST_ENABLE_BT only if the user accepts. Below API 23 a disabled adapter
                // leads to no action at all.
                if (!mBluetoothAdapter.isEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startActivityForResult(
                            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            REQUEST_ENABLE_BT
                        )
                    }
                } else {
                    // Only API 23–30 require the GPS check before scanning. For example, on API 29
                    // with Bluetooth on and GPS off, the dialog appears; on API 31 the scan starts
                    // at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { //6.0~11.0
                        if (!checkGPSIsOpen()) {
                            showRequestGpsDialog()
                        } else {
                            scanDevice()
                        }
                    } else {
                        scanDevice()
                    }
                }
            }
        }
    }


    // Drops any existing ViseBle connection and re-initialises the library with the application
    // context before the presenter starts scanning. It then builds a fresh DeviceAdapter over
    // itemlist1, which is the list setBleList fills. This can run more than once, for example
    // after each onActivityResult, and each run replaces the adapter and the click handler.
    fun scanDevice() {
        ViseBle.getInstance().disconnect()
        ViseBle.getInstance().init(applicationContext)
        mPresenter.startscan()
        rv_device.layoutManager = LinearLayoutManager(this)
        rv_device.adapter = DeviceAdapter(this, itemlist1)
        // A cache size of 0 makes the RecyclerView rebind every row as it scrolls back into view
        // instead of reusing cached bound views.
        rv_device.setItemViewCacheSize(0)
        (rv_device.adapter as DeviceAdapter).setOnItemClick { _, position ->
            mPresenter.binddevice(position, this@BleBindingActivity)
            val intent = Intent(this@BleBindingActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    //获取gps状态
    fun checkGPSIsOpen(): Boolean {
        //判断gps是否已开启
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    // A dialog that cannot be dismissed, so the user must choose. Allow opens the system location
    // settings under request code 1; when the user returns, onActivityResult checks GPS again and
    // shows this dialog once more while it is still off. Reject closes the screen. The language
    // choice follows the same codes as initView, with English for unknown codes.
    fun showRequestGpsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            builder.setTitle("Notice")
            builder.setMessage("Android Bluetooth scan, need to turn on positioning, otherwise the surrounding devices cannot be scanned")
            builder.setPositiveButton("Allow") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("Reject") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
            builder.setTitle("注意")
            builder.setMessage("Android藍牙掃描，需要開啟定位，否則無法掃描到周圍設備")
            builder.setPositiveButton("允許") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("拒絕") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            builder.setTitle("注意")
            builder.setMessage("Android蓝牙扫描，需要开启定位，否则无法扫描到周围设备")
            builder.setPositiveButton("允许") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("拒绝") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
            builder.setTitle("に知らせる")
            builder.setMessage("Android Bluetoothスキャンは、アンカーをオンにする必要があります。そうしないと、周辺デバイスをスキャンできません")
            builder.setPositiveButton("許可する") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("拒否") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
            builder.setTitle("알림")
            builder.setMessage("Android Bluetooth 스캔, 위치 설정을 켜야 합니다. 그렇지 않으면 주변 장치를 스캔할 수 없습니다")
            builder.setPositiveButton("허용") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("거부") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
            builder.setTitle("Notis")
            builder.setMessage("Imbasan Bluetooth Android, perlu menghidupkan kedudukan, jika tidak, peranti sekeliling tidak boleh diimbas")
            builder.setPositiveButton("Benarkan") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("Tolak") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
            builder.setTitle("Atención")
            builder.setMessage("Escaneo Bluetooth android, necesita abrir el posicionamiento, de lo contrario no puede escanear el dispositivo circundante")
            builder.setPositiveButton("Permitir") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("Rechazar") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        } else {
            builder.setTitle("Notice")
            builder.setMessage("Android Bluetooth scan, need to turn on positioning, otherwise the surrounding devices cannot be scanned")
            builder.setPositiveButton("Allow") { dialog, buttons ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this.startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS)
            }
            builder.setNegativeButton("Reject") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        }
        // Only one branch above runs, so exactly one title, message and button pair is set before
        // the dialog is shown.
        builder.create().show()
    }

    // Empty bodies: this screen takes no action on the contract's start and error callbacks.
    override fun start() {
    }

    override fun showError(errorMsg: String, errorCode: Int) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_ble_binding
    }

    // The return from location settings is handled whatever resultCode comes back, and GPS is
    // checked again where needed. The return from the Bluetooth prompt continues only on
    // RESULT_OK; if the user declines, the screen stays with no scan.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTION_LOCATION_SOURCE_SETTINGS) { //Android定位模式打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { //6.0~11.0
                if (!checkGPSIsOpen()) {
                    showRequestGpsDialog()
                } else {
                    scanDevice()
                }
            } else {
                scanDevice()
            }
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) { //Android蓝牙打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { //6.0~11.0
                if (!checkGPSIsOpen()) {
                    showRequestGpsDialog()
                } else {
                    scanDevice()
                }
            } else {
                scanDevice()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Grant results are handled here rather than in the super call; either request code
        // resumes at enableBluetooth once every requested permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A denial of either nearby-devices permission stops here with no further prompt. An
            // empty grantResults, as when the request is interrupted, counts as not granted.
            var allPermissionsGranted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    break
                }
            }
            if (allPermissionsGranted) {
                enableBluetooth()
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            // Both coarse and fine location must be granted to go on; a partial grant or an empty
            // result stops here with no further prompt.
            var allPermissionsGranted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    break
                }
            }
            if (allPermissionsGranted) {
                enableBluetooth()
            }
        }
    }
}
