/*
 * Stand-in for the phone's system part, which Robolectric (the host) only records. This shadow of
 * ContextImpl runs each service that the app starts through Robolectric's ServiceController:
 * created once, then a start command for each start, destroyed when the app stops it. A client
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowSystem extends ShadowContextImpl {

    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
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
            ServiceController<? extends Service> controller = running.remove(service.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        });
        return stopped;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        ServiceController<? extends Service> controller = running.get(service.getComponent());
        if (controller != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    service, service.getComponent(), controller.get().onBind(service));
        }
        return super.bindService(service, conn, flags);
    }

    private static void start(Intent intent) {
        ServiceController<? extends Service> controller = running.get(intent.getComponent());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            running.put(intent.getComponent(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++lastStartId);
    }

    public static void reset() {
        running.clear();
    }
}
