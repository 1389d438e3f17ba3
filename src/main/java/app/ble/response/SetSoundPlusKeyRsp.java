/*
 * Keeps the command 130 response as upper-case hex and derives a key from it by dropping the
 * header bytes, lowering the case and removing trailing zero bytes.
 */
package app.ble.response;

import app.ble2.ByteUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetSoundPlusKeyRsp extends BaseRsp {
    public String oriByteStr;

    public SetSoundPlusKeyRsp(byte[] data, int len) throws Exception {
        super(data);

        oriByteStr = ByteUtils.bytesToUpperHex(data);
    }

    @Override
    public int getCommandId() {
        return 130;
    }

    public String getKey() {
        // The first six hex characters are the 3-byte header. For example, payload hex "AB1200"
        // becomes "ab1200" and then "ab12".
        if(oriByteStr.length() > 6) {
            String value = oriByteStr.substring(6).toLowerCase();

            return stripTrailingZeros(value);
        }
        else{
            return "";
        }
    }

    /**
     * Removes the whole run of trailing "00" pairs in one match. A string of only zeros becomes
     * empty, and a string without trailing zeros is returned unchanged.
     */
    public String stripTrailingZeros(String input) {
        // 正則表達式來匹配連續的"00"結尾
        String regex = "(?:00)+$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 如果找到匹配的結尾"00"，就去除它們
        if (matcher.find()) {
            return input.substring(0, matcher.start());
        }

        // 如果不需要修改，直接返回原來的字符串
        return input;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "oriByteStr = [%s] " + "SetSoundPlusKeyRsp{} ", oriByteStr);
    }
}
