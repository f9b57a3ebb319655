/*
 * Runs the app's gateway inside Robolectric. The start screen starts and stops the server, real
 * HTTP requests on localhost check its answers, and FireSendingService is started directly to
 * check storage and sending. The tests read ShadowRadio.SENT as pairs, with [0] the number and [1]
 * the text, and read the database off the main thread through Host.onDisk. Every test starts from
 * Host.freshProcess, and each server test uses its own port.
 */
package com.alrito.android.smswebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.alrito.android.smswebserver.activities.MainActivity;
import com.alrito.android.smswebserver.database.AppDatabase;
import com.alrito.android.smswebserver.database.SMSDao;
import com.alrito.android.smswebserver.models.SMS;
import com.alrito.android.smswebserver.phone.ShadowRadio;
import com.alrito.android.smswebserver.services.FireSendingService;
import com.alrito.android.smswebserver.services.InitServerService;
import com.alrito.android.smswebserver.utils.CommonUtils;
import com.alrito.android.smswebserver.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        Host.freshProcess();
    }

    /**
     * Fills in the port and the fixed credentials admin and secret, clicks the button and waits
     * until the service reports itself on.
     */
    private MainActivity startServer(String port) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etPort)).setText(port);
        ((EditText) main.findViewById(R.id.etUserName)).setText("admin");
        ((EditText) main.findViewById(R.id.etPassword)).setText("secret");
        main.findViewById(R.id.btnStartStop).performClick();
        // isOn is set by the service after the click returns, so the main Looper has to keep
        // running until the flag flips.
        Host.runUntil(() -> InitServerService.isOn);
        return main;
    }

    @Test
    public void startScreenStartsAndStopsTheServer() throws Exception {
        MainActivity main = startServer("8091");
        assertEquals("admin", CommonUtils.getStringPref(app, Constant.SP_USERNAME, ""));
        // An empty query on 8091 gets the blank-credentials answer. This shows the server is
        // listening and checks credentials before anything else.
        assertEquals("{status:user or password can not be left blank}", Host.get(8091, ""));
        // The foreground notification with id 2 must carry the app title and open MainActivity
        // when tapped.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals(app.getString(R.string.noti_content_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Button button = main.findViewById(R.id.btnStartStop);
        // The expected labels assume the English btn_stop and btn_start strings.
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        Host.runUntil(() -> !InitServerService.isOn);
        assertEquals("Start", button.getText().toString());
        // Once the server is stopped, nothing listens on 8091, so the connection itself fails.
        assertThrows(IOException.class, () -> Host.get(8091, ""));
    }

    @Test
    public void aPortInUseLeavesTheServerOff() throws Exception {
        // The socket keeps 8093 busy for the whole test, so the server cannot take it and isOn has
        // to stay false.
        try (ServerSocket taken = new ServerSocket(8093)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) main.findViewById(R.id.etPort)).setText("8093");
            main.findViewById(R.id.btnStartStop).performClick();
            // Runs the pending main work once; waiting with runUntil for a flag that should stay
            // false would only time out.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(InitServerService.isOn);
        }
    }

    @Test
    public void aPortThatIsNotANumberStartsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText port = main.findViewById(R.id.etPort);
        // "80a" does not parse as a number, so the field gets an error and no service is started.
        port.setText("80a");
        main.findViewById(R.id.btnStartStop).performClick();
        assertNotNull(port.getError());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serverChecksCredentialsAndNumberBeforeSending() throws Exception {
        startServer("8092");
        // The answers trace the order of checks: a missing password, then a wrong one, then a
        // missing number. Only a full request is answered with startService.
        assertEquals("{status:user or password can not be left blank}", Host.get(8092, "user=admin&to=1"));
        assertEquals("{status:user or password is not correct}", Host.get(8092, "user=admin&password=x&to=1"));
        assertEquals("{status:to, telephone number can not be left blank}", Host.get(8092, "user=admin&password=secret"));
        assertEquals("{status:startService}", Host.get(8092, "user=admin&password=secret&to=5551234&message=hello"));
        // The send runs in the background after the answer, so the test waits for the radio record
        // before checking the number and the text.
        Host.runUntil(() -> ShadowRadio.SENT.size() == 1);
        assertEquals("5551234", ShadowRadio.SENT.get(0)[0]);
        assertEquals("hello", ShadowRadio.SENT.get(0)[1]);
    }

    /**
     * Starts the sending service directly with a number and a message, skipping the server.
     */
    private void send(String to, String message) {
        app.startService(new Intent(app, FireSendingService.class)
                .putExtra(Constant.EXTRA_SMS_TO, to).putExtra(Constant.EXTRA_SMS_MESSAGE, message));
    }

    @Test
    public void eachPartIsStoredSentAndMarked() throws Exception {
        // Only the 200-character text should reach the radio; a blank number, an empty message and
        // a null message send nothing.
        send("", "no number");
        send("5551234", "");
        send("5551234", null);
        // Turns a zero-filled char array into 200 copies of 'a'.
        String text = new String(new char[200]).replace('\0', 'a');
        send("5551234", text);
        SMSDao dao = AppDatabase.getInstance(app).smsDao();
        // The 200 characters go out as two parts, 153 and 47 long, each stored as its own row with
        // ids 1 and 2.
        Host.runUntil(() -> ShadowRadio.SENT.size() == 2);
        Host.runUntil(() -> isSentAndDelivered(dao, 1) && isSentAndDelivered(dao, 2));
        assertEquals(text.substring(0, 153), Host.onDisk(() -> dao.findSMSById(1)).getMessage());
        assertEquals(text.substring(153), ShadowRadio.SENT.get(1)[1]);
        // No third row exists, because the three rejected requests stored nothing.
        assertNull(Host.onDisk(() -> dao.findSMSById(3)));
        // The test ends only after the service has been stopped.
        Host.runUntil(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void aStickyRestartWithoutAnIntentSendsNothing() {
        Service service = Robolectric.buildService(FireSendingService.class).create().get();
        // A null intent is what a sticky restart delivers; the service must return START_STICKY
        // again and send nothing.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(0, ShadowRadio.SENT.size());
    }

    /**
     * Reads on a worker thread through onDisk and rethrows failures as AssertionError, because a
     * BooleanSupplier cannot throw checked exceptions.
     */
    private static boolean isSentAndDelivered(SMSDao dao, int id) {
        try {
            SMS sms = Host.onDisk(() -> dao.findSMSById(id));
            return sms != null && sms.getSent() && sms.getDelivery();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
