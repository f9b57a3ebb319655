/*
 * Stand-in for android.arch.core:runtime's ArchTaskExecutor, which no registry serves. Room and
 * LiveData hand it disk work (run on a background thread) and main-thread work (run on the main
 * Looper).
 */
package android.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArchTaskExecutor {

    private static final ArchTaskExecutor sInstance = new ArchTaskExecutor();

    private final ExecutorService mDiskIO = Executors.newFixedThreadPool(2);

    /**
     * Unlike the library, this instance cannot be replaced via setDelegate.
     */
    public static ArchTaskExecutor getInstance() {
        return sInstance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
