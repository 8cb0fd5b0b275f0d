/*
 * Requests runtime permissions and reports each one to a callback. requestPermissions stores the
 * callback at the current request index, reports already granted permissions at once and asks for
 * the rest with that index as request code; the activity must forward its results to
 * onRequestPermissionsResult, which dispatches each result and clears the slot. All state is
 * static and shared by every caller.
 */
package com.valrono.voice.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    private static Map<String[], Integer> permissionCodes=new HashMap<>();
    private static int requestCodeIndex=0;

    private static Map<Integer, PermissionCallback> callbacks=new HashMap<>();
    private static List<PermissionCallback> pendingCallbacks=new ArrayList<>();
    private static int[] grantResults;
    private static Object lock=new Object();

    public interface PermissionCallback{
        void onPermissionGranted(String permission);
        void onPermissionDenied(String permission);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults){
        System.out.println("requestCode="+requestCode+" permissions-leng="+permissions.length);
        // A code outside the list, or a slot already cleared, goes to the waiting path instead of
        // a callback.
        PermissionCallback pendingCallback=requestCode>=0 && requestCode<pendingCallbacks.size() ? pendingCallbacks.get(requestCode) : null;
        if (pendingCallback==null){
            int permission_counter=0;
            // Slots holding -2 are filled with the incoming results in order, so [0, -2, -2] with
            // results [0, -1] becomes [0, 0, -1]; then any thread waiting on lock is woken.
            for (int i=0; PermissionHelper.grantResults!=null && i< PermissionHelper.grantResults.length; i++){
                if (PermissionHelper.grantResults[i]==-2){
                    PermissionHelper.grantResults[i]=grantResults[permission_counter];
                    permission_counter++;
                }
            }
            synchronized (lock){
                try {
                    lock.notifyAll();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return;
        }
        for (int i=0;i<grantResults.length;i++){
            if (grantResults[i]==PackageManager.PERMISSION_GRANTED){
                pendingCallback.onPermissionGranted(permissions[i]);
            }else {
                pendingCallback.onPermissionDenied(permissions[i]);
            }
        }
        // Clearing the slot sends a repeated result for this code to the waiting path.
        pendingCallbacks.set(requestCode, null);
    }

    public static void requestPermissions(Activity context, String[] permissions,
                                          PermissionCallback callback){
        pendingCallbacks.add(requestCodeIndex,callback);
        List<String> perms=new ArrayList<>();
        for (int i=0;i<permissions.length;i++){
            int hasPermission=android.support.v4.content.ContextCompat.checkSelfPermission(context, permissions[i]);
            if (hasPermission==PackageManager.PERMISSION_GRANTED){
                callback.onPermissionGranted(permissions[i]);
            }else {
                perms.add(permissions[i]);
            }
        }
        // The index advances only when a system request is actually made; if everything was
        // already granted, no result arrives for this callback.
        if (perms.size()>0){
            ActivityCompat.requestPermissions(context, perms.toArray(new String[perms.size()]),
                    requestCodeIndex++);
        }

    }
}
