package com.alrito.android.smswebserver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alrito.android.smswebserver.services.FireSendingService;
import com.alrito.android.smswebserver.utils.Constant;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

/**
 * Embedded HTTP server. It checks the user and password parameters and hands "to" and "message" to
 * FireSendingService for sending.
 */
public class NanoSMSServer extends NanoHTTPD {

    private static final String TAG = "NanoSMSServer";
    private static final Object LOCK = new Object();

    private String username;
    private String password;

    private Context context;
    private static NanoSMSServer sInstance;

    /**
     * Returns singleton class instance
     */
    public static NanoSMSServer getInstance(Context context, int port, String username, String password) {
        // Only the first call's context, port and credentials take effect. Later calls return the
        // existing instance and ignore their arguments.
        synchronized (NanoSMSServer.LOCK) {
            if (sInstance == null) {
                Log.d(TAG, "Creating new SMSWebServer instance");
                sInstance = new NanoSMSServer(context, port, username, password);
            }
            Log.d(TAG, "Getting the SMSWebServer instance");
            return sInstance;
        }
    }

    /**
     * Constructor of SMSS Web Server
     */
    private NanoSMSServer(Context context, int port, String username, String password) {
        super(port);
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * When any HttpServerRequest is coming to the server.
     * This method will be called and we can process the message
     */
    @Override
    public Response serve(IHTTPSession session) {
        // Each parameter name maps to a single value.
        Map<String, String> parms = session.getParms();

        // if user or password is null
        if (parms.get("user") == null || parms.get("password") == null) {
            // Every reply is a short status text with HTTP status 200, including the failure
            // replies.
            return newFixedLengthResponse("{status:user or password can not be left blank}");
        }

        // if username and password from the request is correct
        if (parms.get("user").equals(username) && parms.get("password").equals(password)) {

            // get the recipient number and message if they are sent from the GET request
            if (parms.get("to") != null) {
                String to = parms.get("to");
                // message may be null and is passed on as is; only "to" is required.
                String message = parms.get("message");
                Intent fireSending = new Intent(context, FireSendingService.class);
                fireSending.putExtra(Constant.EXTRA_SMS_TO, to);
                fireSending.putExtra(Constant.EXTRA_SMS_MESSAGE, message);
                // From Android O a background start must use startForegroundService, and the
                // service must then call startForeground promptly or the system stops it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(fireSending);
                } else {
                    context.startService(fireSending);
                }
                Log.d(TAG, "startService(fireSending)");
                return newFixedLengthResponse("{status:startService}");
            } else {
                return newFixedLengthResponse("{status:to, telephone number can not be left blank}");
            }
        } else {
            return newFixedLengthResponse("{status:user or password is not correct}");
        }
    }
}
