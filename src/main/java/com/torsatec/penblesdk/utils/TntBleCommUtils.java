/*
 * Provides byte helpers: a hex encoder and little-endian 8-, 16-, 24- and 32-bit encoders in Java,
 * and thin read and write wrappers that pass a bit width to native readInt and packInt from
 * tnt_ble_utils. That library is loaded when the class is initialized, and it also supplies the
 * CRC helpers. One shared instance is obtained through getInstance.
 */
package com.torsatec.penblesdk.utils;

/**
 * 封装一些常用方法
 */
public class TntBleCommUtils {

    public static TntBleCommUtils instance = null;

    static {
        System.loadLibrary("tnt_ble_utils");
    }

    public static TntBleCommUtils getInstance() {
        if (instance == null) {
            synchronized (TntBleCommUtils.class) {
                if (instance == null) {
                    instance = new TntBleCommUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Gives uppercase hex, two characters per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; null
     * gives null and an empty array gives "". Masking with 0xFF stops negative bytes from indexing
     * outside the table.
     */
    public String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Each write method passes its bit width to native packInt and returns packInt's int result
     * unchanged.
     */
    public int writeUint8(byte[] dst, int offset, long value) {
        return packInt(8,dst,offset,value);
    }

    public int writeUint16(byte[] dst, int offset, long value) {
        return packInt(16,dst,offset,value);
    }

    /**
     * Keeps the low two bytes of the little-endian four-byte form, so 0x1234 gives {0x34, 0x12}
     * and higher bits are dropped.
     */
    public byte[] toUint16Bytes(int value) {
        byte[] temp = toUint32Bytes(value);
        byte[] data = new byte[2];
        System.arraycopy(temp,0,data,0,2);
        return data;
    }

    public int writeUint24(byte[] dst, int offset, long value) {
        return packInt(24,dst,offset,value);
    }

    /**
     * Keeps the low three bytes of the little-endian form, e.g. 0x123456 gives {0x56, 0x34, 0x12}.
     */
    public byte[] toUint24Bytes(int value) {
        byte[] temp = toUint32Bytes(value);
        byte[] data = new byte[3];
        System.arraycopy(temp,0,data,0,3);
        return data;
    }

    public int writeUint32(byte[] dst, int offset, long value) {
        return packInt(32,dst,offset,value);
    }

    /**
     * Least significant byte first, e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; bits above 32
     * are discarded.
     */
    public byte[] toUint32Bytes(long value) {
        byte[] data = new byte[4];
        data[3] = (byte)((value >> 24) & 0xFF);
        data[2] = (byte) ((value >> 16) & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[0] = (byte) (value & 0xFF);
        return data;
    }

    public byte[] toUint8Bytes(int value) {
        byte[] temp = toUint32Bytes(value);
        byte[] data = new byte[1];
        System.arraycopy(temp,0,data,0,1);
        return data;
    }

    /**
     * readInt returns a long; the 8- and 16-bit readers narrow it to int, while the 24-, 32- and
     * 64-bit readers keep the long.
     */
    public int readUint8(byte[] data, int offset) {
        return (int) readInt(8, data, offset);
    }

    public int readUint16(byte[] data, int offset) {
        return (int) readInt(16, data, offset);
    }

    public long readUint24(byte[] data, int offset) {
        return readInt(24, data, offset);
    }

    public long readUint32(byte[] data, int offset) {
        return readInt(32, data, offset);
    }

    public long readUint64(byte[] data, int offset) {
        return readInt(64, data, offset);
    }

    /**
     * 読取LongData
     */
    public native long readInt(int bits, byte[] data, int offset);

    /**
     * 写LongData
     */
    public native int packInt(int bits, byte[] dst, int offset, long value);

    public native short tntGetCrc(byte[] data,int length,int polynomial);

    public native int tntGetFileCrc(String cfgPath,int offset);

}
