package com.evronia.bjmo.ui.fragment

import com.evronia.bjmo.showToast

class CloudUploadRunnable(val fragment: RecoveryFragment) : Runnable {
    override fun run() {
        try {
            if (fragment.eData!="")
            {
                fragment.InitConnect()
                fragment.sendMessage(fragment.eData)
                if (fragment.isConnect())
                {
                    fragment.CloseConnect()
                }
                Thread.sleep(10000)
                // Posted to the UI thread because the result touches views; if the fragment is
                // detached, activity is null and no result runs.
                fragment.activity?.runOnUiThread(UploadResultRunnable(this))
            }
        } catch (e: Exception) {
            // A failed upload closes the progress dialog and shows why, so the user knows and the
            // next reading can upload again.
            fragment.activity?.runOnUiThread {
                fragment.dialog.dismiss()
                fragment.showToast(e.toString())
            }
        }
    }
}
