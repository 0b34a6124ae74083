/*
 * Subscribes to a sensor device's BLE characteristics through a ViseBle DeviceMirror and turns
 * incoming frames into beans posted on the default EventBus. Each notify setup builds a
 * BluetoothGattChannel for the given service and characteristic, binds it (a failed bind clears
 * the mirror), registers for notifications and then attaches a listener under that channel's
 * gattInfoKey. The listeners filter frames by characteristic UUID, pick a frame type from byte 1
 * (byte 0 for the BJ finger variant) and slice fixed byte offsets into RealTimeBean,
 * DriveGainBean, RealTimeDataBean or RealTimeWaveDataBean. Results reach callers only through
 * EventBus subscribers or the log, and the object holds no state besides the log tag and the UUID
 * constants. Smaller helpers decode a 16-bit float with a 4-bit exponent, split bytes into 20-byte
 * chunks and format a 12-bit hex string.
 */
package com.evronia.bjmo.utils

import android.util.Log
import com.evronia.bjmo.mvp.model.bean.DriveGainBean
import com.evronia.bjmo.mvp.model.bean.RealTimeBean
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.mvp.model.bean.RealTimeWaveDataBean
import com.vise.baseble.callback.IBleCallback
import com.vise.baseble.common.PropertyType
import com.vise.baseble.core.BluetoothGattChannel
import com.vise.baseble.core.DeviceMirror
import com.vise.baseble.exception.BleException
import com.vise.baseble.model.BluetoothLeDevice
import com.vise.baseble.utils.HexUtil
import org.greenrobot.eventbus.EventBus
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

/**
 * Stateless holder: every method works only on the DeviceMirror passed in, so calls for different
 * devices do not share anything here.
 */
object BleHelpUtils {
    private var TAG: String = "BleHelpUtils"
    /**
     * The standard Client Characteristic Configuration Descriptor (0x2902). bleNotifyMode,
     * bleWriteData, bleReadData and bleIndicateMode pass it as the channel descriptor, while the
     * finger, hand and BJ finger notify setups pass null.
     */
    val CCID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * bleIndicateMode always uses this service with HE_CHAR_UUID, and bleNotifyMode decodes only
     * frames whose characteristic equals HE_CHAR_UUID.
     */
    val HE_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    val HE_CHAR_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb")

    val HAND_SERVICE_UUID = UUID.fromString("cdeacb80-5235-4c07-8846-93a37ee6b86d")
    /**
     * bleHandMode decodes only frames whose characteristic equals this UUID.
     */
    val HAND_CHAR_UUID = UUID.fromString("cdeacb81-5235-4c07-8846-93a37ee6b86d")
    val HAND_TIME_UUID = UUID.fromString("cdeacb82-5235-4c07-8846-93a37ee6b86d")

    val THRESHOLD_SERVICE_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb")
    val THRESHOLD_CHAR_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb")

    val FINGER_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    /**
     * Holds the same value as HE_CHAR_UUID, so the UUID checks in bleNotifyMode and
     * bleNotifyFingerMode cannot tell these two characteristics apart.
     */
    val FINGER_CHAR_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb")
    val FINGER_CHAR_UUID_2 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb")

    /**
     * Holds the same value as FINGER_SERVICE_UUID.
     */
    val FINGER_THRESHOLD_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

    /**
     * The service sits on a different 128-bit base than its characteristic BJFINGER_CHAR_UUID,
     * which uses the same base as the other constants.
     */
    val BJFINGER_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
    val BJFINGER_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")


    // Notify通知
    fun bleNotifyMode(
        deviceMirror: DeviceMirror,
        seruuid: UUID,
        charuuid: UUID,
    ) {

        // Channel for the HE notify path, with CCID as descriptor. Frames from any other
        // characteristic, or of 2 bytes or fewer, are ignored, and byte 1 selects the frame type.
        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(
                    charuuid,
                )
                .setDescriptorUUID(CCID)
                .builder()

        // A failed bind calls clear() on the whole mirror; the success callback posts nothing.
        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                data?.size
            }

            override fun onFailure(exception: BleException?) {
                deviceMirror.clear()
            }
        }, bluetoothGattChannel)

        // false is passed here, whereas bleIndicateMode, which builds a PROPERTY_INDICATE channel,
        // passes true. The bind must come before this call and before the listener is attached.
        deviceMirror.registerNotify(false)

        // The listener is keyed by the gattInfoKey of the channel built above, so it pairs with
        // that exact service, characteristic and property combination.
        deviceMirror.setNotifyListener(
            bluetoothGattChannel.gattInfoKey,
            object : IBleCallback {
                override fun onSuccess(
                    data: ByteArray,
                    bluetoothGattChannel: BluetoothGattChannel,
                    bluetoothLeDevice: BluetoothLeDevice?,
                ) {
                    if (bluetoothGattChannel.characteristicUUID == HE_CHAR_UUID && data.size > 2) {
                        when (data[1].toInt()) {
                            // Type 0: bytes 2..11 (ten) and 12..16 (five) form a RealTimeBean.
                            // copyOfRange throws for a frame shorter than 17 bytes, and nothing in
                            // this branch catches it.
                            0 -> {
                                EventBus.getDefault().post(
                                    RealTimeBean(
                                        data.copyOfRange(2, 12),
                                        data.copyOfRange(12, 17),
                                    ),
                                )
                                // Only exact 20-byte frames carry a trailer. Bytes 17..18 are read
                                // through HexUtil.byteToLong, and byte 19 is logged beside the low
                                // 8 bits of the sum of bytes 0..18.
                                if (data.size == 20) {
                                    val time = HexUtil.byteToLong(data.copyOfRange(17, 19), 0, 2, true)
                                    // ByteArray.sum() adds signed bytes, but masking with 0xff
                                    // yields the same low byte as an unsigned sum. For example,
                                    // bytes summing to 300 log as 44, and a sum of -3 logs as 253.
                                    // The value is logged, not compared.
                                    val sum =
                                        data.copyOfRange(0, 19).sum()

                                    Log.d(
                                        "ndata",
                                        "${time}   ${java.util.Arrays.toString(data.copyOfRange(19, 20))}  ${sum and 0xff}",
                                    )
                                }
                            }

                            // Type 1: bytes 13 and 14 become signed decimal strings (0xF0 gives
                            // "-16"), and bytes 2..12 (eleven) are passed as the array. The frame
                            // needs at least 15 bytes.
                            1 -> {
                                EventBus.getDefault()
                                    .post(
                                        DriveGainBean(
                                            data[13].toString(),
                                            data[14].toString(),
                                            data.copyOfRange(2, 13),
                                        ),
                                    )
                            }

                            // Type 2: bytes 2..5 are each masked to 0..255 and passed in order, so
                            // the frame needs at least 6 bytes.
                            2 -> {
                                EventBus.getDefault().post(
                                    RealTimeDataBean(
                                        data[2].toInt() and 0xff,
                                        data[3].toInt() and 0xff,
                                        (data[4].toInt() and 0xff),
                                        (data[5].toInt() and 0xff),
                                    ),
                                )
                            }

                            4 -> {
                                var dataString = ""
                                for (item in data) {
                                    dataString += "${item}"
                                }
                            }
                        }
                    }
                }

                // Notification failures are only logged.
                override fun onFailure(exception: BleException) {
                    Log.d(TAG, "NotifyFailure")
                }
            },
        )
    }


    /**
     * Same setup order as bleNotifyMode, but with a null descriptor, and the listener accepts
     * FINGER_CHAR_UUID or FINGER_CHAR_UUID_2. Because FINGER_CHAR_UUID equals HE_CHAR_UUID, frames
     * from that characteristic also pass this check.
     */
    fun bleNotifyFingerMode(
        deviceMirror: DeviceMirror,
        seruuid: UUID,
        charuuid: UUID,
    ) {

        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(
                    charuuid,
                )
                .setDescriptorUUID(null)
                .builder()

        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                data?.size
            }

            override fun onFailure(exception: BleException?) {
                deviceMirror.clear()
            }
        }, bluetoothGattChannel)

        deviceMirror.registerNotify(false)

        deviceMirror.setNotifyListener(
            bluetoothGattChannel.gattInfoKey,
            object : IBleCallback {
                override fun onSuccess(
                    data: ByteArray,
                    bluetoothGattChannel: BluetoothGattChannel,
                    bluetoothLeDevice: BluetoothLeDevice?,
                ) {
                    if ((bluetoothGattChannel.characteristicUUID == FINGER_CHAR_UUID || bluetoothGattChannel.characteristicUUID == FINGER_CHAR_UUID_2) && data.size > 2) {
                        when (data[1].toInt()) {
                            // Type 0: only bytes 2..11 are used, and the second array is five zero
                            // bytes. The try/catch swallows the exception from a frame shorter
                            // than 12 bytes, so such frames are dropped silently.
                            0 -> {
                                try {
                                    EventBus.getDefault().post(
                                        RealTimeBean(
                                            data.copyOfRange(2, 12),
                                            byteArrayOf(0,0,0,0,0),
                                        ),
                                    )
                                } catch (e: Exception) {
                                }
                            }

                            // Type 1 decodes exactly as in bleNotifyMode, without a try/catch, so
                            // it needs at least 15 bytes.
                            1 -> {
                                EventBus.getDefault()
                                    .post(
                                        DriveGainBean(
                                            data[13].toString(),
                                            data[14].toString(),
                                            data.copyOfRange(2, 13),
                                        ),
                                    )
                            }

                            2 -> {
                                // Type 2 is posted only for exact 8-byte frames, and each pair is
                                // swapped compared with bleNotifyMode. For example, bytes 2..5 of
                                // 10, 20, 30, 40 post (20, 10, 40, 30).
                                if (data.size == 8) {
                                    EventBus.getDefault().post(
                                        RealTimeDataBean(
                                            data[3].toInt() and 0xff,
                                            data[2].toInt() and 0xff,
                                            (data[5].toInt() and 0xff),
                                            (data[4].toInt() and 0xff),
                                        ),
                                    )
                                }
                            }

                            4 -> {
                                var dataString = ""
                                for (item in data) {
                                    dataString += "${item}"
                                }
                            }
                        }
                    }
                }

                override fun onFailure(exception: BleException) {
                    Log.d(TAG, "NotifyFailure")
                }
            },
        )
    }


    /**
     * Mirrors bleNotifyMode with a null descriptor and accepts only HAND_CHAR_UUID frames. Types 0
     * and 1 decode identically to that method, and type 2 differs only in its third field.
     */
    fun bleHandMode(
        deviceMirror: DeviceMirror,
        seruuid: UUID,
        charuuid: UUID,
    ) {

        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(
                    charuuid,
                )
                .setDescriptorUUID(null)
                .builder()

        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                data?.size
            }

            override fun onFailure(exception: BleException?) {
                deviceMirror.clear()
            }
        }, bluetoothGattChannel)

        deviceMirror.registerNotify(false)

        deviceMirror.setNotifyListener(
            bluetoothGattChannel.gattInfoKey,
            object : IBleCallback {
                override fun onSuccess(
                    data: ByteArray,
                    bluetoothGattChannel: BluetoothGattChannel,
                    bluetoothLeDevice: BluetoothLeDevice?,
                ) {
                    if (bluetoothGattChannel.characteristicUUID == HAND_CHAR_UUID && data.size > 2) {
                        when (data[1].toInt()) {
                            0 -> {
                                EventBus.getDefault().post(
                                    RealTimeBean(
                                        data.copyOfRange(2, 12),
                                        data.copyOfRange(12, 17),
                                    ),
                                )
                                if (data.size == 20) {
                                    val time = HexUtil.byteToLong(data.copyOfRange(17, 19), 0, 2, true)
                                    val sum =
                                        data.copyOfRange(0, 19).sum()
                                    Log.d(
                                        "ndata",
                                        "${time}   ${java.util.Arrays.toString(data.copyOfRange(19, 20))}  ${sum and 0xff}",
                                    )
                                }
                            }

                            1 -> {
                                EventBus.getDefault()
                                    .post(
                                        DriveGainBean(
                                            data[13].toString(),
                                            data[14].toString(),
                                            data.copyOfRange(2, 13),
                                        ),
                                    )
                            }

                            // The third field adds data[7] × 250 to unsigned byte 4. Because
                            // data[7] is not masked, a byte of 0xFF subtracts 250. For example,
                            // byte 4 = 0x10 and data[7] = 2 give 16 + 500 = 516. Indexing byte 7
                            // means the frame needs at least 8 bytes.
                            2 -> {
                                EventBus.getDefault().post(
                                    RealTimeDataBean(
                                        data[2].toInt() and 0xff,
                                        data[3].toInt() and 0xff,
                                        (data[4].toInt() and 0xff) + data[7] * 250,
                                        (data[5].toInt() and 0xff),
                                    ),
                                )
                            }

                            4 -> {
                                var dataString = ""
                                for (item in data) {
                                    dataString += "${item}"
                                }
                            }
                        }
                    }
                }

                override fun onFailure(exception: BleException) {
                    Log.d(TAG, "NotifyFailure")
                }
            },
        )
    }

    /**
     * Notify setup as in the other finger modes with a null descriptor. Frames are typed by byte 0
     * instead of byte 1: value 1 carries five waveform samples, and any other value carries
     * measurement values. Only BJFINGER_CHAR_UUID frames longer than 2 bytes are handled.
     */
    fun bleNotifyBJFingerMode(
        deviceMirror: DeviceMirror,
        seruuid: UUID,
        charuuid: UUID,
    ) {

        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(
                    charuuid,
                )
                .setDescriptorUUID(null)
                .builder()



        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                data?.size
            }

            override fun onFailure(exception: BleException?) {
                deviceMirror.clear()
            }
        }, bluetoothGattChannel)

        deviceMirror.registerNotify(false)

        deviceMirror.setNotifyListener(
            bluetoothGattChannel.gattInfoKey,
            object : IBleCallback {
                override fun onSuccess(
                    data: ByteArray,
                    bluetoothGattChannel: BluetoothGattChannel,
                    bluetoothLeDevice: BluetoothLeDevice?,
                ) {
                    if (bluetoothGattChannel.characteristicUUID == BJFINGER_CHAR_UUID && data.size > 2) {
                        if (data[0].toInt() == 1){
                            try {
                                // Only exact 16-byte frames are posted. Bytes 1..15 give five
                                // unsigned 24-bit little-endian samples of three bytes each. For
                                // example, 0x01, 0x02, 0x03 give 1 + 2×256 + 3×65536 = 197121.
                                if (data.size == 16) {
                                    EventBus.getDefault().post(RealTimeWaveDataBean(intArrayOf(
                                        (data[1].toInt() and 0xFF) + (data[2].toInt() and 0xFF) * 256 + (data[3].toInt()and 0xFF) * 256 * 256,
                                        (data[4].toInt() and 0xFF) + (data[5].toInt() and 0xFF) * 256 + (data[6].toInt()and 0xFF) * 256 * 256,
                                        (data[7].toInt() and 0xFF) + (data[8].toInt() and 0xFF) * 256 + (data[9].toInt()and 0xFF) * 256 * 256,
                                        (data[10].toInt() and 0xFF) + (data[11].toInt() and 0xFF) * 256 + (data[12].toInt()and 0xFF) * 256 * 256,
                                        (data[13].toInt() and 0xFF) + (data[14].toInt() and 0xFF) * 256 + (data[15].toInt()and 0xFF) * 256 * 256)))
                                }
                            } catch (e: Exception) {

                            }

                        } else {
                            // Byte 12 is the highest index read, hence the size check. Bytes 1-2
                            // and 3-4 are unsigned 16-bit little-endian values, and bytes 11-12
                            // are decoded with parseSFloat.
                            if (data.size > 12){
                                val redVal = (data[1].toInt() and 0xFF) or ((data[2].toInt() and 0xFF) shl 8)
                                val irVal = (data[3].toInt() and 0xFF) or ((data[4].toInt() and 0xFF) shl 8)
                                val hrVal = (data[11].toInt() and 0xFF) or ((data[12].toInt() and 0xFF) shl 8)
                                val SpO = parseSFloat(hrVal)

                                // irVal is passed before redVal, the reverse of the order they are
                                // read. The float is scaled by 10 and truncated toward zero:
                                // mantissa 98 with exponent 0 gives 980, and mantissa 987 with
                                // exponent -2 (9.87) gives 98. Byte 5 is masked to 0..255.
                                EventBus.getDefault().post(RealTimeDataBean(irVal,redVal,(SpO * 10).toInt(), (data[5].toInt() and 0xff)))

                            }
                        }

                    }
                }

                override fun onFailure(exception: BleException) {
                    Log.d(TAG, "NotifyFailure")
                }
            },
        )
    }


    /**
     * Takes bits 12..15 as a signed exponent and bits 0..11 as a signed mantissa, and returns
     * mantissa × 10^exponent; bits above 15 are ignored by the masks. For example, 0xF3E8 gives
     * exponent -1 and mantissa 1000, so the result is 100.0.
     */
    fun parseSFloat(sFloatValue: Int): Double {
        val exponent = parseExponent((sFloatValue shr 12) and 0x0F) // 提取高4位
        val mantissa = parseMantissa(sFloatValue and 0x0FFF) // 提取低12位
        return mantissa * Math.pow(10.0, exponent.toDouble())
    }

    private fun parseExponent(bits: Int): Int {
        // Range is -8..7. For example, 0x9 becomes -7 and 0xF becomes -1.
        return if (bits >= 0x08) bits - 0x10 else bits // 最高位为符号位，若为1则为负数
    }

    private fun parseMantissa(bits: Int): Int {
        // Range is -2048..2047. For example, 0xFFF becomes -1 and 0x800 becomes -2048.
        return if (bits >= 0x0800) bits - 0x1000 else bits // 最高位为符号位，若为1则为负数
    }




    // Splits data into packets of at most 20 bytes
    private fun splitPacketFor20Byte(data: ByteArray?): Queue<ByteArray> {
        // Splits the bytes in order into chunks of 20 bytes with a shorter final chunk. For
        // example, 45 bytes become 20, 20 and 5. A null input returns an empty queue.
        val subpackage20 = LinkedList<ByteArray>()
        if (data != null) {
            var index = 0
            // A do-while runs at least once, so an empty array yields one empty chunk.
            do {
                // Each pass copies the whole remainder from index onward, even though at most 20
                // bytes of it are kept.
                val surplusData = ByteArray(data.size - index)

                System.arraycopy(data, index, surplusData, 0, data.size - index)

                var subData: ByteArray
                if (surplusData.size <= 20) {
                    subData = ByteArray(surplusData.size)
                    System.arraycopy(surplusData, 0, subData, 0, surplusData.size)
                    index += surplusData.size
                } else {
                    subData = ByteArray(20)
                    // The full-size branch copies straight from data at index. This gives the same
                    // bytes as the first 20 of surplusData.
                    System.arraycopy(data, index, subData, 0, subData.size)
                    index += subData.size
                }
                subpackage20.offer(subData)
            } while (index < data.size)
        }
        return subpackage20
    }

    /**
     * Builds a PROPERTY_WRITE channel with CCID as descriptor, binds it, then writes the bytes.
     * Success and failure are only logged, and nothing is returned or posted.
     */
    fun bleWriteData(
        deviceMirror: DeviceMirror,
        data: ByteArray,
        seruuid: UUID, charuuid: UUID,
    ) {

        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_WRITE)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(charuuid)
                .setDescriptorUUID(CCID)
                .builder()

        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                // This data is the callback's own parameter, which shadows the bytes passed to
                // bleWriteData.
                Log.d(
                    TAG,
                    "writetodate" + java.util.Arrays.toString(data) + "   ",
                )
            }

            override fun onFailure(exception: BleException) {
                Log.d(TAG, "bleWriteFail   " + exception.toString())
            }
        }, bluetoothGattChannel)
        // writeData receives no UUIDs, so the channel is bound on the line above before the write
        // is issued.
        deviceMirror.writeData(data)
    }

    /**
     * Same bind-then-act order as bleWriteData, but with a PROPERTY_READ channel and readData().
     * The bytes read reach only the log.
     */
    fun bleReadData(
        deviceMirror: DeviceMirror,
        seruuid: UUID,
        charuuid: UUID,
    ) {

        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_READ)
                .setServiceUUID(seruuid)
                .setCharacteristicUUID(charuuid)
                .setDescriptorUUID(CCID)
                .builder()

        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                Log.d(TAG, "bleReadsuccess" + java.util.Arrays.toString(data))
            }

            override fun onFailure(exception: BleException) {
                Log.d(TAG, "bleReadFailure" + exception.toString())
            }
        }, bluetoothGattChannel)
        deviceMirror.readData()
    }

    /**
     * Always targets HE_SERVICE_UUID and HE_CHAR_UUID, whatever the device, with CCID as
     * descriptor. A bind failure is only logged here, unlike the notify setups, which clear the
     * mirror.
     */
    fun bleIndicateMode(deviceMirror: DeviceMirror) {
        val bluetoothGattChannel =
            BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.bluetoothGatt)
                .setPropertyType(PropertyType.PROPERTY_INDICATE)
                .setServiceUUID(HE_SERVICE_UUID)
                .setCharacteristicUUID(HE_CHAR_UUID)
                .setDescriptorUUID(CCID)
                .builder()

        deviceMirror.bindChannel(object : IBleCallback {
            override fun onSuccess(
                data: ByteArray?,
                bluetoothGattChannel: BluetoothGattChannel?,
                bluetoothLeDevice: BluetoothLeDevice?,
            ) {
                Log.d(TAG, "bleIndicateSuccess" + data?.size)
            }

            override fun onFailure(exception: BleException?) {
                Log.d(TAG, "bindonFailure")
            }
        }, bluetoothGattChannel)

        // true pairs with the PROPERTY_INDICATE channel above, while the notify setups pass false.
        deviceMirror.registerNotify(true)

        deviceMirror.setNotifyListener(
            bluetoothGattChannel.gattInfoKey,
            object : IBleCallback {
                override fun onSuccess(
                    data: ByteArray,
                    bluetoothGattChannel: BluetoothGattChannel,
                    bluetoothLeDevice: BluetoothLeDevice?,
                ) {
                    // Indications are only logged by length; unlike the notify listeners, no bean
                    // is posted.
                    Log.d(TAG, "BleCallbackSuccess" + data.size)
                }

                override fun onFailure(exception: BleException) {
                }
            },
        )
    }

    /**
     * Keeps the low 12 bits and formats them as three uppercase, zero-padded hex digits. For
     * example, 255 gives "0FF", 4100 (0x1004) gives "004" and -1 gives "FFF".
     */
    fun numToHex12(b: Int): String {
        return "%03X".format(b and 0xfff) // 格式化为三个字符的十六进制
    }
}
