/*
 * Kotlin extension helpers: toasts from fragments or any context, dp and px conversion rounded to
 * the nearest pixel, a minutes-and-seconds duration formatter, and a fragment helper that opens
 * the report activity with the stored user code and language.
 */
package com.evronia.bjmo

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.evronia.bjmo.ui.activity.HomeActivity
import com.evronia.bjmo.utils.SpUtils

fun Fragment.showToast(content:String): Toast {
    val toast = Toast.makeText(activity?.applicationContext,content,Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

fun Context.showToast(content:String): Toast {
    // Uses the context held in MyApplication rather than the receiver, so it works only after
    // MyApplication.onCreate has set it.
    val toast = Toast.makeText(MyApplication.context,content,Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

fun View.dip2px(dipValue:Float):Int{//1dp=1/160in
    val densityScale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 7dp at density 1.5
    // gives 10.5, plus 0.5 is 11.
    return (dipValue*densityScale+0.5f).toInt();
}

fun View.px2dip(pxValue:Float): Int {
    val densityScale = resources.displayMetrics.density
    return (pxValue/densityScale+0.5f).toInt()
}

/**
 * Splits seconds into zero-padded minutes and seconds, so 125 gives "02' 05''"; minutes past 99
 * print all their digits.
 */
fun durationFormat(duration: Long?): String {
    if(duration ==null) throw NullPointerException();
    val min:Long = duration/60
    val sec:Long = duration%60
    if(min<=9){
        if(sec<=9){
            return "0"+min+"' 0"+sec+"''"
        }else{
            return "0"+min+"' "+sec+"''"
        }
    }else{
        if(sec<=9){
            return min.toString()+"' 0"+sec+"''"
        }else{
            return min.toString()+"' "+sec+"''"
        }
    }
}

/**
 * Opens the report pages for the saved user code: his "1" is the history list, "0" the latest wave
 * with dt the upload's createdate. lang is the lower-case code that HomeActivity matches.
 */
fun Fragment.openReport(his: String, dt: String = "") {
    val code = SpUtils.get(activity!!, SpUtils.USER_CODE, "") as String
    val language = activity!!.getSharedPreferences("SPO2_CONFIG", Context.MODE_PRIVATE).getString("CURRENT_LANGUAGE", "EN")
    // The saved language defaults to "EN", and any code not listed falls back to "en".
    val lang = when (language) {
        "TW" -> "tw"
        "CN" -> "cn"
        "JP" -> "ja"
        "KO" -> "ko"
        "MS" -> "ms"
        "ES" -> "es"
        else -> "en"
    }
    val intent = Intent(activity, HomeActivity::class.java)
    intent.putExtra("uid", code)
    intent.putExtra("uid0", code)
    intent.putExtra("lang", lang)
    intent.putExtra("his", his)
    intent.putExtra("dt", dt)
    startActivity(intent)
    // HomeActivity returns by starting a new MainActivity.
    activity!!.finish()
}
