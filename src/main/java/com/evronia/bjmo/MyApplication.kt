/*
 * Application subclass that installs MultiDex, exposes the application context through a companion
 * property, logs each activity's creation, start and destruction, and configures the BLE library
 * before initialising it with this application.
 */
package com.evronia.bjmo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.Log
import com.vise.baseble.ViseBle
import kotlin.properties.Delegates

class MyApplication:Application() {
    companion object {
        private var TAG ="MyApplication"
        /**
         * Delegates.notNull throws if the property is read before onCreate assigns it, so the
         * context is usable only once the application is created.
         */
        var context: Context by Delegates.notNull()
            private set
    }

    private val mActivityLifecycleCallbacks = object :Application.ActivityLifecycleCallbacks{
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG,"onStart: ${activity.componentName.className}");
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG,"onDestroy: ${activity.componentName.className}");
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG,"onCreated: ${activity.componentName.className}");
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Installed first, so the classes used below can load from any dex file.
        MultiDex.install(this);
        context = applicationContext
        // Registers the logging callbacks for activities created from here on.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        initBle()
    }

    /**
     * The configuration is set before init(this), so the singleton starts with it: up to 50
     * connect retries, 10 operation retries and at most one connected device.
     */
    private fun initBle() {
        //蓝牙相关配置修改
        ViseBle.config()
            .setScanTimeout(-1)//扫描超时时间，这里设置为永久扫描
            .setConnectTimeout(2000)
            .setScanRepeatInterval(3000)
            .setOperateTimeout(2000)
            .setConnectRetryCount(50)
            .setConnectRetryInterval(2000)
            .setOperateRetryCount(10)
            //最大连接数
            .setMaxConnectCount(1)
        ViseBle.getInstance().init(this)
    }
}
