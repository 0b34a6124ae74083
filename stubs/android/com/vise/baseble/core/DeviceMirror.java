// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.BleExceptionCode;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** One GATT connection: reports connect/disconnect and carries read/write/notify on bound channels. */
public class DeviceMirror {
    private final BluetoothLeDevice bluetoothLeDevice;
    private final IConnectCallback connectCallback;
    private volatile BluetoothGatt bluetoothGatt;
    private volatile boolean connected;
    private volatile boolean closed;
    // bound channel and callback per property type; notify channels and listeners per gattInfoKey
    private final Map<PropertyType, BluetoothGattChannel> channels = new ConcurrentHashMap<>();
    private final Map<PropertyType, IBleCallback> callbacks = new ConcurrentHashMap<>();
    private final Map<String, BluetoothGattChannel> notifyChannels = new ConcurrentHashMap<>();
    private final Map<String, IBleCallback> listeners = new ConcurrentHashMap<>();

    public DeviceMirror(BluetoothLeDevice bluetoothLeDevice, IConnectCallback connectCallback) {
        this.bluetoothLeDevice = bluetoothLeDevice;
        this.connectCallback = connectCallback;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }

    /** The outcome arrives through the IConnectCallback. */
    public void connect(Context context) {
        // Calls connectGatt once with autoConnect false and starts no timer. The library's connect
        // timeout and retry settings therefore never act here.
        BluetoothGatt gatt = bluetoothLeDevice.getDevice().connectGatt(context, false, gattCallback);
        if (bluetoothGatt == null) {
            bluetoothGatt = gatt;
        }
    }

    public void bindChannel(IBleCallback callback, BluetoothGattChannel channel) {
        if (callback == null || channel == null || channel.propertyType == null) {
            return;
        }
        channels.put(channel.propertyType, channel);
        callbacks.put(channel.propertyType, callback);
        if (channel.propertyType == PropertyType.PROPERTY_NOTIFY || channel.propertyType == PropertyType.PROPERTY_INDICATE) {
            notifyChannels.put(channel.getGattInfoKey(), channel);
        }
    }

    public void registerNotify(boolean isIndication) {
        PropertyType type = isIndication ? PropertyType.PROPERTY_INDICATE : PropertyType.PROPERTY_NOTIFY;
        BluetoothGattCharacteristic characteristic = find(type);
        if (characteristic == null) {
            return;
        }
        UUID descriptorUUID = channels.get(type).descriptorUUID;
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = descriptorUUID == null ? null : characteristic.getDescriptor(descriptorUUID);
        if (descriptor != null) {
            descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void setNotifyListener(String key, IBleCallback listener) {
        if (key != null && listener != null) {
            listeners.put(key, listener);
        }
    }

    public void writeData(byte[] data) {
        BluetoothGattCharacteristic characteristic = find(PropertyType.PROPERTY_WRITE);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            report(PropertyType.PROPERTY_WRITE, null, BluetoothGatt.GATT_FAILURE, null);
        }
    }

    public void readData() {
        BluetoothGattCharacteristic characteristic = find(PropertyType.PROPERTY_READ);
        if (characteristic != null && !bluetoothGatt.readCharacteristic(characteristic)) {
            report(PropertyType.PROPERTY_READ, null, BluetoothGatt.GATT_FAILURE, null);
        }
    }

    public void clear() {
        channels.clear();
        callbacks.clear();
        notifyChannels.clear();
        listeners.clear();
    }

    /** Our own disconnect: closes the gatt; reports onDisconnect(true) if the connection had succeeded. */
    public void disconnect() {
        if (!closed) {
            close();
            if (connected) {
                connectCallback.onDisconnect(true);
            }
        }
    }

    private void close() {
        closed = true; // callbacks caused by the calls below are ignored
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void fail(String message) {
        close();
        connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECT_ERR, message));
    }

    /** The bound channel's characteristic, or null (after onFailure to the bound callback). */
    private BluetoothGattCharacteristic find(PropertyType type) {
        BluetoothGattChannel channel = channels.get(type);
        IBleCallback callback = callbacks.get(type);
        if (channel == null || callback == null) {
            return null;
        }
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(channel.serviceUUID);
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(channel.characteristicUUID);
        if (c == null) {
            callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, "not found: " + channel.getGattInfoKey()));
        }
        return c;
    }

    private static String keyOf(BluetoothGattCharacteristic c) {
        return BluetoothGattChannel.key(c.getService() == null ? null : c.getService().getUuid(), c.getUuid());
    }

    /** Reports to the callback bound for type, if its channel has this key (or key is null). */
    private void report(PropertyType type, String key, int status, byte[] value) {
        BluetoothGattChannel channel = channels.get(type);
        IBleCallback callback = callbacks.get(type);
        if (channel == null || callback == null || (key != null && !key.equals(channel.getGattInfoKey()))) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(value, channel, bluetoothLeDevice);
        } else {
            callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, type + " failed, status " + status));
        }
    }

    private void onChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        String key = keyOf(characteristic);
        IBleCallback listener = listeners.get(key);
        BluetoothGattChannel channel = notifyChannels.get(key);
        if (listener != null && channel != null) {
            listener.onSuccess(value == null ? new byte[0] : value, channel, bluetoothLeDevice);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (closed) {
                return;
            }
            if (bluetoothGatt == null) {
                bluetoothGatt = gatt;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // discoverServices may call onServicesDiscovered before returning (Robolectric does)
                if (!connected && !gatt.discoverServices() && !closed) {
                    fail("discoverServices failed");
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected) {
                    close();
                    connectCallback.onDisconnect(false);
                } else {
                    fail("connection failed, status " + status + ", state " + newState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (closed || connected) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                connectCallback.onConnectSuccess(DeviceMirror.this);
            } else {
                fail("service discovery failed, status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            onChanged(c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            onChanged(c, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            report(PropertyType.PROPERTY_WRITE, keyOf(c), status, c.getValue());
        }

        @Override // the newer 4-argument form calls this one by default
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            report(PropertyType.PROPERTY_READ, keyOf(c), status, c.getValue());
        }
    };
}
