/*
 * Keeps the server's settings in preferences and drives InitServerService from one button. A click
 * either saves the fields and starts the service, or binds to the running service to stop it. The
 * static InitServerService.isOn flag is the only state read to choose the action and to label the
 * button, so the label is redrawn on each resume and after each start or stop. The address line
 * shows the saved port, not the field's current text. SEND_SMS is requested at creation if not yet
 * granted, and nothing here waits for the answer.
 */
package com.alrito.android.smswebserver.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrito.android.smswebserver.R;
import com.alrito.android.smswebserver.services.InitServerService;
import com.alrito.android.smswebserver.utils.CommonUtils;
import com.alrito.android.smswebserver.utils.Constant;
import com.alrito.android.smswebserver.utils.ObjectChecker;

/**
 * Start screen: takes the server's port and credentials, starts and stops the server, shows the
 * address it answers on and opens the history.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that tags the SEND_SMS permission request made in onCreate.
     */
    private static final int REQUEST_SEND_SMS = 1;

    /**
     * These views are filled by ButterKnife.bind in onCreate, so they are null until
     * setContentView and the binding have run.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.etPort)
    EditText mETPort;

    @BindView(R.id.etUserName)
    EditText mETUserName;

    @BindView(R.id.etPassword)
    EditText mETPassword;

    @BindView(R.id.btnStartStop)
    Button mBtnStartStop;

    @BindView(R.id.tvIpAccess)
    TextView mTVIpAccess;

    @BindView(R.id.btnHistory)
    Button mBtnHistory;

    /**
     * Bound only to stop the server: the running service's stopNano is called, then the service
     * is stopped.
     */
    private final ServiceConnection mStopConnection = new ServiceConnection() {
        // Runs once the bind from the button succeeds. Unbinding drops this connection's hold, and
        // stopService then ends the started service; a bind made with BIND_AUTO_CREATE would
        // otherwise keep the service alive while bound.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((InitServerService.LocalBinder) service).getService().stopNano();
            unbindService(this);
            stopService(new Intent(MainActivity.this, InitServerService.class));
            // The label is set from isOn as it stands right after stopNano; onResume reads the
            // flag again later.
            showServerState(InitServerService.isOn);
        }

        // Nothing to clear here, because the connection is already released in onServiceConnected.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // With nothing saved, the port field shows 8080 and both credentials are empty.
        mETPort.setText(String.valueOf(CommonUtils.getIntPref(this, Constant.SP_PORT, 8080)));
        mETUserName.setText(CommonUtils.getStringPref(this, Constant.SP_USERNAME, ""));
        mETPassword.setText(CommonUtils.getStringPref(this, Constant.SP_PASSWORD, ""));

        mBtnStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the service's static flag, not the button's text.
                if (InitServerService.isOn) {
                    // The stop happens asynchronously in mStopConnection.onServiceConnected, once
                    // the bind completes.
                    bindService(new Intent(MainActivity.this, InitServerService.class),
                            mStopConnection, Context.BIND_AUTO_CREATE);
                } else {
                    startServer();
                }
            }
        });
        mBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });

        // Asked only when not granted. The screen stays usable, and the server can be started
        // before the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SEND_SMS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service may have started or stopped while this screen was hidden, so the label and
        // the address are redrawn here.
        showServerState(InitServerService.isOn);
    }

    private void startServer() {
        // A null result, as for "80a", marks the field and returns before any preference is
        // written or any service is started.
        Integer port = ObjectChecker.tryParseInt(mETPort.getText().toString());
        if (port == null) {
            mETPort.setError(getString(R.string.error_port));
            return;
        }
        // Saved before the service starts; showServerState reads the port back from these
        // preferences for the address line.
        CommonUtils.setIntPref(this, Constant.SP_PORT, port);
        CommonUtils.setStringPref(this, Constant.SP_USERNAME, mETUserName.getText().toString());
        CommonUtils.setStringPref(this, Constant.SP_PASSWORD, mETPassword.getText().toString());

        Intent initServer = new Intent(this, InitServerService.class);
        // From Android 8.0 on, startForegroundService is needed, and the started service must then
        // call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(initServer);
        } else {
            startService(initServer);
        }
        // The service sets isOn when it runs, after this click has been handled.
        showServerState(true);
    }

    /**
     * The address is CommonUtils.getIpAccess followed directly by the saved port, so saving 8091
     * makes the text end in 8091. A port typed into the field but not yet saved does not change
     * it.
     */
    private void showServerState(boolean isOn) {
        mBtnStartStop.setText(isOn ? R.string.btn_stop : R.string.btn_start);
        mTVIpAccess.setText(CommonUtils.getIpAccess(this) + CommonUtils.getIntPref(this, Constant.SP_PORT, 8080));
    }
}
