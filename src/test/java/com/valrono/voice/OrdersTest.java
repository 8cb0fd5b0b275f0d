/*
 * Covers the order list, order details, complaint and feedback screens. An Order is added to
 * Account and saved before OrderActivity opens, and a nanoTime-based mark makes its number unique,
 * so the clipboard and the posted complaint can be matched to this run. open follows the
 * application's next started Intent and asserts its target. toastAfter clicks a view and returns
 * the latest toast, so each refused submit is checked in turn. waitFor from PaymentTest polls
 * until a screen finishes after its network post.
 */
package com.valrono.voice;

import static com.valrono.voice.PaymentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrono.voice.account.Account;
import com.valrono.voice.complain.AgreeFeedActivity;
import com.valrono.voice.complain.ComplainActivity;
import com.valrono.voice.complain.Order;
import com.valrono.voice.complain.OrderActivity;
import com.valrono.voice.complain.OrderDetailsActivity;
import com.valrono.voice.complain.SelectComplainActivity;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders and complaints. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Differs per test instance, so text searched in the backend's record belongs to this run.
     */
    private final String mark = "o" + System.nanoTime();

    /**
     * Asserts the target class, then sets the activity up with the same Intent so its extras
     * arrive.
     */
    private <T extends Activity> T open(Class<T> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * If the click shows no toast this returns the previous one, so each expected message must
     * differ from the one before it.
     */
    private static String toastAfter(View v) {
        v.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void orderDetailsAndComplaint() throws Exception {
        Order order = new Order();
        order.setVipType("jdqs：");
        order.setState("支付超时");
        order.setOrderNo(mark);
        Account.getInstance().getOrders().add(order);
        Account.getInstance().saveOrders();

        OrderActivity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View row = ((RecyclerView) list.findViewById(R.id.order_rv)).getChildAt(0);
        assertEquals("支付超时", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
        row.performClick();
        OrderDetailsActivity details = open(OrderDetailsActivity.class);
        // A long press on the order number copies it to the clipboard.
        details.findViewById(R.id.order_tv).performLongClick();
        assertEquals(mark, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        details.findViewById(R.id.complain_rel).performClick();
        open(SelectComplainActivity.class).findViewById(R.id.refund_rel).performClick();
        ComplainActivity complain = open(ComplainActivity.class);
        EditText contact = complain.findViewById(R.id.contact_et);
        View submit = complain.findViewById(R.id.submit_btn);
        // Checks run in order: empty contact, empty description, then phone format, where 10
        // digits are refused and 11 accepted.
        assertEquals("联系方式不能为空！", toastAfter(submit));
        contact.setText("1380000000");
        assertEquals("问题描述不能为空！", toastAfter(submit));
        ((EditText) complain.findViewById(R.id.cont_et)).setText("付款后没有开通");
        assertEquals("请输入正确的手机号码！", toastAfter(submit));
        contact.setText("13800000000");
        submit.performClick();
        waitFor(complain::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isComplainRefund());
        // A successful complaint flags the order and saves the flag into the orders config.
        assertTrue(PrefUtil.getConfigString(app, "orders").contains("\"isComplainRefund\":true"));
        String posted = Backend.get("http://api.example/test/complaints");
        // Choosing refund posts type 2, and the posted order number is the vip type joined
        // directly to the order number.
        assertTrue(posted.contains("\"type\":\"2\",\"tell\":\"13800000000\",\"description\":\"付款后没有开通\",\"orderno\":\"jdqs：" + mark));

        // A second complaint on the same order is refused and opens nothing.
        assertEquals("此订单投诉申请已经提交过，请勿重复提交！", toastAfter(details.findViewById(R.id.complain_rel)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void feedbackRefusesEmptyFieldsThenPosts() throws Exception {
        Robolectric.buildActivity(OrderActivity.class).setup().get().findViewById(R.id.agree_tv).performClick();
        AgreeFeedActivity feed = open(AgreeFeedActivity.class);
        View send = feed.findViewById(R.id.agree_feed_tv_send);
        // Content is checked before contact; the contact accepts free text and is posted as type
        // 3.
        assertEquals("请输入您的宝贵意见", toastAfter(send));
        ((EditText) feed.findViewById(R.id.agree_feed_et_content)).setText(mark);
        assertEquals("请输入联系方式", toastAfter(send));
        ((EditText) feed.findViewById(R.id.agree_feed_et_phone)).setText("qq 10001");
        send.performClick();
        waitFor(feed::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.get("http://api.example/test/complaints").contains("\"type\":\"3\",\"tell\":\"qq 10001\",\"description\":\"" + mark));
    }
}
