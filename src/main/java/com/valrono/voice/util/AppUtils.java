/*
 * Static helpers for package and device information, a per-device signature, hex and MD5 hashing,
 * URL and JSON handling, sharing, opening a chat and scaling bitmaps. Several methods catch the
 * exceptions their lookups, encoding or hashing can raise, print or log them and return a fallback
 * such as null, false, a default or the unchanged input, so callers must check results rather than
 * catch exceptions. getAppSign chains getDeviceId, md5 and bytesToHex, and bytesToHex relies on
 * isEmpty for its null and empty checks.
 */
package com.valrono.voice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valrono.voice.activity.ShareActivity;
import com.xx.korc.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppUtils {

    /**
     * Reads the label resource ID from this package's info and resolves it; a failed lookup, such
     * as a label given as plain text with no resource ID, is caught and yields null.
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        // 10 is returned only when looking up this app's own package throws NameNotFoundException.
        int code = 10;
        try {
            code = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static void share(Context context, String name, Bitmap thumb) {
        String[] des= {context.getString(R.string.share_one),context.getString(R.string.share_two)};
        Intent localIntent = new Intent(context, ShareActivity.class);

        // nextInt(2) yields 0 or 1, so one of the two share descriptions is picked at random on
        // each call.
        int i=new Random().nextInt(2);

        localIntent.putExtra("title", name);
        localIntent.putExtra("des", des[i]);
        localIntent.putExtra("thumb", thumb);
        context.startActivity(localIntent);
    }

    /**
     * 判断sd卡是否被挂载
     *
     * @return true sd卡被挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isSdkAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /**
     * Installed means getPackageInfo returned without throwing; a missing package only logs the
     * exception and leaves the result false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Null is empty; strings and other character sequences are empty when zero-length or exactly
     * "null", so "null" gives true but " " gives false. Lists, maps, sets and arrays are empty at
     * size zero, and any other object only if it equals "", so an Integer 0 is not empty.
     */
    public static <T> boolean isEmpty(T value) {
        boolean empty = true;
        if (value != null) {
            if (value instanceof String) {
                empty = ((String) value).length() == 0 || ((String) value).equals("null");
            } else if (value instanceof CharSequence) {
                empty = ((CharSequence) value).length() == 0 || ((CharSequence) value).toString().equals("null");
            } else if (value instanceof List) {
                empty = ((List<?>) value).size() == 0;
            } else if (value instanceof Map) {
                empty = ((Map<?, ?>) value).size() == 0;
            } else if (value instanceof Set) {
                empty = ((Set<?>) value).size() == 0;
            } else if (value.getClass().isArray()) {
                empty = Array.getLength(value) == 0;
            } else {
                empty = value.equals("");
            }
        }
        return empty;
    }

    private static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, null);
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, and the & 0x0F masks drop the
     * sign extension of negative bytes, so (byte) 0xAB gives "ab". A delimiter goes only between
     * bytes: {0x0A, 0xFF} with ":" gives "0a:ff". A null or empty array returns null, not an empty
     * string.
     */
    private static String bytesToHex(byte[] bytes, String delimiter) {
        String hexStr = null;
        if (!isEmpty(bytes)) {
            final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (!isEmpty(delimiter) && i > 0) {
                    sb.append(delimiter);
                }
                sb.append(hexArray[(bytes[i] >> 4) & 0x0F]).append(hexArray[bytes[i] & 0x0F]);
            }
            hexStr = sb.toString();
        }
        return hexStr;
    }

    public static String getMacAddress(@NonNull Context context) {
        String macSerial = null;
        WifiManager wm;
        // From Android M the wlan0 interface is read directly, and its absence returns null at
        // once without trying WifiManager. A null or empty hardware address or a SocketException
        // falls through to WifiManager, the only source on older versions; any failure there
        // leaves the result null.
        if (isSdkAtLeast(Build.VERSION_CODES.M)) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface == null) {
                    return null;
                }

                byte[] bytes = networkInterface.getHardwareAddress();
                macSerial = bytesToHex(bytes, ":");
                if (macSerial != null) {
                    return macSerial;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        try {
            wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            macSerial = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return macSerial;
    }

    //URL编码 UTF-8
    public static String urlEncode(String url) {
        String encodeUrl = url;
        try {
            // Encodes in form style, so "a b/c" becomes "a+b%2Fc"; Java always supports UTF-8, so
            // the unchanged-input fallback is not reached in practice.
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeUrl;
    }

    //URL解码 UTF-8
    public static String urlDecode(String url) {
        String decodeUrl = url;
        try {
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeUrl;
    }

    public static String md5(final String inStr) {
        String outStr = inStr;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding. The 16-byte digest always becomes 32 lowercase hex characters, even for an
            // empty string.
            byte[] byteInput = inStr.getBytes();
            md.update(byteInput, 0, byteInput.length);
            outStr = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return outStr;
    }

    public static String getAppSign(@NonNull Context context) {
        // The signature is the MD5 of the app_key string resource followed by the device ID, so it
        // changes whenever getDeviceId returns a different value.
        String sign = context.getString(R.string.app_key) +
                getDeviceId(context);
        sign = md5(sign);
        return sign;
    }

    public static String formatDate(String format) {
        // Formats the current time in the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException from the SimpleDateFormat constructor.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String getMetaData(@NonNull Context context, String metaName) {
        String metaData = null;
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get(metaName);
            // A missing key, or a value isEmpty counts as empty, gives null; other values such as
            // an integer are turned into text with toString.
            if (!isEmpty(obj)) {
                metaData = obj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaData;
    }

    public static String getDeviceId(@NonNull Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty or literal "null" ID, or this one specific value, is replaced by the hardware
        // serial.
        if (isEmpty(deviceId) || deviceId.equals("9774d56d682e549c")) {
            deviceId = android.os.Build.SERIAL;
        }
        return deviceId;
    }

    public static boolean isAccessibilityEnabled(@NonNull Context ctx) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    ctx.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.i("OkHttpUtils", e.getMessage());
        }

        boolean accessibilityFound = false;
        // True only when the global accessibility switch is 1 and the enabled-services list
        // contains this package name, compared in lowercase; a missing setting is logged and
        // counts as off.
        if (accessibilityEnabled == 1) {
            String serviceString = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (serviceString != null) {
                accessibilityFound = serviceString.toLowerCase()
                        .contains(ctx.getPackageName().toLowerCase());
            }
        }

        return accessibilityFound;
    }

    public static boolean isJsonValid(String json) {
        boolean valid = false;
        // Null or empty input is invalid without parsing; otherwise valid means the Gson parser
        // accepted the text.
        if (!StringChecker.isEmpty(json)) {
            try {
                JsonParser.parseString(json);
                valid = true;
            } catch (JsonParseException e) {
            }
        }
        return valid;
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * scale + 0.5f);
    }

    /*
     * 判断是否安装qq
    * @return true-安装 false-未安装
    * */
    public static boolean isQQInstalled(Context context){
        boolean installed = false;
 /*
      * 罗列可能包名
      */
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        // Scans every installed package and stops at the first name matching either of the two
        // listed names, ignoring case.
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite")|| packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    // 打开qq聊天界面
    public static void openQQChat(Context context, String qq) {
        // Only one of the two package names isQQInstalled accepts is checked here; the number is
        // appended to the URI as given, and when the package is absent only a short toast is
        // shown.
        boolean installed = isPackageInstalled(context, "com.tencent.mobileqq");
        if (installed) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }else{
            Toast.makeText(context,"QQ客服号已复制！",Toast.LENGTH_SHORT).show();
        }
    }

    public static Bitmap scaleBitmap(Bitmap src, int maxWidth) {
        if (src != null) {
            int width = src.getWidth();
            int height = src.getHeight();
            float ar = (float) width / (float) height;

            // The width is set to maxWidth and the height keeps the aspect ratio: 800x600 at
            // maxWidth 400 gives ar 1.333 and height round(400 / 1.333) = 300. Narrower bitmaps
            // are scaled up too, a ratio not above zero is treated as 1 for a square result, and
            // null or an already matching width returns the input itself.
            if (width != maxWidth) {
                if (!(ar > 0)) ar = 1;
                src = Bitmap.createScaledBitmap(src, maxWidth,
                        ar == 1 ? maxWidth : Math.round(maxWidth / ar), false);
            }
        }
        return src;
    }
}
