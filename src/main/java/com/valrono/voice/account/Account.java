/*
 * Holds one shared account state: a VIP flag, orders stored as a JSON string in preferences, a
 * share URL, and the static typeList and floatMap that other classes read. init must run first,
 * because it stores the Context that initOrders, saveOrders, setVip and jihuoVip use. It then
 * resets the static collections and registers the device over HTTP until one registration
 * succeeds. After that it loads the VIP flag and the orders, and finally asks the server which
 * preference keys to set true.
 */
package com.valrono.voice.account;

import android.content.Context;

import com.common.core.net.HttpHelper;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.complain.Order;
import com.valrono.voice.server.FloatBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private static Account account;

    /**
     * MainAdapter copies this reference in its constructor; init replaces it with a new empty
     * list, which such earlier copies do not see.
     */
    public static List<TypeBean> typeList;

    /**
     * Maps each top-level key of the JSON given to initVoice to its FloatBean list; init and
     * initVoice each replace the whole map.
     */
    public static HashMap<String,List<FloatBean>> floatMap;

    private List<FloatBean> floatInfo;

    private boolean isVip;

    private List<VipInfo> vipInfo;

    private List<Order> orders;

    private String shareUrl;

    private Context context;

    private Account() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Account getInstance() {
        if (account == null) {
            account = new Account();
        }
        return account;
    }

    /**
     * An empty stored string gives an empty list. If parsing fails partway, the orders added
     * before the failure stay: a three-element array whose second element is not an object leaves
     * one order.
     */
    private void initOrders() {
        orders = new ArrayList<>();
        String s = PrefUtil.getConfigString(context, "orders");
        if (!AppUtils.isEmpty(s)) {
            try {
                JSONArray ja = new JSONArray(s);
                for (int i = 0; i < ja.length(); i++) {
                    orders.add(new Order(ja.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A key whose value is not an array maps to an empty list, and if strJson is not a JSON object
     * the map stays empty; floatInfo is left holding the last key's list.
     */
    private void initVoice(String strJson) {
        try {
            floatMap=new HashMap<>();
            JSONObject jsonAll = new JSONObject(strJson);
            Iterator<String> keys=jsonAll.keys();
            while(keys.hasNext()){
                String key=keys.next();
                JSONArray voiceList= jsonAll.optJSONArray(key);
                floatInfo = new ArrayList<>();
                if (voiceList != null) {
                    for (int i = 0; i < voiceList.length(); i++) {
                        JSONObject voice=(JSONObject)voiceList.get(i);
                        FloatBean floatBean = new FloatBean(voice);
                        floatInfo.add(i, floatBean);
                    }
                }
                floatMap.put(key,floatInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends \n after every line read, so "a\r\nb" becomes "a\nb\n"; the stream is not closed
     * here.
     */
    public static String readText(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = reader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");

        }
        return buffer.toString();
    }

    public List<Order> getOrders() {
        return orders;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<VipInfo> getVipInfo() {
        return vipInfo;
    }

    public void init(final Context context) {

        this.context = context;
        shareUrl="http://share.example/0409/";
        typeList=new ArrayList<>();
        floatMap=new HashMap<>();
        // The flag is set only in onSucceed, so a failed request is sent again on the next init.
        if (!PrefUtil.getConfigBoolean(context, "isInsertUserID")) {
            String url = "http://api.example/cgi/api.ashx/insert_user?device=" + AppUtils.getDeviceId(context);
            HttpHelper.get(url, new HttpHelper.Callback<String>() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSucceed(String s) {
                    PrefUtil.putConfigBoolean(context, "isInsertUserID", true);
                }
            });
        }

        try {
            isVip = PrefUtil.getBoolean(context, "config", "vip", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initOrders();
        jihuoVip();
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * Each comma-separated name in the response's dk_function field becomes a true config
     * preference, e.g. "a,b" sets keys a and b, which MainAdapter.checkAccess reads per type key.
     * Keys are never set false here, and a failed request or a missing field stores nothing.
     */
    public void jihuoVip() {
        String url = "http://api.example/cgi/api.ashx/get_user?device=" + AppUtils.getDeviceId(context);
        HttpHelper.get(url, new HttpHelper.Callback<String>() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSucceed(String s) {
                if (!AppUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String functions = json.getString("dk_function");
                        if (!AppUtils.isEmpty(functions)) {
                            String[] keys = functions.split(",");
                            for (int i = 0; i < keys.length; i++) {
                                PrefUtil.putBoolean(BaseApplication.appContext, "config", keys[i], true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Writes under the key initOrders reads, so orders survive a restart; if serialization throws,
     * nothing is written.
     */
    public void saveOrders() {
        try {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < orders.size(); i++) {
                ja.put(orders.get(i).toJson());
            }
            PrefUtil.putConfigString(context, "orders", ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
        try {
            PrefUtil.putConfigBoolean(context, "vip", isVip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
