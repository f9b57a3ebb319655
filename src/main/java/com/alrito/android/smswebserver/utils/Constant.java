/*
 * Holds the intent extra keys read by FireSendingService, the preference file name and keys read
 * by InitServerService, and the preference and editor that CommonUtils creates once and keeps.
 */
package com.alrito.android.smswebserver.utils;

import android.content.SharedPreferences;

public class Constant {

    public final static String EXTRA_SMS_MESSAGE = "extra_sms_msg";
    public static final String EXTRA_SMS_TO = "extra_sms_to";
    public static final String EXTRA_SMS_ID = "extra_sms_id";

    public static final String SHARED_PREFERENCE_NAME = "nama_sms_gateway_pref";
    public static final String SP_PORT = "port";
    public static final String SP_USERNAME = "user_name";
    public static final String SP_PASSWORD = "password";

    public static SharedPreferences mPreference;
    public static SharedPreferences.Editor mPrefEditor;
    public static final String DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.alrito.android.smswebserver";
}
