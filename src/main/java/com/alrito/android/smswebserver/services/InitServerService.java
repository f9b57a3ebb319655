/*
 * Runs the embedded HTTP server inside a service that can be started or bound. onStartCommand
 * calls startNano, which reads port, user name and password from shared preferences (port 8080 and
 * empty credentials by default), gets the NanoSMSServer instance and starts it, then moves the
 * service to the foreground. The static isOn flag reports whether the server runs, and the static
 * context holds the application context used by the notification's pending intent. onDestroy calls
 * stopNano, which stops the server, clears the flag and drops the notification; bound clients
 * reach both methods through LocalBinder.
 */
package com.alrito.android.smswebserver.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.alrito.android.smswebserver.NanoSMSServer;
import com.alrito.android.smswebserver.R;
import com.alrito.android.smswebserver.activities.MainActivity;
import com.alrito.android.smswebserver.utils.CommonUtils;
import com.alrito.android.smswebserver.utils.Constant;

import java.io.IOException;

public class InitServerService extends Service {

    private final static String TAG = InitServerService.class.getSimpleName();

    private NanoSMSServer nano;
    /**
     * Static so other classes can read the server state without binding to the service.
     */
    public static boolean isOn;
    /**
     * Set in startNano before start(), because startMyOwnForeground builds its intent from it.
     */
    public static Context context;
    private final IBinder iBinder = new LocalBinder();

    public InitServerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        startNano();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        stopNano();

    }

    public boolean startNano() {

        Log.d(TAG, "startNano");

        context = getApplicationContext();
        // Set before the server starts; start() sets it back to false if the server can't bind its
        // port.
        isOn = true;

        int port = CommonUtils.getIntPref(this, Constant.SP_PORT, 8080);
        String userName = CommonUtils.getStringPref(this, Constant.SP_USERNAME, "");
        String password = CommonUtils.getStringPref(this, Constant.SP_PASSWORD, "");
        nano = NanoSMSServer.getInstance(getApplicationContext(), port, userName, password);

        start();
        // False when start() caught an IOException, true otherwise.
        return isOn;
    }

    public boolean stopNano() {

        // Without a running server this does nothing and returns isOn unchanged.
        if (nano != null) {
            nano.stop();
            isOn = false;
            stopAsForeground();
            nano = null;
            Log.d(TAG, "stopNano");
        }
        return isOn;
    }

    private void start() {
        try {
            // If start throws, for example because the port is in use, the flag is cleared and the
            // service is not moved to the foreground.
            nano.start();
            Log.d(TAG, "start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(1, new Notification());
            }
        } catch (IOException e) {
            isOn = false;
            e.printStackTrace();
        }
    }

    public void stopAsForeground() {
        stopForeground(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.alrito.android.smswebserver." + TAG;
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens MainActivity; the flags reuse an instance already on top
        // instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_sms)
                .setContentTitle(getString(R.string.noti_content_title))
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(2, notification);
    }

    /**
     * Returned from onBind so a bound client can call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public InitServerService getService() {
            return InitServerService.this;
        }
    }
}
