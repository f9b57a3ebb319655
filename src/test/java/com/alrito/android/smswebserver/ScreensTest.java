/*
 * Checks that both screens build through Robolectric from a fresh process, with their views and
 * action bar in place. The start screen shows the default port and asks for SEND_SMS on creation.
 */
package com.alrito.android.smswebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.alrito.android.smswebserver.activities.HistoryActivity;
import com.alrito.android.smswebserver.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void freshProcess() throws Exception {
        Host.freshProcess();
    }

    @Test
    public void bothScreensOpenWithTheirViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved port, the field falls back to 8080.
        assertEquals("8080", ((EditText) main.findViewById(R.id.etPort)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnHistory).getVisibility());
        // SEND_SMS is not granted in a fresh test app, so onCreate requests it.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertNotNull(history.getSupportActionBar());
        assertNotNull(history.findViewById(R.id.rvSMSs));
    }
}
