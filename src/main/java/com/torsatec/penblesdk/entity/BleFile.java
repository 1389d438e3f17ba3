/*
 * Describes one device file by session id and size, and offers static arithmetic that converts
 * between byte positions in the stored layout and offsets counted in FILE_SIZE_OPUS units. The
 * stored layout is treated as repeating blocks, each sizeOpus*80*countInBlock data bytes plus
 * fileHeadSize plus the 0x33-byte block head. equals and hashCode depend only on sessionId.
 */
package com.torsatec.penblesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

/**
 * 文件对象
 */
public class BleFile implements Parcelable {

    public final static int FILE_TYPE_ALL = 1;

    public final static int FILE_SIZE_BLOCK_HEAD = 0X33;
    public final static int FILE_SIZE_BLOCK_COUNT = 0X50;
    public final static int FILE_SIZE_OPUS = 0X14;

    public final long sessionId;

    public final long fileSize;

    public int chunkSize;
    /**
     * 默认所有文件
     */
    public int fileType = FILE_TYPE_ALL;

    public BleFile(long sessionId, long fileSize, int chunkSize, int fileType) {
        this.sessionId = sessionId;
        this.fileSize = fileSize;
        this.chunkSize = chunkSize;
        this.fileType = fileType;
    }

    /**
     * Whole blocks before index add countInBlock groups each, and the partial block adds the
     * number of full 80-frame groups in its remainder; the group count is then scaled by 20.
     * Example with head 0, countInBlock 1 and sizeOpus 20: blockSize is 1651, so index 1700 adds
     * 49/1600 = 0 plus 1700/1651 = 1, and the result is 20.
     */
    public static long toFileOffset(int fileOffset, int fileHeadSize, int countInBlock, long index, int sizeOpus) {
        int blockSize = sizeOpus * FILE_SIZE_BLOCK_COUNT * countInBlock + fileHeadSize + BleFile.FILE_SIZE_BLOCK_HEAD;
        long ret = (index % blockSize / (sizeOpus * FILE_SIZE_BLOCK_COUNT));
        ret += (index / blockSize * countInBlock);
        return ret * FILE_SIZE_OPUS;
    }

    /**
     * Converts pageOffset to whole groups of countInBlock*20, multiplies by the full block size
     * and adds qnaSize. Example with qnaSize 0, head 0, countInBlock 1, sizeOpus 20 and pageOffset
     * 45: 45/20 = 2 blocks of 1651 gives 3302, and the remainder of 5 is dropped.
     */
    public static long toRawPosition(int qnaSize, int fileHeadSize, int countInBlock, long pageOffset, int sizeOpus) {
        return qnaSize +
                (pageOffset / (countInBlock * (long) FILE_SIZE_OPUS)) * (fileHeadSize + sizeOpus * FILE_SIZE_BLOCK_COUNT * countInBlock + FILE_SIZE_BLOCK_HEAD);
    }

    /**
     * Rounds down to whole units of countInBlock*80 and counts 20 per unit, e.g. countInBlock 2
     * and rawPosition 350 give 350/160 = 2, so 40. A countInBlock of 0 throws ArithmeticException.
     */
    public static long toPageOffset(long rawPosition, int countInBlock) {
        return (rawPosition / (countInBlock * (long) FILE_SIZE_BLOCK_COUNT)) * 20;
    }

    /**
     * Same 20-to-80 scaling without blocks: 45 gives 2 and so 160; negative values truncate toward
     * zero.
     */
    public static long toRawOffset(long index) {
        return (index / 20) * 80;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance returns at once; otherwise only
        // sessionId decides, and fileSize, chunkSize and fileType are not compared.
        if (super.equals(obj)) {
            return true;
        }
        if (!(obj instanceof BleFile)) {
            return false;
        }
        BleFile file = (BleFile) obj;
        return Long.valueOf(sessionId).equals(file.sessionId);
    }

    public int getFileType() {
        return fileType;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "BleFile{sessionId=%d, fileSize=%d}", sessionId, fileSize);
    }

    // Parcelable 实现
    public BleFile(Parcel in) {
        // Only sessionId and fileSize cross a Parcel; chunkSize comes back as 0 and fileType as
        // FILE_TYPE_ALL from its field initializer.
        sessionId = in.readLong();
        fileSize = in.readLong();
    }

    public static final Creator<BleFile> CREATOR = new Creator<BleFile>() {
        @Override
        public BleFile createFromParcel(Parcel in) {
            return new BleFile(in);
        }

        @Override
        public BleFile[] newArray(int size) {
            return new BleFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeLong(fileSize);
    }
}
