/*
 * Carries one payment request from the caller through PayActivity to the payer. Most setters
 * return this so calls can be chained, but setVipType, setVipName, setOrderNo and setQueryUrl
 * return nothing. PayActivity fills in orderNo and queryUrl, and BasePay.create reads and clears
 * the isNative, isWxApp and isPublic flags.
 */
package com.valrono.voice.pay;

public class PayInfo {

	private float price;
	private String name;
	private String payType;
	private String vipName;
	private String vipType;
	private String orderNo;
	private String queryUrl;


	/**
	 * Channel fields. PayActivity.start sets platform to wap when it is null.
	 */
	private String platform;
	private String appId;
	private String vector;
	private String mch;
	private String sign;
	private boolean isNative;
	private boolean isWxApp;
	private boolean isPublic;

	public PayInfo setPrice(float price) {
		this.price = price;
		return this;
	}

	public PayInfo setName(String name) {
		this.name = name;
		return this;
	}

	public PayInfo setNative(boolean isNative) {
		this.isNative = isNative;
		return this;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public PayInfo setWxApp(boolean isWxApp) {
		this.isWxApp = isWxApp;
		return this;
	}

	public void setVipType(String vipType) {
		this.vipType = vipType;
	}

	public PayInfo setPublic(boolean isPublic) {
		this.isPublic = isPublic;
		return this;
	}

	public String getVipType() {
		return vipType;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getVipName() {
		return vipName;
	}

	public PayInfo setPayType(String payType) {
		this.payType = payType;
		return this;
	}

	public String getPayType() {
		return payType;
	}

	public PayInfo setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public boolean isNative() {
		return isNative;
	}

	public PayInfo setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public boolean isWxApp() {
		return isWxApp;
	}

	public PayInfo setMch(String mch) {
		this.mch = mch;
		return this;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public PayInfo setSign(String sign) {
		this.sign = sign;
		return this;
	}

	public String getPlatform() {
		return platform;
	}

	public PayInfo setKey(String key) {
		this.key = key;
		return this;
	}

	public String getAppId() {
		return appId;
	}

	public PayInfo setVector(String vector) {
		this.vector = vector;
		return this;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getQueryUrl() {
		return queryUrl;
	}

	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}

	/**
	 * Lists the request and channel fields, including sign and key. orderNo, queryUrl, vipType,
	 * vipName and isNative are left out.
	 */
	@Override
	public String toString() {
		return "PayInfo{" +
				"name='" + name + '\'' +
				", price=" + price +
				", payType='" + payType + '\'' +
				", isWxApp=" + isWxApp +
				", isPublic=" + isPublic +

				", platform='" + platform + '\'' +
				", appid='" + appId + '\'' +
				", mch='" + mch + '\'' +
				", sign='" + sign + '\'' +
				", key='" + key + '\'' +
				", vector='" + vector + '\'' +
				'}';
	}

	/**
	 * Declared after toString, which Java allows. It is set through setKey and read by toString.
	 */
	private String key;
}
