/*
 * Shows the stored SMS history as a list, lets the user pick rows to delete, and can resend
 * messages that were not sent. onCreate wires up the adapter, the database singleton and an
 * observer on SMSViewModel's LiveData, which hands each new list to the adapter and switches
 * between the list and the empty-state views. A long press on a row starts selection, and after
 * that plain taps add or remove rows; the activity's selectedIds list is passed to the adapter so
 * rows redraw as checked. The menu either resends unsent rows, loaded off the main thread and sent
 * through FireSendingService, or deletes the selected rows, asking first before deleting
 * everything when nothing is selected.
 */
package com.alrito.android.smswebserver.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrito.android.smswebserver.HistoryAdapter;
import com.alrito.android.smswebserver.R;
import com.alrito.android.smswebserver.database.AppDatabase;
import com.alrito.android.smswebserver.database.SMSViewModel;
import com.alrito.android.smswebserver.models.SMS;
import com.alrito.android.smswebserver.services.FireSendingService;
import com.alrito.android.smswebserver.utils.Constant;
import com.alrito.android.smswebserver.utils.ObjectChecker;
import com.alrito.android.smswebserver.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private static final String TAG = "HistoryActivity";

    /**
     * This field is static so the static deleteSMS can reach it. It is set in onCreate, so deletes
     * and LoadNotSentSMSsTask depend on onCreate having run first.
     */
    private static AppDatabase mDatabase;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rvSMSs)
    RecyclerView mRVSMSs;

    @BindView(R.id.tvNoSMSs)
    TextView mTVNoSMSs;

    @BindView(R.id.ivNoSMSs)
    ImageView mIVNoSMSs;

    // Member variables for the adapter
    private HistoryAdapter mHistoryAdapter;
    /**
     * Holds the ids of the picked rows. An empty list means selection mode is off: taps are
     * ignored and only a long press can start a selection. The same list object is handed to the
     * adapter, which reads it when it redraws.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the layout for the RecyclerView to be a linear layout, which measures and
        // positions items within a RecyclerView into a linear list
        mRVSMSs.setLayoutManager(new LinearLayoutManager(this));

        // Initialize the adapter and attach it to the RecyclerView
        mRVSMSs.setHasFixedSize(true);
        mHistoryAdapter = new HistoryAdapter(this);
        mRVSMSs.setAdapter(mHistoryAdapter);

        // This must be set before any menu action, because deleteSMS and LoadNotSentSMSsTask read
        // the static field.
        mDatabase = AppDatabase.getInstance(getApplicationContext());

        // Until the first onChanged call arrives, the adapter's list is null and its getItemCount
        // returns 0, so the list starts out empty.
        setupViewModel();

        selectedIds = new ArrayList<>();
        mRVSMSs.addOnItemTouchListener(new RecyclerItemClickListener(this, mRVSMSs, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap only toggles rows while a selection already exists; with no selection, a
                // tap does nothing here.
                if (selectedIds.size() > 0) {
                    // The SMS that has been clicked
                    SMS sms = mHistoryAdapter.getSMS(position);
                    if (sms != null) {
                        // A tap toggles the row. remove(Integer.valueOf(...)) removes the id by
                        // value, whereas passing a plain int would remove by index instead.
                        if (selectedIds.contains(sms.getId())) {
                            selectedIds.remove(Integer.valueOf(sms.getId()));
                        } else {
                            selectedIds.add(sms.getId());
                        }
                        // The subtitle shows the count: for example, two picked rows give the
                        // selected-SMSs text followed by " 2". Deselecting the last row clears the
                        // subtitle, and the empty list ends selection mode.
                        if (selectedIds.size() > 0) {
                            toolbar.setSubtitle(getString(R.string.txt_selected_smss) + " " + String.valueOf(selectedIds.size()));
                        } else {
                            toolbar.setSubtitle("");
                        }
                        // This hands over the list and triggers a full redraw, so each row's
                        // checkbox, alert icon and text colour match the selection.
                        mHistoryAdapter.setSelectedIds(selectedIds);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press only starts a selection. Once any row is picked, long presses are
                // ignored and taps take over.
                if (selectedIds.size() == 0) {
                    // The SMS that has been clicked
                    SMS sms = mHistoryAdapter.getSMS(position);
                    if (sms != null) {
                        if (selectedIds.contains(sms.getId())) {
                            selectedIds.remove(Integer.valueOf(sms.getId()));
                        } else {
                            selectedIds.add(sms.getId());
                        }
                        if (selectedIds.size() > 0) {
                            toolbar.setSubtitle(getString(R.string.txt_selected_smss) + " " + String.valueOf(selectedIds.size()));
                        } else {
                            toolbar.setSubtitle("");
                        }
                        mHistoryAdapter.setSelectedIds(selectedIds);
                    }
                }
            }
        }));
    }

    /**
     * Creates a ViewModel object and observe DB changes in the LiveData
     */
    private void setupViewModel() {
        SMSViewModel model = ViewModelProviders.of(this).get(SMSViewModel.class);
        model.getSMSs().observe(this, new Observer<List<SMS>>() {
            @Override
            public void onChanged(@Nullable List<SMS> smss) {
                Log.d(TAG, "Updating list of SMS from LiveData in ViewModel");
                // An empty or null list swaps the list for the no-SMS text and image. The list is
                // still passed to the adapter, where null gives zero rows.
                if (ObjectChecker.isEmptyOrNull(smss)) {
                    mTVNoSMSs.setVisibility(View.VISIBLE);
                    mIVNoSMSs.setVisibility(View.VISIBLE);
                    mRVSMSs.setVisibility(View.GONE);
                } else {
                    mTVNoSMSs.setVisibility(View.GONE);
                    mIVNoSMSs.setVisibility(View.GONE);
                    mRVSMSs.setVisibility(View.VISIBLE);
                }
                mHistoryAdapter.setSMSsList(smss);
            }
        });
    }

    // Create Method to Inflate Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both handled actions return true so the menu event goes no further; any other item, such
        // as home, falls through to the superclass.
        if (id == R.id.action_resend) {
            doResendAction();
            return true;
        }
        if (id == R.id.action_delete) {
            doDeleteAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the unsent SMS rows off the main thread. Callers subclass it and use the result in
     * onPostExecute, which runs back on the main thread.
     */
    public class LoadNotSentSMSsTask extends AsyncTask<Void, Void, List<SMS>> {
        @Nullable
        @Override
        protected List<SMS> doInBackground(Void... voids) {
            Log.d(TAG, "loadNotSentSMSs");
            return mDatabase.smsDao().loadNotSentSMSs();
        }
    }
    private void doResendAction() {
        // First of all we need to load not sent SMSs from database
        // then, once they are loaded, we fire a service for each SMS to send
        new LoadNotSentSMSsTask() {
            @Override
            protected void onPostExecute(List<SMS> smssList) {
                // One FireSendingService start is made per unsent SMS, carrying its id along with
                // the recipient and text; an empty result starts nothing. From Android O onward
                // the service is started as a foreground service.
                for (SMS sms : smssList) {
                    // Start resend sms services
                    Intent fireSending = new Intent(HistoryActivity.this, FireSendingService.class);
                    fireSending.putExtra(Constant.EXTRA_SMS_ID, sms.getId());
                    fireSending.putExtra(Constant.EXTRA_SMS_TO, sms.getTo());
                    fireSending.putExtra(Constant.EXTRA_SMS_MESSAGE, sms.getMessage());
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(fireSending);
                    } else {
                        getApplicationContext().startService(fireSending);
                    }
                }
            }
        }.execute();
    }

    private void doDeleteAction() {
        // delete selected SMSs from the list
        List<SMS> smssList = mHistoryAdapter.getSMSsList();
        if (smssList == null) {
            // nothing has been loaded into the list yet
            return;
        }
        // When nothing is selected and rows exist, this asks before deleting all of them. In that
        // case the loop below has no ids to walk, so only the dialog decides.
        if (selectedIds.size() == 0 && smssList.size() > 0) {
            // show dialog for deleting all SMSs
            showDeleteAllDialog(smssList);
        }
        // The nested scan compares every selected id with every loaded row. For example, 3
        // selected ids against 100 rows means 300 comparisons, and each match starts its own
        // background delete.
        for (Integer id : selectedIds) {
            for (SMS sms : smssList) {
                if (sms.getId().equals(id)) {
                    deleteSMS(sms);
                }
            }
        }
        // After deleting, the rows are redrawn, the subtitle is cleared, and a fresh empty list
        // replaces selectedIds, which ends selection mode for taps.
        mHistoryAdapter.notifyDataSetChanged();
        toolbar.setSubtitle("");
        selectedIds = new ArrayList<>();
    }

    /**
     * Cancel only dismisses the dialog. Delete starts a background delete for every row in the
     * list captured when the dialog opened.
     */
    private void showDeleteAllDialog(final List<SMS> smssList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_all));
        // Activity.getDrawable(int) needs API 21, so older devices show the dialog without an
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setIcon(getDrawable(R.drawable.ic_action_delete));
        }
        builder.setMessage(getString(R.string.sure_delete_all));
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (SMS sms : smssList) {
                    deleteSMS(sms);
                }
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * The method is static so the background task holds no reference to the activity. Each call
     * starts its own AsyncTask, and AsyncTask's default executor runs these tasks one after
     * another.
     */
    private static void deleteSMS(final SMS sms) {
        Log.d(TAG, "deleteSMS");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                mDatabase.smsDao().deleteSMS(sms);
                return null;
            }
        }.execute();
    }
}
