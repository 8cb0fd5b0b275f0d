/*
 * Prepares product data, drives a ToPayDialog, and handles the payment the user picks there.
 * showPay fills the commodity fields from BaseApplication prices and the game key and name, sets
 * the payment types and texts on the ToPayDialog, registers this object as its listener, and shows
 * it. ToPayDialog calls toPay with the choice, which builds a PayInfo and sends it through
 * PayRouter. On success a "vip" purchase sets VIP on Account. Any other key stores a true flag
 * under that key in the "config" prefs and then opens a DiscountDialog offering VIP at priceAgain.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.VipInfo;
import com.valrono.voice.complain.Order;
import com.valrono.voice.pay.PayInfo;
import com.valrono.voice.pay.PayManager;
import com.valrono.voice.pay.PayRouter;
import com.valrono.voice.util.PrefUtil;

import java.text.DecimalFormat;

public class PayDialog implements ToPayDialog.OnToPayResultLisener {
	private Activity mActivity;
	private String gameOfkey = "";
	private String gameOfName;
	private String commodityName;// 商品名称
	private String vipName;// VIP名称
	private String commodityPrice;// 商品价格
	private String vipPrice;// VIP商品价格
	private String vipKey;
	private String functionKey;
	private String functionName;
	private DecimalFormat df;
	/**
	 * Created once in the constructor and reused, so repeated showPay calls show the same
	 * ToPayDialog instance.
	 */
	private ToPayDialog toPayDialog = null;

	public PayDialog(Activity mActivity, String gameOfkey, String gameOfName) {
		this.mActivity = mActivity;
		this.gameOfkey = gameOfkey;
		this.gameOfName = gameOfName;
		this.toPayDialog = new ToPayDialog(mActivity, gameOfName);
		// The pattern forces two decimals, so 12.5 formats as "12.50" and 9.999 as "10.00"; toPay
		// parses that text back into a float.
		this.df = new DecimalFormat("###.00");
	}

	/**
	 * Maps ToPayDialog's payment constants to the type strings PayInfo carries; any other value
	 * yields an empty string.
	 */
	private String IntegerToPaytype(int payType) {
		String result = "";
		if (payType == ToPayDialog.WX_PAY) {
			result = "weixin";
		} else if (payType == ToPayDialog.QQ_PAY) {
			result = "QQpay";
		} else if (payType == ToPayDialog.ALI_PAY) {
			result = "alipay";
		}
		return result;
	}

	/**
	 * The commodity is the all-voices VIP, keyed "vip" at BaseApplication.price, while the vip
	 * fields describe this game's collection under gameOfkey at priceAll.
	 */
	public void setCommodityProperty() {
		this.commodityName = "解锁全部语音合集";
		this.commodityPrice = String.valueOf(BaseApplication.price);
		this.functionKey = "vip";
		this.functionName = "全部语音";
		this.vipName = ("解锁" + this.gameOfName + "语音合集");
		this.vipPrice = String.valueOf(BaseApplication.priceAll);
		this.vipKey = this.gameOfkey;
	}

	public void showPay() {
		setCommodityProperty();
		// commodityName was just set by setCommodityProperty, so in practice only a null
		// toPayDialog would stop the dialog from showing.
		if ((this.toPayDialog != null) && (this.commodityName != null)) {
			this.toPayDialog.setDisplayPayType(BaseApplication.isWX,
					BaseApplication.isQQ,
					BaseApplication.isAlipay);
			this.toPayDialog.setDialogBaseMsg(this.commodityPrice,
					this.commodityName,
					this.functionKey,
					this.functionName,
					this.vipPrice,
					this.vipName,
					this.vipKey,
					this.gameOfName);
			this.toPayDialog.setOnToPayResultLisener(this);
			this.toPayDialog.show();
		}
	}

	@Override
	public void toPay(ToPayResultBean bean) {
		final PayInfo payInfo = new PayInfo();
		payInfo.setName(bean.getPayName());
		payInfo.setVipType(bean.getVipType());
		payInfo.setVipName(bean.getVipName());
		payInfo.setPayType(IntegerToPaytype(bean.getPayType()));
		// The price goes through df before being stored; for example, a price of 6 becomes "6.00"
		// and then 6.0.
		payInfo.setPrice(Float.valueOf(this.df.format(Double.valueOf(bean.getPeice()))).floatValue());
		EventTracker.onEvent("付费来源", payInfo.getVipName());
		PayRouter.pay(this.mActivity, payInfo, new PayRouter.PayCallback() {
			public void onPayResult(String result, String resultMsg) {
				// As in DiscountDialog, the first order in Account's list is treated as this
				// payment's order.
				Order order = Account.getInstance().getOrders().get(0);
				if (result.equals("A001")) {
					PrefUtil.removeConfig(mActivity, "queryUrl");
					EventTracker.onEvent("付费成功", payInfo.getVipName());
					EventTracker.onPay(payInfo.getOrderNo(), payInfo.getPrice(),
							true, payInfo.getVipType(), payInfo.getName(), payInfo.getPayType());
					if (payInfo.getVipType().equals("vip")) {
						Account.getInstance().setVip(true);
						Toast.makeText(BaseApplication.appContext, "恭喜您开通VIP", Toast.LENGTH_SHORT).show();
					} else {
						// The flag is stored under the vipType string, which for a game collection
						// is the gameOfkey that showPay passed in.
						PrefUtil.putBoolean(BaseApplication.appContext, "config", payInfo.getVipType() + "", true);
						Toast.makeText(BaseApplication.appContext, "恭喜您开通" + payInfo.getVipName() + "语音合集", Toast.LENGTH_SHORT).show();
					}
					order.setState("支付成功");
					Account.getInstance().saveOrders();
					// The discounted VIP offer follows only a non-VIP purchase; it uses key "vip"
					// with priceAgain as its price.
					if (!payInfo.getVipType().equals("vip")) {
						final VipInfo vipInfo = new VipInfo();
						vipInfo.setKey("vip");
						vipInfo.setName("VIP");
						vipInfo.setPrice((float) BaseApplication.priceAgain);
						new DiscountDialog(mActivity, vipInfo, "优惠-VIP").show();
					}
					// toPayDialog is dismissed only on success, so failures and other result codes
					// leave it open.
					if ((toPayDialog != null) && (toPayDialog.isShowing())) {
						toPayDialog.dismiss();
					}
				} else {
					if ((result.equals("A005")) || result.equals("A006")) {
						PrefUtil.removeConfig(mActivity, "queryUrl");
						Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
						if (result.equals("A005")) {
							order.setState("下单失败");
						} else {
							order.setState("支付超时");
						}
						Account.getInstance().saveOrders();
						return;
					}
					// Result codes other than A001, A005 and A006 leave the order unchanged and
					// pass the PayInfo to startOrder.
					PayManager.getInstance().startOrder(payInfo);
				}
			}
		});
	}
}
