/*
 * Chooses a payment channel for an order and opens PayActivity. pay first defers to any
 * unconfirmed earlier order, checks that the app for the pay type is installed, then fetches a
 * remote JSON config whose arrays, keyed by pay type or by this app's package name, list channels
 * with a percentile threshold and a minimum version. selectChannel copies the chosen channel's
 * platform and credentials into the PayInfo. The static paying flag and progressDialog are shared
 * with other pay classes; WebPay, for one, updates the dialog text. Network and parse failures
 * fall back to PayActivity with the PayInfo as it stands.
 */
package com.valrono.voice.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.common.core.net.HttpHelper;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRouter {

    /**
     * Layout of the channel config: top-level arrays keyed "alipay", "public" or a package name,
     * each entry carrying a "random" threshold, a minimum "versionCode", a platform name and
     * credentials, as read by selectChannel.
     */
    private static String DEFAULT_JSON = "{\n" +
            "    \"alipay\": [\n" +
            "        {\n" +
            "            \"platform\": \"beifubao\",\n" +
            "            \"random\": 100,\n" +
            "            \"versionCode\": 100,\n" +
            "            \"appid\": \"YOUR_APP_ID\",\n" +
            "            \"mch\": \"YOUR_MCH_ID\",\n" +
            "            \"sign\": \"YOUR_SIGN_KEY\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"platform\": \"beifubao\",\n" +
            "            \"random\": 0,\n" +
            "            \"versionCode\": 100,\n" +
            "            \"appid\": \"YOUR_APP_ID\",\n" +
            "            \"mch\": \"YOUR_MCH_ID\",\n" +
            "            \"sign\": \"YOUR_SIGN_KEY\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"public\": [\n" +
            "        {\n" +
            "            \"platform\": \"pub\",\n" +
            "            \"random\": 0,\n" +
            "            \"versionCode\": 100,\n" +
            "            \"appid\": \"YOUR_APP_ID\",\n" +
            "            \"mch\": \"YOUR_MCH_ID\",\n" +
            "            \"sign\": \"YOUR_SIGN_KEY\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"com.voice\": [\n" +
            "        {\n" +
            "            \"platform\": \"weifutong\",\n" +
            "            \"random\": 0,\n" +
            "            \"versionCode\": 144,\n" +
            "            \"appid\": \"YOUR_APP_ID\",\n" +
            "            \"mch\": \"YOUR_MCH_ID\",\n" +
            "            \"sign\": \"YOUR_SIGN_KEY\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    public static ProgressDialog progressDialog;
    /**
     * Set when a pay flow starts; while true, further pay calls return without doing anything.
     * Only the failure paths in this class reset it.
     */
    public static boolean paying;

    public static void pay(final Activity activity, final PayInfo payInfo, final PayCallback callback) {
        // A pending order shows its own dialog and stops this call; that dialog's "continue"
        // button calls pay again.
        if (checkPendingOrder(activity, payInfo, callback) || paying) return;
        paying = true;
        progressDialog = ProgressDialog.show(activity, null, "正在获取预支付订单...");

        // Only "alipay" and "weixin" are checked against an installed app; other types go straight
        // to the config request.
        if (payInfo.getPayType().equals("alipay")) {
            if (!AppUtils.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
                progressDialog.dismiss();
                paying = false;
                Toast.makeText(activity, "您的手机未安装支付宝,无法完成支付！", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (payInfo.getPayType().equals("weixin")) {
            if (!AppUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                progressDialog.dismiss();
                paying = false;
                Toast.makeText(activity, "您的手机未安装微信,无法完成支付！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        HttpHelper.get("http://config.example/open/voice.pay.json", new HttpHelper.Callback<String>() {
            @Override
            public void onSucceed(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {
                    // One draw from 0 to 99 is shared by every array consulted, so the
                    // package-named and "public" arrays are compared against the same percentile.
                    int p = new Random().nextInt(100);
                    JSONObject json = new JSONObject(response);
                    if (payInfo.getPayType().equals("alipay")) {
                        payInfo.setNative(selectChannel(activity, payInfo, json.optJSONArray("alipay"), p));
                    } else {
                        // A channel in the array named after this app's package takes precedence;
                        // the "public" array is tried only when that one yields nothing.
                        payInfo.setWxApp(selectChannel(activity, payInfo, json.optJSONArray(activity.getPackageName()), p));
                        if (!payInfo.isWxApp()) {
                            payInfo.setPublic(selectChannel(activity, payInfo, json.optJSONArray("public"), p));
                        }
                    }

                    // && binds before ||: PayActivity opens when no flag is set or a platform was
                    // chosen. The maintenance toast shows only when a flag is true without a
                    // platform, as after a "random": -1 entry.
                    if (!payInfo.isNative() && !payInfo.isPublic() || payInfo.getPlatform() != null) {
                        PayActivity.start(activity, payInfo, callback);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "系统维护中，请稍候使用其他支付！", Toast.LENGTH_SHORT).show();
                                paying = false;
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "random", "versionCode" or credential field
                    // lands here and still starts PayActivity with whatever was copied so far.
                    e.printStackTrace();
                    PayActivity.start(activity, payInfo, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                PayActivity.start(activity, payInfo, callback);
            }
        });
    }

    // Picks the matching channel with the smallest "random" threshold above p; -1 or 100 ends the search
    private static boolean selectChannel(Activity activity, PayInfo payInfo, JSONArray jsonArray, int p) throws JSONException {
        // rand starts at 101 so any threshold up to 100 can match first. With p = 42 and
        // thresholds 60 then 50, 60 is copied and rand becomes 60, then 50 overwrites it. A
        // threshold of 100 returns at once; an entry whose versionCode exceeds the app's is
        // skipped without ending the scan; -1 returns true without copying anything. A threshold
        // not above p never matches, so with p = 99 only 100 can. An absent array gives false.
        boolean isNative = false;
        if (jsonArray != null) {
            int rand = 101;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject channel = jsonArray.getJSONObject(i);
                int random = channel.getInt("random");

                if (random == -1) {
                    return true;
                }

                if (p < random && random < rand) {
                    if (AppUtils.getVersionCode(activity) >= channel.getInt("versionCode")) {
                        payInfo.setPlatform(channel.getString("platform"));
                        payInfo.setAppId(channel.getString("appid"));
                        payInfo.setMch(channel.getString("mch"));
                        payInfo.setSign(channel.getString("sign"));
                        payInfo.setKey(channel.optString("key"));
                        payInfo.setVector(channel.optString("vector"));
                        isNative = true;

                        if (random == 100) {
                            return true;
                        } else {
                            rand = random;
                        }
                    }
                }
            }
        }
        return isNative;
    }

    /**
     * Returns true while the dialog is still open, so pay stops before the user answers. "Cancel"
     * only closes; "continue" cancels polling and clears the pending keys, so the repeated pay
     * call passes this check.
     */
    private static boolean checkPendingOrder(final Activity activity, final PayInfo payInfo, final PayCallback callback) {
        if (PrefUtil.getConfigString(activity, "queryUrl") != null) {
            new AlertDialog.Builder(activity).setCancelable(false).setTitle("支付提示")
                    .setMessage("您上笔订单支付结果未确认\n是否继续此次支付？")
                    .setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PayManager.getInstance().cancelPoll();
                            PrefUtil.removeConfig(activity, "queryUrl");
                            PrefUtil.removeConfig(activity, "orderTime");
                            pay(activity, payInfo, callback);
                        }
                    }).create().show();

            return true;
        }
        return false;
    }

    /**
     * Receives a result code, such as the "A001" success code PayManager tests, and a message.
     */
    public interface PayCallback {
        void onPayResult(String resultCode, String msg);
    }
}
