package com.alrito.android.smswebserver.database;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.alrito.android.smswebserver.models.SMS;

import java.util.List;

/**
 * Holds the history's SMS list across configuration changes; Room refreshes it on every change of
 * the table.
 */
public class SMSViewModel extends AndroidViewModel {

    private final LiveData<List<SMS>> smss;

    public SMSViewModel(@NonNull Application application) {
        super(application);
        // Queried once per ViewModel, so every observer shares the same LiveData.
        smss = AppDatabase.getInstance(application).smsDao().loadAllSMSs();
    }

    public LiveData<List<SMS>> getSMSs() {
        return smss;
    }
}
