/*
 * Plain data holder for a name, a number and a check flag; it has only getters and setters, so
 * callers decide what the fields mean.
 */
package com.valrono.voice.account;

public class CollectBean {

    private String name;
    private int number;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
