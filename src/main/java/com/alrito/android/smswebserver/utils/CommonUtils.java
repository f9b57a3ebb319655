package com.alrito.android.smswebserver.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Shared preference helpers that cache the preferences and editor in static fields of Constant
 * after the first call.
 */
public class CommonUtils {

    private static void setSharedPreference(Context context) {

        if (Constant.mPreference == null) {
            // Initialised lazily only once; later calls reuse it and ignore their own context.
            Constant.mPreference
                    = context.getSharedPreferences(
                    Constant.SHARED_PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    private static void setEditor(Context context) {
        CommonUtils.setSharedPreference(context);

        if (Constant.mPrefEditor == null) {
            // A single editor is reused for every write, so all setters share its pending state.
            Constant.mPrefEditor = Constant.mPreference.edit();
        }
    }

    /**
     * set preference (store) value to SharedPreference
     *
     * @param context Application context
     * @param key     Key for value
     * @param value   String value to store
     */
    public static void setStringPref(Context context, String key,
                                     String value) {
        CommonUtils.setEditor(context);
        Constant.mPrefEditor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns only after the
        // write.
        Constant.mPrefEditor.commit();
    }

    /**
     * get preference (store) value to SharedPreference
     *
     * @param context Application context
     * @param key     Key for value
     * @return String value against given key
     */
    public static String getStringPref(Context context, String key,
                                       String defaultValue) {
        CommonUtils.setSharedPreference(context);

        return Constant.mPreference.getString(key,
                defaultValue);
    }


    /**
     * set preference (store) value to SharedPreference
     *
     * @param context Application context
     * @param key     Key for value
     * @param value   Integer value to store
     */
    public static void setIntPref(Context context, String key,
                                  Integer value) {
        CommonUtils.setEditor(context);
        Constant.mPrefEditor.putInt(key, value);
        Constant.mPrefEditor.commit();
    }

    /**
     * get preference (store) value to SharedPreference
     *
     * @param context Application context
     * @param key     Key for value
     * @return int value against given key
     */
    public static int getIntPref(Context context, String key,
                                 int defaultValue) {
        CommonUtils.setSharedPreference(context);

        return Constant.mPreference.getInt(key, defaultValue);
    }


    /**
     * Builds a base URL from the Wi-Fi IPv4 address; the caller appends the port.
     */
    public static String getIpAccess(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        // The address int holds the first octet in its lowest byte, so 0x0100A8C0 formats as
        // 192.168.0.1. With no Wi-Fi connection the address is 0, giving 0.0.0.0.
        String ipString = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));


        return "http://" + ipString + ":";
    }

}
