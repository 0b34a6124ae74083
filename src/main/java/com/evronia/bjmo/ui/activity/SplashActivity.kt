/*
 * Shows a localized splash screen and, while its icon fades in, gets Bluetooth ready: permissions
 * first, then an enabled adapter, then on API 23–30 an enabled GPS provider, and finally a scan
 * started through the presenter. Scan results come back through setBleList. An empty list starts
 * another scan, while a non-empty one binds through the presenter, stores HAS_BOUND and opens
 * MainActivity. The end of the fade also opens MainActivity, whatever the Bluetooth chain has
 * reached. The settings and editor fields are set up in initView, and every later method that
 * reads the language code depends on them. The list backing the on-screen adapter is shared with
 * setBleList, which refills it in place.
 */
package com.evronia.bjmo.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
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
import android.util.TypedValue
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import com.evronia.bjmo.R
import com.evronia.bjmo.adapter.DeviceAdapter
import com.evronia.bjmo.base.BaseActivity
import com.evronia.bjmo.mvp.contract.BleBindContract
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import com.evronia.bjmo.mvp.presenter.BleBindPresenter
import com.vise.baseble.ViseBle

import java.util.Locale

import kotlinx.android.synthetic.main.activity_splash.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the BleBindContract view, so the presenter reports found devices through setBleList and
 * failures through showError.
 */
class SplashActivity : BaseActivity(), BleBindContract.View {

    /**
     * Nullable because it is only built in initView, where its end listener is attached before the
     * fade starts.
     */
    private var alphaAnimation: AlphaAnimation? = null
    /**
     * Assigned in initView, so showRequestGpsDialog and setBleList must only run after initView
     * has run.
     */
    private lateinit var settings: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor
    /**
     * Name of the private preferences file; setBleList reopens the same file to store HAS_BOUND.
     */
    private var CONFIG_FILE_NAME = "SPO2_CONFIG"
    /**
     * Preferences key for the two-letter language code picked on first launch, which selects every
     * text shown here.
     */
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"

    /**
     * Preferences key set to true once setBleList has a non-empty device list to bind.
     */
    private var HAS_BOUND = "HAS_BOUND"
    /**
     * Preferences key whose value "2" is reset to "1" on every start; any other stored value is
     * left alone.
     */
    private var VERSION = "VERSION"
    /**
     * Request code 1 for the location settings screen, kept apart from REQUEST_ENABLE_BT (2) so
     * onActivityResult can tell the two returns apart.
     */
    var ACTION_LOCATION_SOURCE_SETTINGS = 1
    /**
     * Request code 100 marks the Bluetooth permission request made on API 31 and above.
     */
    private val PERMISSION_REQUEST_CODE = 100
    /**
     * Request code 0 marks the location permission request made below API 31, and it is readable
     * but not writable from outside.
     */
    var LOCATION_REQUEST_CODE = 0
        private set
    var scan_count = 0
    private var REQUEST_ENABLE_BT = 2
    /**
     * Created lazily, but first touched in the init block, so it exists as soon as the activity is
     * constructed.
     */
    private val mPresenter by lazy { BleBindPresenter() }

    /**
     * Attaches the view at construction, before any lifecycle callback; onDestroy detaches it
     * again.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * The same list instance is handed to each DeviceAdapter, so refilling it and calling
     * notifyDataSetChanged updates the rows.
     */
    private var itemlist1 = ArrayList<BleBindBean>()


    override fun start() {
    }


    /**
     * Runs the steps in this order: fonts, first-run language, version reset, localized texts,
     * fade setup, close button, Bluetooth chain, and last of all the start of the fade.
     */
    override fun initView() {
        tv_web_icon.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        tv_connecting.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        tv_alert.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        btn_close.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        tv_version_name.setTypeface(Typeface.create("DFKai-SB", Typeface.BOLD));
        // Opens the preferences file once; later reads in this activity use this handle.
        settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)

        settingsEditor = settings.edit()
        // Only on first launch is the system locale mapped to a stored code: zh-HK gives "TW",
        // zh-SG gives "CN", ja-JP gives "JP", and fr-FR falls through to "EN".
        if (settings.getBoolean("isFirst", true)) {
            if (Locale.getDefault().language == "zh") {
                if (Locale.getDefault().country == "TW" || Locale.getDefault().country == "HK" || Locale.getDefault().country == "MO") {
                    settingsEditor.putString(CURRENT_LANGUAGE, "TW")
                } else {
                    settingsEditor.putString(CURRENT_LANGUAGE, "CN")
                }
            } else if (Locale.getDefault().language == "ja") {
                settingsEditor.putString(CURRENT_LANGUAGE, "JP")
            } else if (Locale.getDefault().language == "ko") {
                settingsEditor.putString(CURRENT_LANGUAGE, "KO")
            } else if (Locale.getDefault().language == "ms") {
                settingsEditor.putString(CURRENT_LANGUAGE, "MS")
            } else if (Locale.getDefault().language == "es") {
                settingsEditor.putString(CURRENT_LANGUAGE, "ES")
            } else {
                settingsEditor.putString(CURRENT_LANGUAGE, "EN")
            }
            // Clearing the flag means a later change of system locale no longer overrides the
            // stored code.
            settingsEditor.putBoolean("isFirst", false)
            // commit writes synchronously, so the code is already readable by the text selection
            // below.
            settingsEditor.commit()
        }

        // A missing key reads as "1" here, so only a stored "2" causes a write.
        if (settings.getString(VERSION, "1") == "2") {
            settingsEditor.putString(VERSION, "1")
            settingsEditor.commit()
        }




        // Each code picks its own string set. The alert text is 30dip for "TW" and "CN" and 20dip
        // for the rest, and an unknown code ends in the final branch, which matches "EN".
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            tv_web_icon.setText(R.string.ispo2_en)
            tv_connecting.setText(R.string.connecting_en)
            tv_alert.setText(R.string.openSpo2_en)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_en)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW"
        ) {
            tv_web_icon.setText(R.string.ispo2_tw)
            tv_connecting.setText(R.string.connecting)
            tv_alert.setText(R.string.openSpo2)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30F)
            btn_close.setText(R.string.close)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN"
        ) {
            tv_web_icon.setText(R.string.ispo2_cn)
            tv_connecting.setText(R.string.connecting_cn)
            tv_alert.setText(R.string.openSpo2_cn)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30F)
            btn_close.setText(R.string.close_cn)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP"
        ) {
            tv_web_icon.setText(R.string.ispo2_jp)
            tv_connecting.setText(R.string.connecting_jp)
            tv_alert.setText(R.string.openSpo2_jp)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_jp)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO"
        ) {
            tv_web_icon.setText(R.string.ispo2_kr)
            tv_connecting.setText(R.string.connecting_kr)
            tv_alert.setText(R.string.openSpo2_kr)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_kr)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS"
        ) {
            tv_web_icon.setText(R.string.ispo2_ms)
            tv_connecting.setText(R.string.connecting_ms)
            tv_alert.setText(R.string.openSpo2_ms)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_ms)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES"
        ) {
            tv_web_icon.setText(R.string.ispo2_es)
            tv_connecting.setText(R.string.connecting_es)
            tv_alert.setText(R.string.openSpo2_es)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_es)
        }else {
            tv_web_icon.setText(R.string.ispo2_en)
            tv_connecting.setText(R.string.connecting_en)
            tv_alert.setText(R.string.openSpo2_en)
            tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
            btn_close.setText(R.string.close_en)
        }


        useEventBus(false)
        // fade in the splash icon over 5 seconds, then go to the main page
        alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        // The fade lasts 5000 ms, which bounds how long the splash waits before moving on.
        alphaAnimation?.duration = 5000
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            // The fade ending leads on to MainActivity even if no device was found or permissions
            // were refused.
            override fun onAnimationEnd(arg0: Animation) {
                redirectTo()
            }
        })
        // Close sends the user to the home screen and then ends the whole process with
        // System.exit(0), not just this activity.
        btn_close.setOnClickListener {
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i);
            System.exit(0);
        }
        // The Bluetooth chain starts before the fade, so a permission or enable prompt can appear
        // while the icon is still fading in.
        initBleDevice()
        if (alphaAnimation != null) {
            tv_web_icon.startAnimation(alphaAnimation)
        }
    }

    /**
     * Both request codes lead to enableBluetooth only when every requested permission is granted.
     * A denial leaves the screen to the fade, which still redirects.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A request that comes back with no results, as when it is interrupted, counts as not
            // granted.
            val allPermissionsGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allPermissionsGranted) {
                // Permissions granted, enable Bluetooth
                enableBluetooth()
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            // Same all-granted test for the location request made below API 31.
            val allPermissionsGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allPermissionsGranted) {
                // Permissions granted, enable Bluetooth
                enableBluetooth()
            }
        }

    }

    /**
     * Drops any current connection, reinitializes ViseBle with the application context and
     * attaches a fresh adapter over itemlist1. It then asks the presenter to scan, and the results
     * arrive in setBleList.
     */
    fun scanDevice() {
        ViseBle.getInstance().disconnect()
        ViseBle.getInstance().init(applicationContext)
        rv_device0.layoutManager = LinearLayoutManager(this)
//构建应用使用的列表适配器
        rv_device0.adapter = DeviceAdapter(this, itemlist1)
        // A view cache size of 0 makes every row bind again from itemlist1 when shown.
        rv_device0.setItemViewCacheSize(0)


        mPresenter.startscan()
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off returns false
     * and gets the dialog.
     */
    fun checkGPSIsOpen(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Builds the same two-button dialog in the stored language, and an unknown code falls to the
     * English branch. Allow opens the system location settings, and Reject finishes this activity.
     */
    fun showRequestGpsDialog() {
        val build = AlertDialog.Builder(this)
        // Not cancelable, so back or an outside touch cannot dismiss it without a choice.
        build.setCancelable(false)
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            build.setTitle("Notice")
            build.setMessage("Android Bluetooth scan, need to turn on positioning, otherwise the surrounding devices cannot be scanned")
            build.setPositiveButton(
                "Allow",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The return from the settings screen reaches the first branch of
                    // onActivityResult, which checks GPS again and can show this dialog again.
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("Reject",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    // Once finishing, a later end of the fade returns early in redirectTo, so
                    // Reject also keeps MainActivity from opening.
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW"
        ) {
            build.setTitle("注意")
            build.setMessage("Android藍牙掃描，需要開啟定位，否則無法掃描到周圍設備")
            build.setPositiveButton(
                "允許",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("拒絕",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            build.setTitle("注意")
            build.setMessage("Android蓝牙扫描，需要开启定位，否则无法扫描到周围设备")
            build.setPositiveButton(
                "允许",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("拒绝",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
            build.setTitle("に知らせる")
            build.setMessage("Android Bluetoothスキャンは、アンカーをオンにする必要があります。そうしないと、周辺デバイスをスキャンできません")
            build.setPositiveButton(
                "許可する",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("拒否",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
            build.setTitle("알림")
            build.setMessage("Android Bluetooth 스캔, 위치 설정을 켜야 합니다. 그렇지 않으면 주변 장치를 스캔할 수 없습니다")
            build.setPositiveButton(
                "허용",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("거부",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
            build.setTitle("Notis")
            build.setMessage("Imbasan Bluetooth Android, perlu menghidupkan kedudukan, jika tidak, peranti sekeliling tidak boleh diimbas")
            build.setPositiveButton(
                "Benarkan",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("Tolak",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
            build.setTitle("Atención")
            build.setMessage("Escaneo Bluetooth android, necesita abrir el posicionamiento, de lo contrario no puede escanear el dispositivo circundante")
            build.setPositiveButton(
                "Permitir",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("Rechazar",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        }else {
            build.setTitle("Notice")
            build.setMessage("Android Bluetooth scan, need to turn on positioning, otherwise the surrounding devices cannot be scanned")
            build.setPositiveButton(
                "Allow",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    val loc_intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(loc_intent, ACTION_LOCATION_SOURCE_SETTINGS)
                })
            build.setNegativeButton("Reject",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    finish()
                })
        }




        build.create().show()
    }


    /**
     * The location settings return ignores resultCode and decides from the current GPS state
     * alone. The Bluetooth enable return goes on only with RESULT_OK, so a refusal leaves scanning
     * unstarted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTION_LOCATION_SOURCE_SETTINGS) {
            // GPS gates the scan only from API 23 to 30 inclusive; outside that range the scan
            // starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                var gpsOpen = checkGPSIsOpen()
                if (!gpsOpen) {
                    showRequestGpsDialog()
                }else{
                    scanDevice()
                }
            } else {
                scanDevice()
            }
        }else if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    var gpsOpen = checkGPSIsOpen()
                    if (!gpsOpen) {
                        showRequestGpsDialog()
                    }else{
                        scanDevice()
                    }
                } else {
                    scanDevice()
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Presenter callback with scan results. A null list throws at the !! below. An empty list
     * repeats the scan setup and scans again, while a non-empty one binds, stores HAS_BOUND and
     * leaves at once.
     */
    override fun setBleList(itemlist: ArrayList<BleBindBean>?) {
        // Clearing and refilling in place keeps the list instance the adapter already holds.
        itemlist1.clear()
        itemlist1.addAll(itemlist!!)

        // Repeats what scanDevice does, so an empty result keeps scanning until a device turns up
        // or the fade ends.
        if (itemlist1.size == 0) {

            ViseBle.getInstance().disconnect()
            ViseBle.getInstance().init(applicationContext)
            rv_device0.layoutManager = LinearLayoutManager(this)
//构建应用使用的列表适配器
            rv_device0.adapter = DeviceAdapter(this, itemlist1)
            rv_device0.setItemViewCacheSize(0)


            mPresenter.startscan()

        } else {
            // Called with 0 and this activity before the bound state is stored.
            mPresenter.binddevice(0, this)
            settings = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
            settingsEditor = settings.edit()
            // commit writes HAS_BOUND synchronously before the activity leaves.
            settingsEditor.putBoolean(
                HAS_BOUND,
                true
            )
            settingsEditor.commit()

            // Leaves without waiting for the fade; the isFinishing check in redirectTo makes the
            // later fade end return early.
            redirectTo()
        }
        // Runs on both paths, and it needs an adapter already set on rv_device0, as scanDevice or
        // the empty branch does, or the cast fails.
        var mAdapter = rv_device0.adapter as DeviceAdapter
        mAdapter.notifyDataSetChanged()

    }

    /**
     * Presenter errors are dropped here; no message is shown and no new scan is started.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
    }

    // The scan and the presenter's hold on this screen end with it.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.stopscan()
        mPresenter.detachView()
    }

    /**
     * Inflated by the base class before initView touches the synthetic views.
     */
    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * A grant with request code 0 leads to no further step here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 0) {
            perms.isEmpty()
        }
    }

    /**
     * Gets the BluetoothManager by class on API 23+ and by service name below that, falling back
     * to the default adapter when the manager returns none. With no adapter at all, nothing
     * happens.
     */
    fun enableBluetooth() {
        val bluetoothManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSystemService(BluetoothManager::class.java)
        } else {
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        }

        if (bluetoothManager != null) {
            var mBluetoothAdapter = bluetoothManager.getAdapter()
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            }

            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    // Below API 23, a disabled adapter gets no enable request, and the chain stops
                    // here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val enableBtIntent =
                            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        // Whether the user agrees or refuses, the answer comes back to
                        // onActivityResult under REQUEST_ENABLE_BT.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                    }
                } else {
                    // With Bluetooth already on, the same API 23–30 GPS test as in
                    // onActivityResult decides between the dialog and scanning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        var gpsOpen = checkGPSIsOpen()
                        if (!gpsOpen) {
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

    /**
     * Starts the chain from permissions. On API 31+ both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must
     * be held, and below that fine location must be. If they are held it goes straight to
     * enableBluetooth; if not, the request's answer arrives in onRequestPermissionsResult.
     */
    fun initBleDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions are granted
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED) {
                // Permissions are already granted, enable Bluetooth
                enableBluetooth()
            } else {
                // Request BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ),
                    PERMISSION_REQUEST_CODE
                )
            }
        } else {
            // For Android versions lower than Android 12 (API level 31)
            // Check if ACCESS_FINE_LOCATION permission is granted
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                // Permission is already granted, enable Bluetooth
                enableBluetooth()
            } else {
                // Request ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permissions
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    LOCATION_REQUEST_CODE
                )
            }
        }
    }


    /**
     * Checks only fine location; coarse location alone counts as not granted.
     */
    fun isHasPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only on API 23–30, and only without fine location, it asks through EasyPermissions with
     * request code 0, the same value as LOCATION_REQUEST_CODE.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (!isHasPermission()) {
                EasyPermissions.requestPermissions(
                    this, "應用需要以下權限，請允許", 0,
                    *arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }
    }

    /**
     * 跳轉到MainActivity
     */
    fun redirectTo() {
        // The fade's end and a found device both lead here; only the first one leaves.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing after the start keeps back navigation from MainActivity from returning to the
        // splash.
        finish()
    }
}
