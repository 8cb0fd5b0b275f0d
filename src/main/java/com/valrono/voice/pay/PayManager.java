/*
 * Follows up an external payment: a saved order is reopened on start, the user is asked whether
 * they paid, and the order's query URL is then polled until success or a 100-second limit counted
 * from the saved "orderTime". One handler carries two messages: 1 runs a poll, and 2 advances the
 * waiting dialog by one step per second. openResultPage starts PayQueryActivity with a result
 * code, and showPayResult builds the matching dialog on a given activity. Pending state lives in
 * the config keys "queryUrl" and "orderTime". The success path, the timeout path and both "not
 * paid" choices remove these keys, so a later init does not resume that order.
 */
package com.valrono.voice.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.Account;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;

/**
 * One shared instance, created on the first getInstance call; init must run before openResultPage
 * or pollOrderStatus, since both use context and order.
 */
public class PayManager {
    private static PayManager instance;

    private Context context;
    private Activity activity;
    private String queryUrl;
    private PayInfo order;

    private float price;
    private String vipType, payType, orderNo, platform;

    private ProgressDialog progressDialog;

    /**
     * Message 2 stops once progress reaches max minus one, so the bar never fills by itself;
     * message 1 has no such limit and relies on pollOrderStatus to reschedule or stop.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pollOrderStatus();
                    break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        int progress = progressDialog.getProgress();
                        if (progress < progressDialog.getMax() - 1) {
                            progressDialog.setProgress(++progress);
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }
                    break;
            }
            return true;
        }
    });


    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * The config key "queryUrl" marks an order still awaiting confirmation; when present, every
     * saved field is copied into a fresh PayInfo and the A007 "have you paid?" prompt is reopened.
     * Without it, order stays an empty PayInfo and nothing is shown.
     */
    public void init(Context context) {
        this.context = context;
        order = new PayInfo();

        queryUrl = PrefUtil.getConfigString(context, "queryUrl");
        if (!AppUtils.isEmpty(queryUrl)) {
            price = PrefUtil.getConfigFloat(context, "price");
            vipType = PrefUtil.getConfigString(context, "vipType");
            payType = PrefUtil.getConfigString(context, "payType");
            orderNo = PrefUtil.getConfigString(context, "orderNo");
            platform = PrefUtil.getConfigString(context, "platform");

            order.setQueryUrl(queryUrl);
            order.setPrice(price);
            order.setVipType(vipType);
            order.setPayType(payType);
            order.setOrderNo(orderNo);
            order.setPlatform(platform);
            openResultPage("A007");
        }
    }

    /**
     * Replaces the tracked order and asks the user at once whether payment is done.
     */
    public void startOrder(PayInfo order) {
        this.order = order;
        openResultPage("A007");
    }

    /**
     * NEW_TASK is set because context may be the one passed to init rather than an activity.
     */
    public void openResultPage(String resultCode) {
        context.startActivity(new Intent(context, PayQueryActivity.class)
                .putExtra("resultCode", resultCode)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Empty or unknown codes just close the host activity. A003 shows the waiting dialog and
     * returns; A007, A006 and A001 share one alert built after the switch, where A001 leaves btn2
     * null so only one button appears.
     */
    public void showPayResult(final Activity activity, final String resultCode) {
        if (AppUtils.isEmpty(resultCode)) {
            activity.finish();
            return;
        }
        this.activity = activity;
        String msg, btn1, btn2 = null;

        switch (resultCode) {
            case "A003":
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                // Seconds already spent since the order was confirmed, so the bar covers only what
                // remains of the 100-second limit: with orderTime 30 s ago, max is 70 and the bar
                // ticks from 1 toward 69.
                int time = (int) ((System.currentTimeMillis() - PrefUtil.getConfigLong(activity, "orderTime")) / 1000);
                progressDialog.setMax(100 - time);
                progressDialog.setProgress(1);
                progressDialog.setTitle("查询订单");
                progressDialog.setMessage("正在查询订单结果，请您耐心稍等片刻...");
                // Giving up cancels both the poll and the ticker and clears the pending keys, so
                // init will not resume this order.
                progressDialog.setButton2("未付款", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler.hasMessages(1)) handler.removeMessages(1);
                        if (handler.hasMessages(2)) handler.removeMessages(2);
                        PrefUtil.removeConfig(activity, "queryUrl");
                        PrefUtil.removeConfig(activity, "orderTime");
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                // Only the ticker stops; message 1 stays queued, so polling goes on after the
                // activity closes. The toast shows max minus progress, e.g. 70 − 12 = 58 seconds.
                progressDialog.setButton("后台查询", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler.hasMessages(2)) handler.removeMessages(2);
                        Toast toast = Toast.makeText(context, "正在后台查询订单中...\n大概需要等待“"
                                + (progressDialog.getMax() - progressDialog.getProgress()) + "秒“", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                progressDialog.show();
                handler.sendEmptyMessageDelayed(2, 1000);
                return;
            case "A007":
                msg = "是否已完成付款？";
                btn1 = "已付款";
                btn2 = "未付款";
                break;
            case "A006":
                msg = "经过查询您的上笔订单未付款\n请问您对此订单是否有疑问？";
                btn1 = "联系客服";
                btn2 = "没有问题";
                break;
            case "A001":
                msg = "恭喜您开通VIP成功！";
                btn1 = "我知道了";
                break;
            default:
                activity.finish();
                return;
        }

        new AlertDialog.Builder(activity).setCancelable(false).setTitle("支付结果").setMessage(msg)
                .setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the A007 prompt drops the pending order; for A006 and A001 the
                        // same button only closes.
                        if (resultCode.equals("A007")) {
                            PrefUtil.removeConfig(activity, "queryUrl");
                            PrefUtil.removeConfig(activity, "orderTime");
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                }).setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (resultCode.equals("A007")) {
                    // An existing start time is kept, so a resumed order keeps counting from its
                    // first confirmation instead of restarting the 100 seconds.
                    if (PrefUtil.getConfigLong(activity, "orderTime") == 0) {
                        PrefUtil.putConfigLong(activity, "orderTime", System.currentTimeMillis());
                    }
                    // The waiting dialog appears first, then the first query runs right away
                    // instead of after 10 seconds.
                    showPayResult(activity, "A003");
                    getInstance().pollOrderStatus();
                } else if (resultCode.equals("A006")) {
                    AppUtils.openQQChat(activity, "1234567890");
                    activity.finish();
                } else {
                    activity.finish();
                }
            }
        }).show();
    }

    /**
     * Removing a queued message 1 first keeps at most one poll pending. Each reply either ends the
     * order or schedules the next query in 10 seconds; a non-success reply at 95 s reschedules,
     * and the next one at about 105 s takes the timeout branch.
     */
    public void pollOrderStatus() {
        if (handler.hasMessages(1)) handler.removeMessages(1);
        if (!AppUtils.isEmpty(order.getQueryUrl())) {
            BasePay.create(null, order, new PayRouter.PayCallback() {
                @Override
                public void onPayResult(String resultCode, String msg) {
                    long now = System.currentTimeMillis();
                    long time = (now - PrefUtil.getConfigLong(context, "orderTime")) / 1000;

                    // A "vip" purchase sets the account flag; any other type stores a boolean
                    // under its own type name in the "config" preferences. The order at index 0 of
                    // the account list is marked paid, then state is cleared in the same order as
                    // the timeout branch before the A001 page opens.
                    if (resultCode.equals("A001")) {
                        // 支付成功
                        if (order.getVipType().equals("reward")) {
                            msg = "非常感谢您的打赏！";
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        EventTracker.onPayEvent(order.getPayType(), order.getOrderNo(), true, order.getVipType(), order.getPrice(), order.getPlatform());
                        if (order.getVipType().equals("vip")) {
                            Account.getInstance().setVip(true);
                        } else {
                            PrefUtil.putBoolean(BaseApplication.appContext, "config", order.getVipType() + "", true);
                        }
                        Account.getInstance().getOrders().get(0).setState("支付成功");
                        Account.getInstance().saveOrders();
                        PrefUtil.removeConfig(context, "queryUrl");
                        PrefUtil.removeConfig(context, "orderTime");
                        if (handler.hasMessages(2)) handler.removeMessages(2);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (activity != null) activity.finish();
                        openResultPage("A001");
                    } else if (time >= 100) {
                        // 超时没有支付
                        Toast.makeText(context, "用户未支付！", Toast.LENGTH_SHORT).show();
                        PrefUtil.removeConfig(context, "queryUrl");
                        PrefUtil.removeConfig(context, "orderTime");
                        if (handler.hasMessages(2)) handler.removeMessages(2);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (activity != null) activity.finish();
                        openResultPage("A006");
                    } else {
                        // 等待下次查询
                        handler.sendEmptyMessageDelayed(1, 10000);
                    }
                }
            }).queryResult();
        }
    }

    /**
     * Stops only further queries; a running ticker (message 2) is left alone.
     */
    public void cancelPoll() {
        if (handler.hasMessages(1)) handler.removeMessages(1);
    }
}
