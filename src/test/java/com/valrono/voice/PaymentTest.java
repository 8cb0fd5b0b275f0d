/*
 * Drives purchase flows. PayDialog and the pay screen start PayActivity, whose WebView loads the
 * order page; passing a pay-app URL to its WebViewClient and then resuming the activity ends it.
 * PayQueryActivity then asks whether the user paid. The order number, platform, order list and
 * pending query URL live in config prefs, which the assertions read through pref. markPaid tells
 * the test backend the current order is paid, so the next query unlocks the pack or VIP. waitFor
 * polls for background network work, draining the main looper each time.
 */
package com.valrono.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrono.voice.account.Account;
import com.valrono.voice.account.VipInfo;
import com.valrono.voice.complain.Order;
import com.valrono.voice.dialog.DiscountDialog;
import com.valrono.voice.dialog.PayDialog;
import com.valrono.voice.pay.PayActivity;
import com.valrono.voice.pay.PayQueryActivity;
import com.valrono.voice.pay.PayRouter;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Payment: the billing stand-in answers unpaid unless the test marks the order paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both fields are static, so each test resets them before it starts.
        PayRouter.paying = false;
        // With this price the order URL carries orderamt=588, since 5.88 × 100 = 588.
        BaseApplication.price = 5.88; // as at a start with no update check yet
    }

    /**
     * At most 250 polls of 20 ms, about 5 s, before the assertion fails; package-visible so
     * OrdersTest can reuse it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 250);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Order head() {
        return Account.getInstance().getOrders().get(0);
    }

    private String pref(String key) {
        return PrefUtil.getConfigString(app, key);
    }

    /**
     * Each poll takes the next started Intent and discards any whose component string does not end
     * in the class name plus the closing brace of ComponentInfo's text.
     */
    private Intent started(Class<?> c) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && String.valueOf(i[0].getComponent()).endsWith(c.getName() + "}"));
        return i[0];
    }

    /**
     * Registering the package in the shadow package manager makes the app's installed-app check
     * pass.
     */
    private void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private View payDialogButton() {
        // A throwaway host activity shows the dialog for the jdqs pack, and the submit button is
        // returned.
        new PayDialog(Robolectric.buildActivity(Activity.class).setup().get(), "jdqs", "绝地求生").showPay();
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_topay_submit);
    }

    private Activity payScreen(Intent extras) {
        // The activity-package PayActivity, not the imported pay-package one that openPay drives.
        Class<com.valrono.voice.activity.PayActivity> c = com.valrono.voice.activity.PayActivity.class;
        return Robolectric.buildActivity(c, extras.setClass(app, c)).setup().get();
    }

    private ActivityController<PayActivity> openPay(View button) throws InterruptedException {
        button.performClick();
        return Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup();
    }

    private static WebView web(ActivityController<PayActivity> pay) {
        return (WebView) ((ViewGroup) pay.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The pay page hands over to the pay app; back in the app the result is queried. */
    private static void payAppReturns(ActivityController<PayActivity> pay) throws InterruptedException {
        // Handing the pay-app URL to the client hands off the payment; pausing and resuming stands
        // for returning to the app, and idling 5 s lets delayed checks run before the screen
        // finishes.
        shadowOf(web(pay)).getWebViewClient().shouldOverrideUrlLoading(web(pay), "weixin://wap/pay?prepayid=1");
        pay.pause().resume();
        idle(5);
        waitFor(pay.get()::isFinishing);
    }

    private void markPaid() {
        Backend.get("http://api.example/test/paid?orderno=" + pref("orderNo"));
    }

    private AlertDialog queryPage() throws InterruptedException {
        Robolectric.buildActivity(PayQueryActivity.class, started(PayQueryActivity.class)).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void payDialogWeChatUnpaidThenPollingEndsUnpaid() throws Exception {
        View button = payDialogButton();
        button.performClick();
        // Without the required app installed, only a toast shows and no activity starts.
        assertEquals("您的手机未安装微信,无法完成支付！", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.tencent.mm");
        ActivityController<PayActivity> pay = openPay(button);
        String orderNo = pref("orderNo");
        // Opening the pay page records platform, order number and a new head order saved in the
        // orders pref, still marked failed until confirmed.
        assertEquals("weifutong", pref("platform"));
        assertEquals(orderNo, head().getOrderNo());
        assertEquals("支付失败", head().getState());
        assertTrue(pref("orders").contains(orderNo));
        String url = shadowOf(web(pay)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://api.example/cgi/pay.ashx/pay.do?") && url.endsWith("orderamt=588&orderno=" + orderNo + "&paytype=weixin"));

        payAppReturns(pay);
        AlertDialog paid = queryPage();
        assertEquals("是否已完成付款？", shadowOf(paid).getMessage());
        // Paying again while an order is unconfirmed asks whether to continue; the test declines.
        button.performClick();
        AlertDialog pending = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您上笔订单支付结果未确认\n是否继续此次支付？", shadowOf(pending).getMessage());
        pending.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        paid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        // the polling gives up 100 s after "paid" was answered
        PrefUtil.putConfigLong(app, "orderTime", System.currentTimeMillis() - 100_000);
        // Each poll advances the looper 10 s until the unpaid toast shows, after which the query
        // URL is cleared and the query page asks a follow-up question instead.
        waitFor(() -> { idle(10); return "用户未支付！".equals(toast()); });
        assertNull(pref("queryUrl"));
        assertEquals("经过查询您的上笔订单未付款\n请问您对此订单是否有疑问？", shadowOf(queryPage()).getMessage());
    }

    @Test
    public void paidPackUnlocksItThenTheVipOfferUnlocksVip() throws Exception {
        install("com.tencent.mm");
        ActivityController<PayActivity> pay = openPay(payDialogButton());
        markPaid();
        payAppReturns(pay);
        waitFor(() -> "支付成功".equals(head().getState()));
        // A paid pack sets its flag and a DiscountDialog offers VIP, whose button starts a second
        // payment.
        assertTrue(PrefUtil.getConfigBoolean(app, "jdqs"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DiscountDialog);

        pay = openPay(offer.findViewById(R.id.wx_btn));
        markPaid();
        payAppReturns(pay);
        waitFor(() -> Account.getInstance().isVip());
        assertTrue(PrefUtil.getConfigBoolean(app, "vip"));
    }

    @Test
    public void payScreenChannelsTimeoutAndFailedOrder() throws Exception {
        // isAlipay is static, so the finally block restores it.
        BaseApplication.isAlipay = true;
        try {
            // With 30 orders already stored, the list stays at 30 entries after a new order, and
            // that new order is at the head.
            Account.getInstance().getOrders().addAll(Collections.nCopies(30, new Order()));
            Activity screen = payScreen(new Intent().putExtra("sign", 1).putExtra("name", "防骚扰")
                    .putExtra("key", "assist").putExtra("type", "call_vip"));
            View button = screen.findViewById(R.id.tv_pay_btn);
            screen.findViewById(R.id.qq_ck).performClick();
            button.performClick();
            assertEquals("您的手机未安装支付宝,无法完成支付！", toast());

            install("com.eg.android.AlipayGphone");
            openPay(button);
            assertEquals("beifubao", pref("platform"));
            assertEquals(30, Account.getInstance().getOrders().size());
            assertEquals("支付失败", head().getState());
            // 20 s with no page result hits the timeout: a toast, the order marked timed out and
            // no query pending.
            idle(20);
            assertEquals("网络连接超时，请稍候重试！", toast());
            assertEquals("支付超时", head().getState());
            assertNull(pref("queryUrl"));

            screen.findViewById(R.id.wei_ck).performClick();
            install("com.tencent.mm");
            // With activity checking on, starting the pay app's URL has no resolving activity, so
            // the order fails with a toast and is saved as failed.
            shadowOf(app).checkActivities(true);
            ActivityController<PayActivity> pay = openPay(button);
            assertEquals("weifutong", pref("platform"));
            shadowOf(web(pay)).getWebViewClient().shouldOverrideUrlLoading(web(pay), "weixin://wap/pay?prepayid=1");
            assertEquals("下单失败！", toast());
            assertTrue(pref("orders").contains("下单失败"));
        } finally {
            BaseApplication.isAlipay = false;
        }
    }

    @Test
    public void storedUnconfirmedOrderIsQueriedAtStartAndPaidUnlocks() throws Exception {
        install("com.tencent.mm");
        VipInfo pack = new VipInfo();
        pack.setPrice(6.88f);
        Activity screen = payScreen(new Intent().putExtra("sign", 2).putExtra("game", "jdqs").putExtra("type_c", "防封号")
                .putExtra("type", "fanghao").putExtra("viplist", new ArrayList<>(Collections.singletonList(pack))));
        payAppReturns(openPay(screen.findViewById(R.id.tv_pay_btn)));
        // The first query page is left unanswered, so the order stays unconfirmed in prefs.
        queryPage();

        ((BaseApplication) app).onCreate();
        TestApp.settle();
        AlertDialog paid = queryPage();
        markPaid();
        paid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "支付成功".equals(head().getState()));
        assertEquals("支付成功！", toast());
        // Confirming the paid order unlocks the fanghao flag, clears the pending query and shows
        // the success message on the next query page.
        assertTrue(PrefUtil.getConfigBoolean(app, "fanghao"));
        assertNull(pref("queryUrl"));
        assertEquals("恭喜您开通VIP成功！", shadowOf(queryPage()).getMessage());
    }
}
