/*
 * Plain holder for the choice made in ToPayDialog. payType holds the channel code (1, 2 or 4), and
 * the other fields hold the price, names and type strings of the chosen offer. Values are stored
 * exactly as passed in, with no checks.
 */
package com.valrono.voice.dialog;

public class ToPayResultBean {
    private int payType;
    private String payName;
    private String vipName;
    /**
     * Price text of the chosen offer, for example vipprice when type was 1 at submit.
     */
    private String peice;
    private String vipType;

    public String getPayName() {
        return payName;
    }

    public int getPayType() {
        return payType;
    }

    public String getPeice() {
        return peice;
    }

    public String getVipName() {
        return vipName;
    }

    public String getVipType() {
        return vipType;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPeice(String peice) {
        this.peice = peice;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
