/*
 * Runs on the UI thread once CloudUploadRunnable has sent the data and waited, closing its
 * progress dialog, showing a success toast in the stored language, and then revealing the cloud
 * button.
 */
package com.evronia.bjmo.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.evronia.bjmo.R

class UploadResultRunnable(private val uploader: CloudUploadRunnable) : Runnable {
    override fun run() {
        uploader.fragment.dialog.dismiss()
        // A missing language setting reads as "EN". Any value other than EN, TW or CN falls
        // through to the English text with the short duration.
        if (uploader.fragment.settings.getString(uploader.fragment.CURRENT_LANGUAGE,"EN")=="EN")
            Toast.makeText(uploader.fragment.requireActivity(),"Upload the SpO2 data to the cloud successfully",Toast.LENGTH_LONG).show()
        else if (uploader.fragment.settings.getString(uploader.fragment.CURRENT_LANGUAGE,"EN")=="TW")
            Toast.makeText(uploader.fragment.requireActivity(),"上傳血氧量測資料到雲端成功",Toast.LENGTH_SHORT).show()
        else if (uploader.fragment.settings.getString(uploader.fragment.CURRENT_LANGUAGE,"EN")=="CN")
            Toast.makeText(uploader.fragment.requireActivity(),"上傳血氧量测资料到云端成功", Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(uploader.fragment.requireActivity(),"Upload the SpO2 data to the cloud successfully",Toast.LENGTH_SHORT).show()

        // requireView throws if the fragment's view no longer exists by the time this runs.
        val btnCloudDB: Button = uploader.fragment.requireView().findViewById(R.id.btn_cloud_db)
        btnCloudDB.visibility=View.VISIBLE
    }
}
