/*
 * Sends SMS messages handed over by intent and records their sent and delivered results in the app
 * database. onStartCommand passes the extras to sendMySMS: with no id the body is split into
 * parts, each part is inserted as a new row by InsertSMSInDBTask, and the new row id goes to
 * sendTextMessage; with an id the stored row is sent as it is. sendTextMessage loads the row with
 * FindSMSByIdTask and hands it to SmsManager with sent and delivered pending intents that carry
 * the id. smsResultReceiver, registered in onCreate, catches those broadcasts, reloads the row,
 * marks it sent or delivered and saves it through updateSMSInDB. The static pendingReports counter
 * rises by two for each SMS and falls for each report, and the service stops itself when it is
 * zero after a row update.
 */
package com.alrito.android.smswebserver.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;

import com.alrito.android.smswebserver.R;
import com.alrito.android.smswebserver.database.AppDatabase;
import com.alrito.android.smswebserver.models.SMS;
import com.alrito.android.smswebserver.utils.Constant;
import com.alrito.android.smswebserver.utils.ObjectChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class FireSendingService extends Service {

    private final static String TAG = FireSendingService.class.getSimpleName();
    /**
     * Static so the static updateSMSInDB and the inner tasks can reach it; it is set in onCreate
     * before any send can start.
     */
    private static AppDatabase database;
    /**
     * Broadcast actions for the sent and delivered reports; the receiver tells the two apart only
     * by these action strings.
     */
    private static final String SMS_SENT = TAG + "SMSSENT";
    private static final String SMS_DELIVERED = TAG + "SMSDELIVERED";
    /**
     * Sent and delivered reports still awaited for the SMSs this service has been given; the
     * service stops once the last has come in.
     */
    private static int pendingReports;

    public FireSendingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = AppDatabase.getInstance(getApplicationContext());
        // Reset on each creation because a static field keeps its value after an earlier instance
        // was destroyed.
        pendingReports = 0;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMS_SENT);
        intentFilter.addAction(SMS_DELIVERED);
        // Registered before anything is sent so no report arrives unheard; onDestroy unregisters
        // it.
        registerReceiver(smsResultReceiver, intentFilter);

        // From API 26 a foreground notification needs a channel, so it is built in
        // startMyOwnForeground; older versions get a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(11, new Notification());
        }

        Log.d(TAG, "onCreate");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.alrito.android.smswebserver." + TAG;
        String channelName = "My Background Service";
        // IMPORTANCE_NONE keeps the channel silent while the service still counts as foreground.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_sms)
                .setContentTitle("Sending sms")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(22, notification);
    }

    private final BroadcastReceiver smsResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A failed send brings no delivered report after it.
            pendingReports -= action.equals(SMS_SENT) && getResultCode() != Activity.RESULT_OK ? 2 : 1;
            // The id comes from the extra put on the pending intent in sendTextMessage; -1 if it
            // is absent.
            long smsId = intent.getLongExtra(Intent.EXTRA_INDEX, -1L);
            SMS sms = null;
            try {
                // get() waits on this thread until the background lookup has returned the row.
                sms = new FindSMSByIdTask(smsId).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only RESULT_OK changes the row; any other code leaves it as stored, though the
            // counter above has already been lowered.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (action.equals(SMS_SENT)) {
                        sms.setSent(true);
                        updateSMSInDB(context, sms);
                    } else if (action.equals(SMS_DELIVERED)) {
                        sms.setDelivery(true);
                        updateSMSInDB(context, sms);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(smsResultReceiver);
        super.onDestroy();
        stopAsForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY can restart the service with a null intent, which holds no SMS to send.
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }
        // A missing extra gives -1, which sendMySMS reads as a new text with no stored row.
        Integer idSMS = intent.getIntExtra(Constant.EXTRA_SMS_ID, -1);
        String to = intent.getStringExtra(Constant.EXTRA_SMS_TO);
        String message = intent.getStringExtra(Constant.EXTRA_SMS_MESSAGE);
        Log.d(TAG, "onStartCommand");
        sendMySMS(idSMS, to, message);
        return START_STICKY;
    }


    public void sendMySMS(Integer idSMS, String to, String message) {
        // -1 means the text is not yet in the database and must be stored first.
        if (idSMS == -1) {
            // An empty or missing recipient or body sends nothing.
            if (ObjectChecker.isEmptyOrNull(to) || ObjectChecker.isEmptyOrNull(message)) {
                return;
            } else {
                Log.d(TAG, "sendMySMS");
                //Multiple SMS
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits the body into parts that each fit one SMS; every part is
                // stored and sent as its own row.
                ArrayList<String> messageParts = smsManager.divideMessage(message);
                for (String string : messageParts) {
                    SMS sms = new SMS(to, new Date(), string, false, false);
                    // Two reports, sent and delivered, are expected for each part.
                    pendingReports += 2;
                    new InsertSMSInDBTask(sms).execute();
                }
            }
        } else {
            // An existing row is sent as it is, so two reports are expected for it.
            pendingReports += 2;
            sendTextMessage(Long.valueOf(idSMS));
        }
    }

    /**
     * Send the message
     *
     * @param idSMS database ID
     */
    private void sendTextMessage(Long idSMS) {
        // The row is looked up off the main thread and sent once it has been found.
        new FindSMSByIdTask(idSMS) {
            @Override
            protected void onPostExecute(SMS sms) {
                // Runs on the main thread once the background lookup has returned the row.
                SmsManager smsManager = SmsManager.getDefault();
                // The SMS id is the request code, so each SMS gets its own pending intents and
                // reports back its own id.
                PendingIntent piSent = PendingIntent.getBroadcast(getApplicationContext(),
                        idSMS.intValue(),
                        new Intent(SMS_SENT).putExtra(Intent.EXTRA_INDEX, idSMS),
                        0);
                // Same request code as piSent but a different action, so the two pending intents
                // stay distinct.
                PendingIntent piDelivered = PendingIntent.getBroadcast(getApplicationContext(), idSMS.intValue(),
                        new Intent(SMS_DELIVERED).putExtra(Intent.EXTRA_INDEX, idSMS),
                        0);
                // A null service centre address makes SmsManager use the default one.
                smsManager.sendTextMessage(sms.getTo(), null, sms.getMessage(), piSent, piDelivered);
            }
        }.execute();
    }


    /**
     * After the row is updated the whole service is stopped, once no sent or delivered result is
     * awaited any more.
     */
    private static void updateSMSInDB(Context context, SMS sms) {
        Log.d(TAG, "updateSMSInDB");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.smsDao().updateSMS(sms);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Checked after the write has finished, so the last update is saved before
                // stopService leads to onDestroy.
                if (pendingReports == 0) {
                    context.stopService(new Intent(context, FireSendingService.class));
                }
            }
        }.execute();
    }

    public void stopAsForeground() {
        // true also removes the ongoing notification.
        stopForeground(true);
    }

    /**
     * Inserts a new row in the background, then sends it using the id the insert returned.
     */
    public class InsertSMSInDBTask extends AsyncTask<Void, Void, Long> {

        private SMS sms;

        public InsertSMSInDBTask(SMS sms) {
            this.sms = sms;
        }

        @Nullable
        @Override
        protected Long doInBackground(Void... voids) {
            Log.d(TAG, "insertSMSInDB");
            return database.smsDao().insertSMS(sms);
        }

        @Override
        protected void onPostExecute(Long idSMS) {
            super.onPostExecute(idSMS);
            sendTextMessage(idSMS);
        }
    }

    /**
     * Loads one row by id in the background; callers either override onPostExecute or wait on
     * get().
     */
    public class FindSMSByIdTask extends AsyncTask<Void, Void, SMS> {

        private long smsId;

        public FindSMSByIdTask(long id) {
            this.smsId = id;
        }

        @Nullable
        @Override
        protected SMS doInBackground(Void... voids) {
            Log.d(TAG, "findSMSById");
            return database.smsDao().findSMSById((int) smsId);
        }
    }
}
