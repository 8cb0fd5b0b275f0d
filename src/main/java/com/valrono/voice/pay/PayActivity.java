/*
 * Hosts one payment. start stores the PayInfo and callback in static fields and launches the
 * activity. onCreate builds the payer, fills in the order number and query URL, saves them to
 * preferences, records an order entry and starts paying. onPause and onResume stop and restart the
 * delayed result poll on the payer's handler.
 */
package com.valrono.voice.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.account.Account;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.complain.Order;

public class PayActivity extends AppCompatActivity {

	/**
	 * Static so that start can pass objects the Intent does not carry; start must run before
	 * onCreate.
	 */
	private static PayInfo payInfo;
	private static PayRouter.PayCallback payCallback;
	private static BasePay payer;

	public static void start(Context context, PayInfo payInfo, PayRouter.PayCallback callback) {
		if (payInfo.getPlatform() == null)
			payInfo.setPlatform("wap");
		PayActivity.payInfo = payInfo;
		PayActivity.payCallback = callback;
		context.startActivity(new Intent(context, PayActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// orderNo and queryUrl are both set before the preference writes and the tracking call
		// that read them.
		payer = BasePay.create(this, payInfo, payCallback);
		payInfo.setOrderNo(payer.generateOrderNo());
		payInfo.setQueryUrl(payer.getPayParam());
		PrefUtil.putConfigFloat(PayActivity.this, "price", payInfo.getPrice());
		PrefUtil.putConfigString(PayActivity.this, "vipType", payInfo.getVipType());
		PrefUtil.putConfigString(PayActivity.this, "orderNo", payInfo.getOrderNo());
		PrefUtil.putConfigString(PayActivity.this, "payType", payInfo.getPayType());
		PrefUtil.putConfigString(PayActivity.this, "platform", payInfo.getPlatform());
		PrefUtil.putConfigString(PayActivity.this, "queryUrl", payInfo.getQueryUrl());
		EventTracker.onPayEvent(payInfo.getPayType(),payInfo.getOrderNo(),false,payInfo.getVipType(),payInfo.getPrice(),payInfo.getPlatform());
		Order order = new Order();
		order.setVipType(payInfo.getVipType()+"：");
		order.setName(payInfo.getName());
		order.setMoney(payInfo.getPrice());
		order.setPayType(payInfo.getPayType());
		// Each order is recorded as failed when the payment begins.
		order.setState("支付失败");
		order.setTime(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
		order.setOrderNo(payInfo.getOrderNo());
		// Caps the list at 30. When it holds exactly 30, the last entry is dropped before the new
		// order goes to the front, so the newest comes first.
		if (Account.getInstance().getOrders().size() == 30){
			Account.getInstance().getOrders().remove(Account.getInstance().getOrders().size()-1);
		}
		Account.getInstance().getOrders().add(0,order);
		Account.getInstance().saveOrders();
		payer.startPay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops a pending poll start (1) and timeout (0); a queued message 2 still runs.
		if (payer != null) {
			if (payer.getHandler().hasMessages(1)) {
				payer.getHandler().removeMessages(1);
			}
			if (payer.getHandler().hasMessages(0)) {
				payer.getHandler().removeMessages(0);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a running payer schedules the poll.
		if (payer != null && payer.isRunning()) {
			payer.getHandler().sendEmptyMessageDelayed(1, 3000);
		}
	}
}
