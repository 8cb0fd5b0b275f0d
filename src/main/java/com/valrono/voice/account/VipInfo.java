/*
 * Holder of a key, a name and a float price; because it is Serializable, it can be put into an
 * Intent or Bundle as a Serializable extra.
 */
package com.valrono.voice.account;

import java.io.Serializable;

public class VipInfo implements Serializable {

    private String key;
    private String name;
    private float price;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
