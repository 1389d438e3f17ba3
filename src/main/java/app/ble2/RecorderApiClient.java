package app.ble2;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ai.albeto.android.albeto.common.util.PreferencesUtil;

/**
 * The SDK's licence check against its maker's server, through HttpUtils.post: the app key (which
 * makes the SDK available), a pen's serial numbers (which authorises the second handshake step)
 * and the statistics upload. A reply counts only when it is JSON with "code": 0; no reply, an
 * HTTP error or any other code is a refusal. The server address is the setting
 * SERVER_KEY, the maker's host when it is not set.
 */
public final class RecorderApiClient {
    public static final String SERVER_KEY = "recorder_api_server";
    public static final String DEFAULT_SERVER = "https://recorder.penservice.example";

    public static RecorderApiClient instance;

    private volatile boolean available = false;
    private volatile boolean authorized = false;
    public Context context;

    public static RecorderApiClient getInstance() {
        if (instance == null) {
            synchronized (RecorderApiClient.class) {
                if (instance == null) {
                    instance = new RecorderApiClient();
                }
            }
        }
        return instance;
    }

    public String getServer() {
        String server = PreferencesUtil.getInstance().getString(SERVER_KEY);
        return server.isEmpty() ? DEFAULT_SERVER : server;
    }

    public boolean isAppKeyValid(Context context, String appKey) {
        this.context = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("packageName", context.getPackageName());
        available = accepted(HttpUtils.post(this.context, getServer() + "/sdk/checkAppKey", params));
        return available;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isReady() {
        return available;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean checkSn(Context context, String sn, String ssn, String versionName) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        params.put("ssn", ssn);
        params.put("versionName", versionName);
        authorized = accepted(HttpUtils.post(context.getApplicationContext(), getServer() + "/sdk/checkSn", params));
        return authorized;
    }

    public boolean saveOperation(String json) {
        if (context == null) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        return accepted(HttpUtils.post(context, getServer() + "/sdk/saveOperation", params));
    }

    public static boolean accepted(String reply) {
        if (reply == null) {
            return false;
        }
        try {
            return new JSONObject(reply).optInt("code", -1) == 0;
        } catch (Exception e) {
            PenLog.warn("RecorderApiClient", e, "reply is not JSON: " + reply);
            return false;
        }
    }
}
