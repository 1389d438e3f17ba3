/*
 * Holds one parsed statistics file as plain mutable fields: a header of device id, version and
 * timestamp, then two nested sections, UserItemBean and SetItemBean, each filled field by field
 * through its setters. Nothing is checked or derived here, since each setter only stores its
 * argument. toJson hands the whole object graph to JsonUtils, and toString reuses it, so logging a
 * record prints its JSON.
 */
package app.ble.bean;

import ai.albeto.android.albeto.common.util.JsonUtils;

/**
 * One statistics file from the pen, as StatisticsHelper parses it: header, user section and
 * settings section. Uploaded as JSON.
 */
public class StatisticsRecord {
    /**
     * Public like every field here, so a caller may write it directly instead of through the
     * setter; both paths reach the same field and nothing else is updated.
     */
    public String deviceId;
    public int version;
    /**
     * Stays 0 until set, like every numeric field in this file, so a value that was never parsed
     * cannot be told apart from a real zero.
     */
    public long timestamp;
    /**
     * Null until setUserItemBean is called; toJson is then given a null section, and how that
     * shows in the JSON is up to JsonUtils.
     */
    public UserItemBean userItemBean;
    public SetItemBean setItemBean;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserItemBean(UserItemBean userItemBean) {
        this.userItemBean = userItemBean;
    }

    public void setSetItemBean(SetItemBean setItemBean) {
        this.setItemBean = setItemBean;
    }

    /**
     * Serializes this object together with both nested beans through the JsonUtils singleton; any
     * exception JsonUtils throws passes straight out of here and out of toString as well.
     */
    public String toJson() {
        return JsonUtils.INSTANCE.toJson(this);
    }

    @Override
    public String toString() {
        // Because toString returns the full JSON, each log call or string concatenation of a
        // record serializes it again.
        return toJson();
    }

    /**
     * Static, so a UserItemBean can be built and filled on its own before setUserItemBean attaches
     * it; it keeps no link back to a record.
     */
    public static class UserItemBean {
        public int userType;
        public int age;
        public long userCode;
        public int height;
        public int weight;
        public int steps;
        public int calories;
        /**
         * setSlots keeps the caller's array itself, not a copy, so writing to that array after the
         * call also changes this record and its later JSON.
         */
        public int[] slots;
        /**
         * Stored by reference in the same way as slots.
         */
        public int[] weeklySlots;
        public int sleepStart;
        public long sleepEnd;
        public int minSteps;
        public int maxSteps;
        public int avgHeart;
        public long baseline;
        public int respRate;
        public int spo2;
        public int hrv;
        public int temp;
        public int pulse;
        public int bmi;
        public int extra;

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setUserCode(long userCode) {
            this.userCode = userCode;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setSlots(int[] slots) {
            this.slots = slots;
        }

        public void setWeeklySlots(int[] weeklySlots) {
            this.weeklySlots = weeklySlots;
        }

        public void setSleepStart(int sleepStart) {
            this.sleepStart = sleepStart;
        }

        public void setSleepEnd(long sleepEnd) {
            this.sleepEnd = sleepEnd;
        }

        public void setMinSteps(int minSteps) {
            this.minSteps = minSteps;
        }

        public void setMaxSteps(int maxSteps) {
            this.maxSteps = maxSteps;
        }

        public void setAvgHeart(int avgHeart) {
            this.avgHeart = avgHeart;
        }

        public void setBaseline(long baseline) {
            this.baseline = baseline;
        }

        public void setRespRate(int respRate) {
            this.respRate = respRate;
        }

        public void setSpo2(int spo2) {
            this.spo2 = spo2;
        }

        public void setHrv(int hrv) {
            this.hrv = hrv;
        }

        public void setTemp(int temp) {
            this.temp = temp;
        }

        public void setPulse(int pulse) {
            this.pulse = pulse;
        }

        public void setBmi(int bmi) {
            this.bmi = bmi;
        }

        public void setExtra(int extra) {
            this.extra = extra;
        }
    }

    /**
     * Filled the same way as UserItemBean; every field is an int except timestamp, which is a
     * long.
     */
    public static class SetItemBean {
        public int mode;
        public int type;
        public int status;
        public int start;
        public int end;
        public int level;
        public int count;
        public int repeat;
        public int flags;
        public int priority;
        public int delay;
        public int duration;
        public int interval;
        public int offset;
        /**
         * Separate from the record's own header timestamp; setting one leaves the other unchanged,
         * and both appear in the JSON.
         */
        public long timestamp;
        public int theme;
        public int volume;
        public int brightness;
        public int limit;
        public int subMode;

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTheme(int theme) {
            this.theme = theme;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSubMode(int subMode) {
            this.subMode = subMode;
        }
    }
}
