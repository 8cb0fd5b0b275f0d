/*
 * Holds update and pricing settings as plain fields: version numbers, a download URL, a force
 * flag, a description, payment-method switches, prices, discounts, a contact string, a share URL,
 * a phone and a time. Apart from getUrl, every accessor simply reads or writes one field. Nothing
 * here parses or validates values, so callers fill the object through the setters and read it back
 * through the getters.
 */
package com.valrono.voice.account;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.util.AppUtils;
import com.xx.korc.R;

public class UpdataInfo {
    private int versionCode;
    private String versionName;
    private String url;
    private boolean isForce;
    private int version;
    private String desc;
    private boolean isWX;
    private boolean isQQ;
    private boolean isAlipay;
    private double price;
    private double priceAll;
    private double priceAgain;
    private double priceSet;
    private String qqkf;
    private float wxDiscount;
    private float qqDiscount;
    private double alipayMin;
    private float alipayDiscount;
    private String shareUrl;
    private boolean isvoice;
    private String phone;
    private long time;


    public float getAlipayDiscount() {
        return alipayDiscount;
    }

    public double getAlipayMin() {
        return alipayMin;
    }

    public String getDesc() {
        return desc;
    }

    public String getPhone() {
        return phone;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceAgain() {
        return priceAgain;
    }

    public double getPriceAll() {
        return priceAll;
    }

    public double getPriceSet() {
        return priceSet;
    }

    public float getQqDiscount() {
        return qqDiscount;
    }

    public String getQqkf() {
        return qqkf;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getTime() {
        return time;
    }

    /**
     * Builds the APK address on each call by appending the app_key string resource, an underscore,
     * the LBSW_FROM meta-data value and ".apk" to url. For example, url "u/", key "k" and meta "c"
     * give "u/k_c.apk". A null url is appended as the text "null".
     */
    public String getUrl() {
        StringBuilder sb=new StringBuilder();
        sb.append(url);
        sb.append(BaseApplication.appContext.getString(R.string.app_key));
        sb.append("_");
        sb.append(AppUtils.getMetaData(BaseApplication.appContext,"LBSW_FROM"));
        sb.append(".apk");
        return sb.toString();
    }

    public int getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public float getWxDiscount() {
        return wxDiscount;
    }

    public boolean isAlipay() {
        return isAlipay;
    }

    public boolean isIsForce() {
        return isForce;
    }

    public boolean isQQ() {
        return isQQ;
    }

    public boolean isWX() {
        return isWX;
    }

    public boolean isvoice() {
        return isvoice;
    }

    public void setAlipay(boolean alipay) {
        isAlipay = alipay;
    }

    public void setAlipayDiscount(float alipayDiscount) {
        this.alipayDiscount = alipayDiscount;
    }

    public void setAlipayMin(double alipayMin) {
        this.alipayMin = alipayMin;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Takes a float and widens it into the double field, so the stored value is the float's exact
     * binary value, e.g. 0.1f becomes 0.10000000149011612.
     */
    public void setPriceAgain(float priceAgain) {
        this.priceAgain = priceAgain;
    }

    /**
     * Like setPriceAgain, widens a float into the double field.
     */
    public void setPriceAll(float priceAll) {
        this.priceAll = priceAll;
    }

    public void setPriceSet(double priceSet) {
        this.priceSet = priceSet;
    }

    public void setQQ(boolean QQ) {
        isQQ = QQ;
    }

    public void setQqDiscount(float qqDiscount) {
        this.qqDiscount = qqDiscount;
    }

    public void setQqkf(String qqkf) {
        this.qqkf = qqkf;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Stores only the base address; getUrl adds the file-name part every time it is called, so the
     * value read back differs from the one set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWX(boolean WX) {
        isWX = WX;
    }

    public void setWxDiscount(float wxDiscount) {
        this.wxDiscount = wxDiscount;
    }

    public void setvoice(boolean voice) {
        isvoice = voice;
    }
}
