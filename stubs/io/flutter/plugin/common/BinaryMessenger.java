// Stand-in for the Flutter embedding's BinaryMessenger (the real one is not served by any registry
// here). No Dart runs: the messenger routes method calls by channel name. A caller plays Dart with
// invokeFromDart(); every call the app makes into Dart is recorded (and printed), and answered by
// the handler set with setDartHandler(), or else as a Dart side without that method would answer.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<String> sentToDart = Collections.synchronizedList(new ArrayList<>());
    private volatile MethodChannel.MethodCallHandler dartHandler;

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    void send(String channel, MethodCall call, MethodChannel.Result result) {
        String line = channel + " " + call.method + " " + call.arguments;
        sentToDart.add(line);
        System.out.println("[app -> dart] " + line);
        MethodChannel.MethodCallHandler dart = dartHandler;
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            public void success(Object r) { }
            public void error(String c, String m, Object d) { }
            public void notImplemented() { }
        };
        if (dart != null) dart.onMethodCall(new MethodCall(channel + "/" + call.method, call.arguments), reply);
        else reply.notImplemented();
    }

    /** Calls the app's handler of a channel as Dart would; false when the app set none. */
    public boolean invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    /** Answers the app's calls into Dart; the call's method reads "channel/method". */
    public void setDartHandler(MethodChannel.MethodCallHandler handler) { dartHandler = handler; }

    /** Every call the app made into Dart so far, as "channel method arguments". */
    public List<String> getSentToDart() {
        synchronized (sentToDart) { return new ArrayList<>(sentToDart); }
    }
}
