/*
 * Shows a VIP offer at vipInfo's price, with BaseApplication.priceAll as the earlier price, and
 * offers up to three payment buttons whose visibility comes from BaseApplication flags. A click
 * builds a PayInfo and passes it to PayRouter.pay, and the callback updates the first order held
 * by Account. A success grants VIP, logs the payment and closes the dialog. Codes A005 and A006
 * record a failure state, and any other code hands the PayInfo to PayManager.startOrder. Event
 * tracking tags each attempt and each success as a second payment.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.BaseDialog;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.VipInfo;
import com.valrono.voice.complain.Order;
import com.valrono.voice.pay.PayInfo;
import com.valrono.voice.pay.PayManager;
import com.valrono.voice.pay.PayRouter;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import java.math.BigDecimal;

public class DiscountDialog extends BaseDialog {
	private Activity activity = null;
	private String collect = "";
	private float price;
	private RelativeLayout prePriceRel;
	private TextView prePriceTV;
	private VipInfo vipInfo;

	public DiscountDialog(Activity activity, VipInfo vipInfo, String collect) {
		super(activity, R.layout.dialog_discount);
		this.activity = activity;
		this.vipInfo = vipInfo;
		this.collect = collect;
		init();
	}

	/**
	 * Multiplies, adds 0.5 and truncates to round to the nearest whole number, then divides by
	 * ten; for example, price 18 and discount 8 give 144.5, then 144, then 14.4.
	 */
	private float getPrice(float price, float discount) {
		return (int) (price * discount + 0.5D) / 10.0F;
	}

	private void init() {
		price = vipInfo.getPrice();
		((TextView) findViewById(R.id.title_tv)).setText("开通VIP优惠礼包");
		((TextView) findViewById(R.id.price_dis_tv)).setText("¥" + price);
		this.prePriceRel = (RelativeLayout) findViewById(R.id.pre_price_rel);
		this.prePriceRel.setVisibility(View.VISIBLE);
		this.prePriceTV = (TextView) findViewById(R.id.pre_price_tv);
		// The struck-out earlier price is BaseApplication.priceAll, while the amount shown and
		// charged is vipInfo's price.
		this.prePriceTV.setText("( ¥" + BaseApplication.priceAll + " )");
		((TextView) findViewById(R.id.price_tv)).setText("" + price);
		final Button wxBtn = (Button) findViewById(R.id.wx_btn);
		final Button aliBtn = (Button) findViewById(R.id.alipay_btn);
		final Button qqBtn = (Button) findViewById(R.id.qq_btn);
		wxBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pay("weixin", 10.0F);
			}
		});
		aliBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pay("alipay", 10.0F);
			}
		});
		qqBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pay("QQpay", 10.0F);
			}
		});
		boolean qqVisible = BaseApplication.isQQ;
		int visibility = View.GONE;
		if (qqVisible) {
			visibility = View.VISIBLE;
		}
		qqBtn.setVisibility(visibility);
		boolean aliBool = false;
		if (BaseApplication.isAlipay) {
			// This button needs both the enabling flag and priceAgain at or above alipayMin; for
			// example, priceAgain 5 with alipayMin 10 hides it.
			aliBool = BaseApplication.priceAgain >= BaseApplication.alipayMin;
		}
		visibility = View.GONE;
		if (aliBool) {
			visibility = View.VISIBLE;
		}
		aliBtn.setVisibility(visibility);
		visibility = View.GONE;
		if (BaseApplication.isWX) {
			visibility = View.VISIBLE;
		}
		wxBtn.setVisibility(visibility);
		
	}

	/** 支付
	 */
	private void pay(String payType, final float discount) {
		//统计事件 付费来源 二次付费
		EventTracker.onEvent("付费来源", "二次付费");
		final PayInfo payInfo = new PayInfo();
		payInfo.setName(vipInfo.getName());
		payInfo.setPayType(payType);
		payInfo.setVipType(vipInfo.getKey());
		// The amount charged is the price field, which init set from vipInfo.getPrice().
		payInfo.setPrice(price);
		PayRouter.pay(activity, payInfo, new PayRouter.PayCallback() {
			public void onPayResult(String result, String resultMsg) {
				// The callback treats the first order in Account's list as the one for this
				// payment and sets its state, so that list must not be empty when a result
				// arrives.
				Order order = Account.getInstance().getOrders().get(0);
				if (result.equals("A001")) {//支付成功
					// queryUrl is cleared on success and on both failure codes, but left in place
					// when the result falls through to startOrder.
					PrefUtil.removeConfig(activity, "queryUrl");
					//统计事件 付费成功 二次付费
					EventTracker.onEvent("付费成功", "二次付费");
					EventTracker.onPay(payInfo.getOrderNo(), payInfo.getPrice(),
							true, payInfo.getVipType(), payInfo.getName(), payInfo.getPayType());
					Account.getInstance().setVip(true);
					Toast.makeText(BaseApplication.appContext, "恭喜您开通VIP", Toast.LENGTH_SHORT).show();
					order.setState("支付成功");
					Account.getInstance().saveOrders();
					// Closing only on success leaves the offer open for another try after a
					// failure.
					close();
					return;
				}
				if ((result.equals("A005")) || result.equals("A006")) {
					PrefUtil.removeConfig(activity, "queryUrl");
					Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
					if (result.equals("A005")) {
						order.setState("下单失败");
					} else {
						order.setState("支付超时");
					}
					Account.getInstance().saveOrders();
					return;
				}
				// Any other result code leaves the order state unchanged and hands the same
				// PayInfo to startOrder.
				PayManager.getInstance().startOrder(payInfo);
			}
		});
	}

	/**
	 * Subtracts through BigDecimal built from each value's string form, so 0.3 minus 0.1 gives 0.2
	 * rather than 0.19999999999999998; both arguments must be non-null.
	 */
	public static Double sub(Double d1, Double d2) {
		return Double.valueOf(new BigDecimal(d1.toString()).subtract(new BigDecimal(d2.toString())).doubleValue());
	}
}
