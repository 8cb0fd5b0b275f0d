/*
 * Accessibility service whose callbacks are empty; it reacts to nothing and only needs to be
 * declared and enabled.
 */
package com.valrono.voice.server;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class VoiceAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
