/*
 * Stand-in for the phone's radio, which Robolectric (the host) lacks. This shadow of SmsManager
 * splits a text into SMS-sized parts, keeps each SMS that it sends (number and text), and reports
 * each one sent at once and delivered a second later, as a network does. Registered in
 * robolectric.properties.
 */
package com.alrito.android.smswebserver.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(SmsManager.class)
public class ShadowRadio extends ShadowSmsManager {

    /**
     * Each SMS sent, as {number, text}, in the order sent.
     */
    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Up to 160 characters go in one SMS; a longer text goes in parts of at most 153.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        // Unlike SmsManager, which uses 70 and 67 for text needing UCS-2, this counts characters
        // only, whatever the encoding.
        int size = text.length() <= 160 ? 160 : 153;
        ArrayList<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }

    @Override
    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        SENT.add(new String[]{destinationAddress, text});
        report(sentIntent);
        new Handler(Looper.getMainLooper()).postDelayed(() -> report(deliveryIntent), 1000);
    }

    private static void report(PendingIntent intent) {
        if (intent != null) {
            try {
                intent.send(Activity.RESULT_OK);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void reset() {
        ShadowSmsManager.reset();
        SENT.clear();
    }
}
