/*
 * Stand-in for android.arch.lifecycle:livedata-core's LiveData, which no registry serves. It holds
 * a value and hands each change to the observers whose owner is at least STARTED; an observer is
 * dropped when its owner is DESTROYED.
 */
package android.arch.lifecycle;

import android.arch.core.executor.ArchTaskExecutor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Map<Observer<T>, ObserverWrapper> mObservers = new LinkedHashMap<>();
    private Object mData = NOT_SET;
    private int mVersion = -1;
    private int mActiveCount = 0;

    /**
     * Unlike the library, this stub neither requires the main thread nor throws when the observer
     * is already registered with another owner; it silently ignores the call.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || mObservers.containsKey(observer)) {
            return;
        }
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        mObservers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    protected void setValue(T value) {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        mVersion++;
        mData = value;
        for (ObserverWrapper wrapper : new ArrayList<>(mObservers.values())) {
            wrapper.considerNotify();
        }
    }

    /**
     * Each post here is set on its own, in order, whereas the library keeps only the latest
     * pending value when several posts come before the main thread runs.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    private class ObserverWrapper implements GenericLifecycleObserver {
        private final LifecycleOwner mOwner;
        private final Observer<T> mObserver;
        private boolean mActive;
        private int mLastVersion = -1;

        ObserverWrapper(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                mObservers.remove(mObserver);
                mOwner.getLifecycle().removeObserver(this);
                setActive(false);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        private void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            boolean wasInactive = mActiveCount == 0;
            mActiveCount += active ? 1 : -1;
            if (wasInactive && active) {
                onActive();
            }
            if (mActiveCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                considerNotify();
            }
        }

        @SuppressWarnings("unchecked")
        private void considerNotify() {
            if (!mActive || mLastVersion >= mVersion) {
                return;
            }
            mLastVersion = mVersion;
            mObserver.onChanged((T) mData);
        }
    }
}
