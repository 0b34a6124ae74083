/*
 * Lists BleBindBean devices by name and MAC, tints the last tapped row orange, and labels the row
 * whose MAC matches the one saved under SpUtils.DEVICE_MAC. The adapter itself is every row's
 * click listener: binding stores the row position in the view tag, and onClick reads it back into
 * checkPosition, calls the caller's callback and redraws all rows. All binding work is done in the
 * payload overload of onBindViewHolder.
 */
package com.evronia.bjmo.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evronia.bjmo.R
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import com.evronia.bjmo.utils.SpUtils

class DeviceAdapter  constructor(context: Context, newlist: ArrayList<BleBindBean>?) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>(),View.OnClickListener {
    private var devicesList: ArrayList<BleBindBean>? = null
    private var checkPosition:Int=-1
    private var beforecheck:Int=-1
    private var context:Context?=null
    /**
     * Read once here, so a MAC saved after construction is only marked by a new adapter.
     */
    private var bindmac = ""
    init {
        this.context= context
        devicesList = newlist
        bindmac = SpUtils.get(context, SpUtils.DEVICE_MAC, "") as String
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        var size = devicesList?.size as Int
        if (size>position){
            // onClick casts this tag back to Int to learn which row was tapped.
            holder.itemView.tag=position
            var pos=checkPosition
            var tag=holder.itemView.tag
            // A checkPosition of -1 means no row has been selected yet.
            if(tag is Int&&pos==tag&&checkPosition!=-1){
                // With checkPosition 2, for example, row 2 turns orange and every other row,
                // recycled views included, gets the plain background.
                holder.itemView.setBackgroundResource(R.drawable.deviceitem_corner_orange)
            }else{
                holder.itemView.setBackgroundResource(R.drawable.deviceitem_corner)
            }
        }
        val item = devicesList?.get(position)
        holder.tvDeviceName.setText(item?.name)
        holder.tvMac.setText(item?.mac)
        if (bindmac == item?.mac) {
            holder.tvbindmac.visibility = View.VISIBLE
            holder.tvbindmac.setTextColor(Color.parseColor("#ffef801a"))
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the row layout.
            holder.tvbindmac.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int =devicesList?.size?:0

    override fun onClick(v: View?) {
        // The callback runs after checkPosition is updated, and notifyDataSetChanged then rebinds
        // every row so the old highlight clears; tapping the selected row again keeps it selected.
        beforecheck=checkPosition
        checkPosition=v?.tag as Int
        listener(v!!,checkPosition)
        notifyDataSetChanged()
    }
    //创建item的点击事件
    var listener:((View,Int)->Unit)={_,_->  }
    //创建item的点击方法
    fun setOnItemClick(e:(View,Int)->Unit){
        listener=e
    }
    //这里就像adapter中的ViewHolder，通常都是需要将子视图的实例添加进来
    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        var tvMac: TextView
        var tvbindmac:TextView
        var tvDeviceName: TextView
        private val CONFIG_FILE_NAME = "SPO2_CONFIG";
        private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
        private lateinit var settings: SharedPreferences;
        private lateinit var settingsEditor: SharedPreferences.Editor
        init {
            tvMac = itemView.findViewById(R.id.tv_mac)
            tvDeviceName = itemView.findViewById(R.id.tv_devicename)
            tvbindmac = itemView.findViewById(R.id.tv_mac_bind)
            // context is set from a non-null constructor argument before any holder is created, so
            // the !! does not throw here.
            settings = context!!.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
            settingsEditor = settings.edit()
            // Reads CURRENT_LANGUAGE from SPO2_CONFIG with default EN; JP, for example, picks
            // mac_bind_jp, and any unlisted code falls back to English. This runs once per created
            // holder, so a language change reaches only new rows.
            if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
                tvbindmac.setText(R.string.mac_bind_en);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
                tvbindmac.setText(R.string.mac_bind);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
                tvbindmac.setText(R.string.mac_bind_cn);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "JP") {
                tvbindmac.setText(R.string.mac_bind_jp);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "KO") {
                tvbindmac.setText(R.string.mac_bind_kr);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "MS") {
                tvbindmac.setText(R.string.mac_bind_ms);
            } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "ES") {
                tvbindmac.setText(R.string.mac_bind_es);
            } else {
                tvbindmac.setText(R.string.mac_bind_en);
            }
        }
    }
}
