/*
 * Background service that listens to the phone's call state while it lives and hangs up when a
 * call starts ringing. onCreate registers the listener with TelephonyManager and onDestroy
 * unregisters it, so hang-ups happen only between those two calls. Each ring is checked against
 * the "config" preference "call" at that moment. The hang-up itself needs API 28 or later and a
 * granted ANSWER_PHONE_CALLS permission; without them a ringing call is left alone.
 */
package com.valrono.voice.server;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;

/**
 * Ends every incoming call while the "call" setting is 1, and toasts the blocked number.
 */
public class EndCallService extends Service {
    TelephonyManager telephonyManager;

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // The preference is read on every ringing event rather than cached, so switching it
            // off takes effect without restarting the service; idle and off-hook states are
            // ignored.
            if (state == TelephonyManager.CALL_STATE_RINGING
                    && PrefUtil.getInt(EndCallService.this, "config", "call") == 1) {
                endCall(phoneNumber);
            }
        }
    };

    private void endCall(String phoneNumber) {
        // TelecomManager.endCall exists only from API 28 and needs ANSWER_PHONE_CALLS at runtime,
        // so returning early avoids both a missing method and a SecurityException; the toast is
        // skipped as well.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.P)
                || checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        telecomManager.endCall();
        Toast.makeText(this, "已拦截来电 " + phoneNumber, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without LISTEN_NONE the listener would keep receiving call-state changes after the
        // service is destroyed.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
