// Stand-in for the outside analytics SDK: every event is only written to the log.
package com.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void init(Context context, String project, String appKey, String channel, String host) {
        Log.i(TAG, "init " + project + " " + channel + " " + host);
    }

    public static void record() {
        Log.i(TAG, "record");
    }

    public static void onEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    public static void onPay(String orderId, float price, boolean success, String vipType, String name, String payType) {
        Log.i(TAG, "pay " + orderId + " " + price + " " + success + " " + vipType + " " + name + " " + payType);
    }

    public static void onPayEvent(String payType, String orderNo, boolean success, String vipType, float price, String platform) {
        Log.i(TAG, "payEvent " + payType + " " + orderNo + " " + success + " " + vipType + " " + price + " " + platform);
    }
}
