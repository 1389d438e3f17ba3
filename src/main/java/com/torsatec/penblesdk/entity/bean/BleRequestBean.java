/*
 * Carries one queued Bluetooth operation: its kind, target characteristic and descriptor UUIDs,
 * payload, and two listener callbacks, plus pending, done and timestamp fields that the code
 * driving the queue updates. The second constructor leaves data and intValues null, so readers
 * must handle null. isExpired measures one second from the time set with setTimestamp.
 */
package com.torsatec.penblesdk.entity.bean;

import java.util.UUID;

import app.ble.IndexedPacketListener;
import app.ble.PacketListener;

/**
 * 请求封装类，包含请求类型、UUID、数据和回调
 */
public class BleRequestBean {

    public enum RequestType {
        CharacteristicWrite,
        CharacteristicRead,
        DescriptorWrite,
        DescriptorRead;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static RequestType[] allTypes() {
            return new RequestType[]{CharacteristicWrite,CharacteristicRead,DescriptorWrite,DescriptorRead};
        }
    }
    /**
     * Stays 0 until setTimestamp is called, so isExpired reports true for a request that was never
     * stamped.
     */
    public long timestamp;
    public boolean pending = false;
    public byte[] data;
    public final RequestType requestType;
    public int[] intValues;
    public final UUID characteristicUuid;
    public final UUID descriptorUuid;
    public final IndexedPacketListener callback;
    public final PacketListener resultCallback;

    public boolean done = false;

    public UUID getDescriptorUuid() {
        return descriptorUuid;
    }

    public IndexedPacketListener getCallback() {
        return callback;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public PacketListener getResultCallback() {
        return resultCallback;
    }

    public int[] getIntValues() {
        return intValues;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public byte[] getData() {
        return data;
    }

    public boolean getDone() {
        return this.done;
    }

    public boolean isExpired() {
        // True once 1000 ms or more of wall-clock time have passed since timestamp, so a change to
        // the system clock can shift the result.
        return System.currentTimeMillis() - timestamp >= 1000;
    }

    public BleRequestBean(RequestType requestType,
                          int[] intValues,
                          UUID characteristicUuid,
                          UUID descriptorUuid,
                          byte[] data,
                          IndexedPacketListener callback,
                          PacketListener resultCallback) {
        this.requestType = requestType;
        this.intValues = intValues;
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.data = data;
    }

    /**
     * Leaves data and intValues null and takes done from the argument instead of the default
     * false.
     */
    public BleRequestBean(RequestType requestType, UUID characteristicUuid, UUID descriptorUuid, boolean done,IndexedPacketListener callback,PacketListener resultCallback) {
        this.requestType = requestType;
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.done = done;
    }
}
