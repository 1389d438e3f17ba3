/*
 * Puts a statistics file back together from chunked SyncStatFileRsp packets and decodes it into a
 * StatisticsRecord. Chunks build up in the shared singleton's map, keyed by index and grouped by
 * the packet's date. The packet whose index is total - 1 starts the join and decode. The record is
 * then turned to JSON and passed to RecorderApiClient.saveOperation. After every finished decode
 * or reset the map and groupId are cleared, so the next file starts empty.
 */
package app.ble2;

import android.util.SparseArray;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble.bean.StatisticsRecord;
import app.ble.response.SyncStatFileRsp;

public class StatisticsHelper {
    public final String tag = "StatisticsHelper";
    public static final StatisticsHelper INSTANCE = new StatisticsHelper();
    /**
     * Zero means no group is in progress. Otherwise it holds the date value shared by the chunks
     * gathered so far.
     */
    public int groupId = 0;
    /**
     * Maps chunk index to payload. Its state lasts across calls, so packets for one file must
     * arrive through this one instance.
     */
    public final SparseArray<byte[]> chunks = new SparseArray<>();

    public String deviceId = "";

    public static StatisticsHelper getInstance() {
        return INSTANCE;
    }

    public boolean handlePacket(SyncStatFileRsp bean) {
        // A non-negative reason drops any partial data and reports success without decoding.
        if (bean.getReason() >= 0) {
            chunks.clear();
            groupId = 0;
            return true;
        }
        if (groupId == 0) {
            groupId = bean.getDate();
        } else if (groupId != bean.getDate()) {
            chunks.clear();
            groupId = bean.getDate();
        }
        chunks.append(bean.getIndex(), bean.getData());
        // Only the packet with the last index starts decoding. For example, with total 3 this
        // happens when index 2 arrives, even if index 1 never came.
        if (bean.getTotal() == bean.getIndex() + 1) {
            byte[] data = new byte[0];
            // Looks up each key from 0 to size - 1 and skips the missing ones. Chunks are joined
            // in key order.
            for (int i = 0; i < chunks.size(); i++) {
                byte[] chunk = chunks.get(i);
                if (chunk != null) {
                    data = ByteUtils.concat(data, chunk);
                }
            }
            PenLog.info(tag, "origin data: " + ByteUtils.bytesToUpperHex(data));
            // Eight bytes is the fixed header: a 16-bit version at 0, a 32-bit timestamp at 2 and
            // the 16-bit user-block length at 6.
            if (data.length < 8) {
                PenLog.info(tag, "statistics data too short: " + data.length);
                chunks.clear();
                groupId = 0;
                return false;
            }
            StatisticsRecord statisticsRecord = new StatisticsRecord();
            StatisticsRecord.UserItemBean userItemBean = new StatisticsRecord.UserItemBean();
            StatisticsRecord.SetItemBean setItemBean = new StatisticsRecord.SetItemBean();
            statisticsRecord.setDeviceId(deviceId);
            statisticsRecord.setVersion(TntBleCommUtils.getInstance().readUint16(data, 0));
            statisticsRecord.setTimestamp(TntBleCommUtils.getInstance().readUint32(data, 2));

            int userBeanLen = TntBleCommUtils.getInstance().readUint16(data, 6);
            PenLog.info(tag, "userBeanLen: " + userBeanLen);

            // The user block starts at byte 8 and is decoded only if it has at least 92 bytes and
            // fits after the header. Otherwise the record gets no user item.
            if (userBeanLen >= 92 && userBeanLen <= data.length - 8) {
                byte[] statUserItemBeanBytes = new byte[userBeanLen];
                System.arraycopy(data, 8, statUserItemBeanBytes, 0, userBeanLen);
                userItemBean.setUserType(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 0));
                userItemBean.setAge(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 2));
                userItemBean.setUserCode(TntBleCommUtils.getInstance().readUint32(statUserItemBeanBytes, 4));
                userItemBean.setHeight(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 8));
                userItemBean.setWeight(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 10));
                userItemBean.setSteps(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 12));
                userItemBean.setCalories(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, 14));
                // Fixed fields take bytes 0 to 15. Then 13 hourly and 10 daily 16-bit values run
                // from 16 to 61, so offset is 62 after the loops.
                int offset = 16;
                int[] hourSteps = new int[13];
                for (int i = 0; i < hourSteps.length; i++) {
                    hourSteps[i] = TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset);
                    offset += 2;
                }
                userItemBean.setSlots(hourSteps);

                int[] dailySteps = new int[10];
                for (int i = 0; i < dailySteps.length; i++) {
                    dailySteps[i] = TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset);
                    offset += 2;
                }
                userItemBean.setWeeklySlots(dailySteps);

                userItemBean.setSleepStart(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setSleepEnd(TntBleCommUtils.getInstance().readUint32(statUserItemBeanBytes, offset));
                offset += 4;
                userItemBean.setMinSteps(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setMaxSteps(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setAvgHeart(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setBaseline(TntBleCommUtils.getInstance().readUint32(statUserItemBeanBytes, offset));
                offset += 4;
                userItemBean.setRespRate(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setSpo2(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setHrv(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setTemp(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setPulse(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                userItemBean.setBmi(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                offset += 2;
                // Here offset is 90. Since userBeanLen is at least 92, bytes 90 and 91 always
                // exist and this field is read.
                if (userBeanLen > offset) {
                    userItemBean.setExtra(TntBleCommUtils.getInstance().readUint16(statUserItemBeanBytes, offset));
                }
                statisticsRecord.setUserItemBean(userItemBean);
            } else {
                PenLog.info(tag, "not statUserItemBean");
            }

            int setBeanLen = 0;
            // The set-block length is two bytes right after the user block, at 8 + userBeanLen. It
            // is read only if those two bytes fit, and it is read even when the user block was
            // rejected.
            if (userBeanLen <= data.length - 10) {
                setBeanLen = TntBleCommUtils.getInstance().readUint16(data, 8 + userBeanLen);
            }
            PenLog.info(tag, "setBeanLen: " + setBeanLen);
            // The set block starts at 10 + userBeanLen and needs at least 27 bytes, because its
            // last fixed field is 16 bits at offsets 25 and 26. Example: 131 bytes total with
            // userBeanLen 92 allows up to 131 - 10 - 92 = 29 bytes.
            if (setBeanLen >= 27 && setBeanLen <= data.length - 10 - userBeanLen) {
                byte[] statSetItemBeanBytes = new byte[setBeanLen];
                System.arraycopy(data, 10 + userBeanLen, statSetItemBeanBytes, 0, setBeanLen);
                setItemBean.setMode(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 0));
                setItemBean.setType(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 1));
                setItemBean.setStatus(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 2));
                setItemBean.setStart(TntBleCommUtils.getInstance().readUint16(statSetItemBeanBytes, 3));
                setItemBean.setEnd(TntBleCommUtils.getInstance().readUint16(statSetItemBeanBytes, 5));
                setItemBean.setLevel(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 7));
                setItemBean.setCount(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 8));
                setItemBean.setRepeat(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 9));
                setItemBean.setFlags(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 10));
                setItemBean.setPriority(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 11));
                setItemBean.setDelay(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 12));
                setItemBean.setDuration(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 13));
                setItemBean.setInterval(TntBleCommUtils.getInstance().readUint16(statSetItemBeanBytes, 14));
                setItemBean.setOffset(TntBleCommUtils.getInstance().readUint16(statSetItemBeanBytes, 16));
                setItemBean.setTimestamp(TntBleCommUtils.getInstance().readUint32(statSetItemBeanBytes, 18));
                setItemBean.setTheme(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 22));
                setItemBean.setVolume(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 23));
                setItemBean.setBrightness(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 24));
                setItemBean.setLimit(TntBleCommUtils.getInstance().readUint16(statSetItemBeanBytes, 25));
                // The one-byte sub-mode at offset 27 is read only when the block is longer than
                // the 27 fixed bytes.
                if (setBeanLen > 27) {
                    setItemBean.setSubMode(TntBleCommUtils.getInstance().readUint8(statSetItemBeanBytes, 27));
                }
                statisticsRecord.setSetItemBean(setItemBean);
            } else {
                PenLog.info(tag, "not statSetItemBean");
            }

            PenLog.info(tag, "statistics bean:" + statisticsRecord);
            String json = statisticsRecord.toJson();
            // State is cleared before the save call, so the next file starts fresh whatever
            // saveOperation returns.
            chunks.clear();
            groupId = 0;
            PenLog.info(tag, json);
            return RecorderApiClient.getInstance().saveOperation(json);
        } else {
            // A chunk that is not the last one is only stored and counts as success.
            return true;
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
