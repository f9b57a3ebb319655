/*
 * The start: opens the app in Robolectric (its host) as the launcher does, types the -Dport,
 * -Duser and -Dpassword given into the start screen and presses Start, prints the address that
 * the screen shows, then runs the main Looper and the phone stand-in for -Dseconds (600), printing
 * each SMS that the radio sends. Its name keeps it out of the test run:
 *     mvn -q test -Dtest=Phone -Dport=8080 -Duser=admin -Dpassword=secret
 */
package com.alrito.android.smswebserver.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrito.android.smswebserver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        ((TextView) main.findViewById(R.id.etPort)).setText(System.getProperty("port", "8080"));
        ((TextView) main.findViewById(R.id.etUserName)).setText(System.getProperty("user", ""));
        ((TextView) main.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
        main.findViewById(R.id.btnStartStop).performClick();
        System.out.println("Server address shown: " + ((TextView) main.findViewById(R.id.tvIpAccess)).getText());

        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 600);
        int printed = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (; printed < ShadowRadio.SENT.size(); printed++) {
                String[] sms = ShadowRadio.SENT.get(printed);
                System.out.println("SMS to " + sms[0] + ": " + sms[1]);
            }
            Thread.sleep(50);
        }
    }
}
