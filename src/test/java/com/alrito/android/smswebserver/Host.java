package com.alrito.android.smswebserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrito.android.smswebserver.database.AppDatabase;
import com.alrito.android.smswebserver.phone.ShadowRadio;
import com.alrito.android.smswebserver.phone.ShadowSystem;
import com.alrito.android.smswebserver.services.InitServerService;
import com.alrito.android.smswebserver.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh app process for each test (the app keeps singletons in static fields),
 * running the main Looper until a condition holds, database reads off the main thread, and HTTP.
 */
final class Host {

    static void freshProcess() throws Exception {
        NanoSMSServer server = (NanoSMSServer) clearInstance(NanoSMSServer.class);
        if (server != null) {
            server.stop();
        }
        AppDatabase database = (AppDatabase) clearInstance(AppDatabase.class);
        if (database != null) {
            database.close();
        }
        Constant.mPreference = null;
        Constant.mPrefEditor = null;
        InitServerService.isOn = false;
        ShadowSystem.reset();
        ShadowRadio.reset();
    }

    private static Object clearInstance(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object instance = field.get(null);
        field.set(null, null);
        return instance;
    }

    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static <T> T onDisk(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    static String get(int port, String query) throws IOException {
        try (InputStream in = new URL("http://localhost:" + port + "/?" + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
