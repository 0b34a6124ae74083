// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.core;

import android.bluetooth.BluetoothGatt;
import com.vise.baseble.common.PropertyType;
import java.util.UUID;

/** One service/characteristic(/descriptor) of a connection, used for one kind of operation. */
public class BluetoothGattChannel {
    BluetoothGatt gatt;
    PropertyType propertyType;
    UUID serviceUUID;
    UUID characteristicUUID;
    UUID descriptorUUID;

    static String key(UUID service, UUID characteristic) {
        return service + "+" + characteristic;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    /** Service UUID + characteristic UUID: notify listeners are registered and looked up under it. */
    public String getGattInfoKey() {
        return key(serviceUUID, characteristicUUID);
    }

    public static class Builder {
        private final BluetoothGattChannel c = new BluetoothGattChannel();

        public Builder setBluetoothGatt(BluetoothGatt gatt) {
            c.gatt = gatt;
            return this;
        }

        public Builder setPropertyType(PropertyType propertyType) {
            c.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUUID(UUID uuid) {
            c.serviceUUID = uuid;
            return this;
        }

        public Builder setCharacteristicUUID(UUID uuid) {
            c.characteristicUUID = uuid;
            return this;
        }

        public Builder setDescriptorUUID(UUID uuid) {
            c.descriptorUUID = uuid;
            return this;
        }

        public BluetoothGattChannel builder() {
            return c;
        }
    }
}
