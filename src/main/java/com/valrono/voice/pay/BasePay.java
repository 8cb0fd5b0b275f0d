/*
 * Base for one payment run. The factory picks the concrete payer, the handler drives a delayed
 * poll for the result, and finishWithCode reports the outcome and resets the shared PayRouter
 * state. Subclasses supply startPay, getPayParam and queryResult.
 */
package com.valrono.voice.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valrono.voice.util.AppUtils;

import java.util.Random;

public abstract class BasePay {

	protected Activity activity;
	protected PayRouter.PayCallback callback;
	protected PayInfo payInfo;
	protected boolean running;

	public boolean isRunning() {
		return running;
	}

	private String message;
	/**
	 * Uses the looper of the thread that constructs the payer. Message 0 ends with the timeout
	 * code A006. Message 1 updates the progress text and queues message 2 two seconds later, and
	 * message 2 calls queryResult. PayActivity sends 1 three seconds after resuming, so a query
	 * starts about five seconds after the user returns.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: //网络超时
					finishWithCode("A006");
					break;
				case 1: //handler延迟消息
					if (PayRouter.progressDialog != null) {
						PayRouter.progressDialog.setMessage("正在查询支付结果...");
					}
					handler.sendEmptyMessageDelayed(2, 2000);
					break;
				case 2: //开始查询结果
					queryResult();
					break;
			}
			return true;
		}
	});

	/**
	 * Every path returns a WebPay. When either the native or the WeChat-app flag is set, both are
	 * cleared; the public flag is cleared only when it is set.
	 */
	public static BasePay create(Activity activity, PayInfo payInfo, PayRouter.PayCallback callback) {
		if (payInfo.isNative() || payInfo.isWxApp()) {
			payInfo.setNative(false);
			payInfo.setWxApp(false);
			return new WebPay(activity, payInfo, callback);
		}
		if (payInfo.isPublic()) {
			switch (payInfo.getPlatform()) {
				case "pub":
					break;
				default:
					break;
			}
			payInfo.setPublic(false);
		}
		return new WebPay(activity, payInfo, callback);
	}

	public BasePay(Activity activity, PayInfo payInfo, PayRouter.PayCallback callback) {
		this.activity = activity;
		this.payInfo = payInfo;
		this.callback = callback;
	}

	public Handler getHandler() {
		return handler;
	}

	public String generateOrderNo() {
		// Random.nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1.
		// AppUtils.md5 hashes it together with the device id and the millisecond time.
		return AppUtils.md5(AppUtils.getDeviceId(activity) + System.currentTimeMillis() + new Random().nextInt(Integer.MAX_VALUE));
	}

	/**
	 * Unknown codes keep the fallback message. The callback is posted to the UI thread and reads
	 * the message field when it runs. Both branches clear PayRouter.paying and dismiss the
	 * progress dialog; the activity is finished only when one is present.
	 */
	public void finishWithCode(final String code) {
		message = "未知异常！";
		switch (code) {
			case "A004":
				message = "下单成功！";
				break;
			case "A005":
				message = "下单失败！";
				break;
			case "A006":
				message = "网络连接超时，请稍候重试！";
				break;
			case "A007":
				message = "查询网络异常！";
				break;
			case "A001":
				message = "支付成功！";
				break;
			case "A002":
				message = "支付失败！";
				break;
			case "A003":
				message = "支付异常！";
				break;
			case "A00I":
				message = "支付取消！";
				break;
		}
		if (activity == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onPayResult(code, message);
				}
			});
			PayRouter.paying = false;
			if (PayRouter.progressDialog != null) {
				PayRouter.progressDialog.dismiss();
			}
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, message);
			}
		});
		PayRouter.paying = false;
		if (PayRouter.progressDialog != null) {
			PayRouter.progressDialog.dismiss();
		}
		activity.finish();
	}

	public abstract void startPay();

	public abstract String getPayParam();

	public abstract void queryResult();
}
