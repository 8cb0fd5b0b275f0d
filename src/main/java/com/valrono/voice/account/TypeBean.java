/*
 * Plain data holder pairing a key with a display name, a photo URL and a boolean flag; it has no
 * logic beyond getters and setters, so the meaning of the flag is left to the code that sets it.
 */
package com.valrono.voice.account;

public class TypeBean {

    private String key;
    private String name;
    private String photourl;
    private boolean isflag;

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

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public boolean isflag() {
        return isflag;
    }

    public void setIsflag(boolean isflag) {
        this.isflag = isflag;
    }
}
