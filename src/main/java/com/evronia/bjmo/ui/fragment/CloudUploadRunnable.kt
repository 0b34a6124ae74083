package com.evronia.bjmo.ui.fragment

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

        }
    }
}
