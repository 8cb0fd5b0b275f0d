/*
 * Holds one playable item's name, path, download path and checked flag, each with a plain getter
 * and setter. Implementing Serializable lets instances be written with Java serialization, such as
 * into an Intent extra.
 */
package com.valrono.voice.account;

import java.io.Serializable;

public class PlayBean implements Serializable{

    private String name;
    private String path;
    private String downpath;
    private boolean ischeck;


    public String getDownpath() {
        return downpath;
    }

    public void setDownpath(String downpath) {
        this.downpath = downpath;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
