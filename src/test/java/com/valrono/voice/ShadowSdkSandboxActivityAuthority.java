/*
 * Robolectric shadow of the hidden sandbox-activity authority, whose static intent check always
 * answers false, so each intent it is asked about counts as an ordinary activity start.
 */
package com.valrono.voice;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager (ViewActivity's pages) fails on SDK 35 under Robolectric without this. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
