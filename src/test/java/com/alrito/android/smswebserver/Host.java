/*
 * Tests call freshProcess in their @Before step, before any activity or service is built. runUntil
 * alternates between advancing the main Looper in virtual time and sleeping in real time, so both
 * posted main-thread work and background threads make progress. onDisk and get block the calling
 * test thread until the worker or the server answers. whileDatabaseBusy measures only the action,
 * not the blocker it sets up.
 */
package com.alrito.android.smswebserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh app process for each test (the app keeps singletons in static fields),
 * running the main Looper until a condition holds, a busy database, database reads off the main
 * thread, and HTTP.
 */
final class Host {

    /**
     * The server is stopped and the database closed before their fields are cleared, so the next
     * AppDatabase.getInstance builds a new database.
     */
    static void freshProcess() throws Exception {
        NanoSMSServer server = (NanoSMSServer) clearInstance(NanoSMSServer.class);
        if (server != null) {
            server.stop();
        }
        AppDatabase database = (AppDatabase) clearInstance(AppDatabase.class);
        if (database != null) {
            database.close();
        }
        // The preference holders, the server flag and both shadows' records are reset as well.
        Constant.mPreference = null;
        Constant.mPrefEditor = null;
        InitServerService.isOn = false;
        ShadowSystem.reset();
        ShadowRadio.reset();
    }

    /**
     * Reads and nulls a private static field named sInstance; the class must declare it, or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static Object clearInstance(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object instance = field.get(null);
        field.set(null, null);
        return instance;
    }

    /**
     * Gives up with a "timed out" failure after 10 seconds of real time.
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn moves the main Looper's clock forward by 10 ms, firing posted and delayed
            // work, then sleeps 10 ms so that other threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the action on the main thread while the app's database tasks wait behind a busy one for
     * up to 3 seconds, and fails if the action waited for them.
     */
    static void whileDatabaseBusy(Runnable action) throws InterruptedException {
        // busy tells the caller that the blocker is running; done releases it.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time, so anything queued behind this blocker
        // waits until done is counted down or 3 seconds pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            busy.countDown();
            try {
                done.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The timer starts only once the blocker runs, so the executor is really busy for the
        // whole action.
        busy.await();
        long start = System.nanoTime();
        action.run();
        long waited = System.nanoTime() - start;
        done.countDown();
        // An action that waited on the blocked executor would take close to 3 seconds and fail
        // this one-second limit.
        assertTrue("the main thread waited for the database", waited < TimeUnit.SECONDS.toNanos(1));
    }

    /**
     * A new single thread runs the read while the caller blocks on the result; exceptions come
     * back wrapped in ExecutionException.
     */
    static <T> T onDisk(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    /**
     * Sends a GET to the server's root with the query exactly as given, without encoding.
     */
    static String get(int port, String query) throws IOException {
        try (InputStream in = new URL("http://localhost:" + port + "/?" + query).openStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
