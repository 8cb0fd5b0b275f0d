/*
 * Holds one entry of a voice list: an id, a key, a display name and an audio path, plus a check
 * flag that lives only in memory. The JSON constructor fills the first four from a server object
 * and trims the strings. The no-argument constructor leaves every field at its default for the
 * setters to fill.
 */
package com.valrono.voice.server;

import org.json.JSONObject;

public class FloatBean {

    private int id;
    private String key;
    private String name;
    private String path;
    private boolean ischeck;

    public FloatBean() {
    }

    public FloatBean(JSONObject json) {
        // optInt yields 0 for a missing id; optString falls back to a non-null default, so trim()
        // cannot throw on a missing key.
        id = json.optInt("id");
        key = json.optString("yyzs_key").trim();
        name = json.optString("speak").trim();
        path = json.optString("mp3_url").trim();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
