/*
 * Holds one purchase record for the order and complaint screens and converts it to and from a
 * JSONObject. The JSON constructor and toJson use the same nine keys, so a saved order reads back
 * with the same field values. The two complaint flags are the only fields the complaint screens
 * change after loading.
 */
package com.valrono.voice.complain;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    /**
     * These defaults are empty strings, zero and false, so an Order from the no-argument
     * constructor returns non-null strings until a setter stores null.
     */
    private String vipType = "";
    private String name = "";
    private String time = "";
    private String state = "";
    private float money = 0;
    private String payType = "";
    private String orderNo = "";
    private boolean complainNotOpen = false;
    private boolean complainRefund = false;

    public Order() {

    }

    /**
     * Every key is read with a throwing getter, so a missing key raises JSONException instead of
     * falling back to the defaults. payType is stored exactly as read, bypassing the label mapping
     * in setPayType.
     */
    public Order(JSONObject object) throws JSONException {
        this.vipType = object.getString("vipType");
        this.name = object.getString("name");
        this.time = object.getString("time");
        this.state = object.getString("state");
        // money is narrowed from double to float, so e.g. 19.99 is held as the nearest float
        // value.
        this.money = (float) object.getDouble("money");
        this.payType = object.getString("payType");
        this.orderNo = object.getString("orderno");
        this.complainNotOpen = object.getBoolean("isComplainNotOpen");
        this.complainRefund = object.getBoolean("isComplainRefund");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("vipType", vipType);
        object.put("name", name);
        object.put("time", time);
        object.put("state", state);
        // The float widens to double for put, so the value written is what getDouble and the float
        // cast in the constructor read back.
        object.put("money", money);
        object.put("payType", payType);
        object.put("orderno", orderNo);
        object.put("isComplainNotOpen", complainNotOpen);
        object.put("isComplainRefund", complainRefund);
        return object;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipType() {
        return vipType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getMoney() {
        return money;
    }

    /**
     * Maps the four known channel codes to display labels. Matching is case-sensitive, and any
     * other value is stored unchanged, including a label that was already mapped. A null argument
     * throws NullPointerException from the string switch.
     */
    public void setPayType(String payType) {
        switch (payType) {
            case "weixin":
                this.payType = "微信";
                break;
            case "alipay":
                this.payType = "支付宝";
                break;
            case "QQpay":
                this.payType = "QQ";
                break;
            case "Unionpay":
                this.payType = "银行卡";
                break;
            default:
                this.payType = payType;
                break;
        }
    }

    public String getPayType() {
        return payType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setComplainNotOpen(boolean complainNotOpen) {
        this.complainNotOpen = complainNotOpen;
    }

    public void setComplainRefund(boolean complainRefund) {
        this.complainRefund = complainRefund;
    }

    public boolean isComplainNotOpen() {
        return complainNotOpen;
    }

    public boolean isComplainRefund() {
        return complainRefund;
    }
}
