/*
 * Holds what is known about one scanned Bluetooth device: identity fields fixed at construction,
 * plus connection flags and device settings that other code updates through setters. equals and
 * hashCode use only manufacturer code, project code, version name and serial number, so two scans
 * of the same unit with a different RSSI or name compare equal. getDisplayName builds a label for
 * the user from the name and the last four serial characters. Only the eleven fields written in
 * writeToParcel cross a Parcel; flags and settings on the other side return to their initial
 * values.
 */
package com.torsatec.penblesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

import app.ble2.ByteUtils;

/**
 * 蓝牙设备信息
 */
public class BleDevice implements Parcelable {

    public final int protocolVersion = 1;
    // 设备名
    public final String name;

    public final String macAddress;
    // 信号强度
    public final int rssi;
    // 厂商代码
    public final int manufacturerCode;
    // 项目代码
    public final long projectCode;
    // 版本名 = 版本前缀+格式化后的版本号
    public final String versionName;
    public String versionPrefix;
    // 版本号
    public int buildNumber;
    // 设备编号SN
    public final String serialNumber;
    // 设备绑定状态
    public final int bindInfo;
    // 端口模式
    public final int portVersion;
    public boolean bound;
    public boolean pairing;

    /**
     * The initial value 1 of state, mode and sequence is also what an instance rebuilt from a
     * Parcel gets, since these fields are not parceled.
     */
    public int state = 1;

    public boolean connecting = false;
    public boolean autoReconnect = false;

    public int mode = 1;
    public int sequence = 1;

    // 设备设置（由设置读写的回复同步）
    public boolean enableVad;
    public boolean recModeFlag;
    public int vadSensitivity;
    public int vpuGain;
    public int micGain;

    /**
     * versionName is computed once here as the prefix followed by buildNumber padded to four
     * digits, e.g. prefix "V1." and 7 give "V1.0007", and a null prefix gives "null0007". Calling
     * setVersionPrefix or setBuildNumber later leaves versionName as it is, so it also leaves
     * equals and hashCode unchanged.
     */
    public BleDevice(String name, String macAddress, int rssi, int manufacturerCode, long projectCode, String versionPrefix, int buildNumber, String serialNumber, int bindInfo, int portVersion) {
        this.name = name;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.manufacturerCode = manufacturerCode;
        this.projectCode = projectCode;
        this.versionPrefix = versionPrefix;
        this.buildNumber = buildNumber;
        this.versionName = this.versionPrefix + String.format(Locale.getDefault(), "%04d", this.buildNumber);
        this.serialNumber = serialNumber;
        this.bindInfo = bindInfo;
        this.portVersion = portVersion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(int bindInfo) {
        // bindInfo 为只读字段，此处不做修改
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleDevice)) {
            return false;
        }
        BleDevice another = (BleDevice) obj;
        // Name, MAC address, RSSI and every mutable field are ignored here; hashCode hashes the
        // same four values, which keeps the two methods consistent for hash-based collections.
        return getManufacturerCode() == another.getManufacturerCode()
                && getProjectCode() == another.getProjectCode()
                && Objects.equals(getVersionName(), another.getVersionName())
                && Objects.equals(getSerialNumber(), another.getSerialNumber())
                ;
    }

    public int getPortVersion() {
        return portVersion;
    }

    public long getProjectCode() {
        return projectCode;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getManufacturerCode(), getProjectCode(), getVersionName(), getSerialNumber());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionPrefix() {
        return versionPrefix;
    }

    /**
     * Requires serialNumber to be non-null with at least four characters, or substring throws. A
     * name that does not end in digits by ByteUtils.endsWithDigits gets "-" and the last four
     * serial characters appended, e.g. name "Pen" and serial "AB123456" give "Pen-3456". For the
     * project codes tested below, that label is replaced by a fixed prefix joined directly to the
     * suffix, and two codes pick the prefix by buildNumber or portVersion. Any other code keeps
     * the name-based label, which stays null when name is null.
     */
    public String getDisplayName() {
        String displayName = name;
        String serialNumberSuffix = serialNumber.substring(serialNumber.length() - 4);
        if (displayName != null && !ByteUtils.endsWithDigits(displayName)) {
            displayName = displayName + "-" + serialNumberSuffix;
        }
        if (projectCode == 712) {
            if (buildNumber >= 22) {
                displayName = "vOSTEL" + serialNumberSuffix;
            } else {
                displayName = "Vostel" + serialNumberSuffix;
            }
        } else if (projectCode == 888 || projectCode == 880) {
            displayName = "KORVA" + serialNumberSuffix;
        } else if (projectCode == 881) {
            if (portVersion >= 20) {
                displayName = "Korva" + serialNumberSuffix;
            } else {
                displayName = "KORVA" + serialNumberSuffix;
            }
        } else if (projectCode == 882) {
            displayName = "Korva" + serialNumberSuffix;
        }
        return displayName;
    }

    /**
     * Requires at least eight serial characters and returns the last eight, e.g. "XAB123456" gives
     * "AB123456".
     */
    public String getSerialSuffix() {
        return serialNumber.substring(serialNumber.length() - 8);
    }

    public boolean getBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setPairing(boolean pairing) {
        this.pairing = pairing;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "BleDevice{name='%s', macAddress='%s', rssi=%d, manufacturerCode=%d, projectCode=%d, versionName='%s', serialNumber='%s', bindInfo=%d, portVersion=%d}", name, macAddress, rssi, manufacturerCode, projectCode, versionName, serialNumber, bindInfo, portVersion);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setVersionPrefix(String versionPrefix) {
        this.versionPrefix = versionPrefix;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setEnableVad(boolean enableVad) {
        this.enableVad = enableVad;
    }

    public void setRecModeFlag(boolean recModeFlag) {
        this.recModeFlag = recModeFlag;
    }

    public void setVadSensitivity(int vadSensitivity) {
        this.vadSensitivity = vadSensitivity;
    }

    public void setVpuGain(int vpuGain) {
        this.vpuGain = vpuGain;
    }

    public void setMicGain(int micGain) {
        this.micGain = micGain;
    }

    // Parcelable 实现
    public BleDevice(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later value. versionName is read as stored and is not recomputed
        // from prefix and build number.
        name = in.readString();
        macAddress = in.readString();
        rssi = in.readInt();
        manufacturerCode = in.readInt();
        projectCode = in.readLong();
        versionPrefix = in.readString();
        buildNumber = in.readInt();
        versionName = in.readString();
        serialNumber = in.readString();
        bindInfo = in.readInt();
        portVersion = in.readInt();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(macAddress);
        dest.writeInt(rssi);
        dest.writeInt(manufacturerCode);
        dest.writeLong(projectCode);
        dest.writeString(versionPrefix);
        dest.writeInt(buildNumber);
        dest.writeString(versionName);
        dest.writeString(serialNumber);
        dest.writeInt(bindInfo);
        dest.writeInt(portVersion);
    }
}
