/*
 * Stand-in for the phone's system part, which Robolectric (the host) only records. This shadow of
 * ContextImpl runs each service that the app starts as one instance, built by Robolectric: created
 * once, then a start command for each start, in order, destroyed when the app stops it. A client
 * that binds a running service gets that service's binder. Registered in robolectric.properties.
 */
package com.alrito.android.smswebserver.phone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowSystem extends ShadowContextImpl {

    private static final Map<ComponentName, Service> running = new HashMap<>();
    private static int lastStartId;

    @Override
    @Implementation
    protected ComponentName startService(final Intent service) {
        ComponentName name = super.startService(service);
        new Handler(Looper.getMainLooper()).post(() -> start(service));
        return name;
    }

    @Override
    @Implementation
    protected boolean stopService(final Intent service) {
        boolean stopped = super.stopService(service);
        new Handler(Looper.getMainLooper()).post(() -> {
            Service instance = running.remove(service.getComponent());
            if (instance != null) {
                instance.onDestroy();
            }
        });
        return stopped;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Service instance = running.get(service.getComponent());
        // Unlike Android, which creates a stopped service under BIND_AUTO_CREATE, only a running
        // service hands over its binder here.
        if (instance != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    service, service.getComponent(), instance.onBind(service));
        }
        return super.bindService(service, conn, flags);
    }

    /**
     * Calls the service's own lifecycle methods, as Robolectric's ServiceController would run the
     * main Looper in between and so take later starts before this one.
     */
    private static void start(Intent intent) {
        Service service = running.get(intent.getComponent());
        if (service == null) {
            try {
                service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            running.put(intent.getComponent(), service);
            service.onCreate();
        }
        // Android numbers starts per service; here one count spans all.
        service.onStartCommand(intent, 0, ++lastStartId);
    }

    public static void reset() {
        running.clear();
    }
}
