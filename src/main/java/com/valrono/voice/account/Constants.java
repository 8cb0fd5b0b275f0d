/*
 * Holds the app ID and the splash and banner ad position IDs as string constants.
 */
package com.valrono.voice.account;

public class Constants {

    public static final String APPID = "YOUR_APP_ID";

    //开屏广告
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";

    //banner广告
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";

}
