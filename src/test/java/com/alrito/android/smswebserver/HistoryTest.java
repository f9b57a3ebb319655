/*
 * Exercises HistoryActivity against a fresh database. Rows are inserted off the main thread, and
 * the list is expected to follow them through its live query. Touches are built as real down and
 * up events at a row's centre, so RecyclerItemClickListener sees taps and long presses. Selection
 * is read from the action bar subtitle, deletion goes through the menu and its dialog, and
 * resending is checked through ShadowRadio.
 */
package com.alrito.android.smswebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alrito.android.smswebserver.activities.HistoryActivity;
import com.alrito.android.smswebserver.database.AppDatabase;
import com.alrito.android.smswebserver.database.SMSDao;
import com.alrito.android.smswebserver.models.SMS;
import com.alrito.android.smswebserver.phone.ShadowRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Months in GregorianCalendar start at 0, hence Calendar.MARCH; hour 14 and minute 7 appear in
     * the row as 02:07 PM.
     */
    private final Date date = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7).getTime();
    private SMSDao dao;
    private HistoryActivity history;
    private RecyclerView list;

    /**
     * The activity is opened before any row exists, so each test starts from the empty state.
     */
    @Before
    public void openHistory() throws Exception {
        Host.freshProcess();
        dao = AppDatabase.getInstance(app).smsDao();
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = history.findViewById(R.id.rvSMSs);
    }

    /**
     * Runs on a worker thread because Room rejects main-thread queries. In a fresh database the
     * ids follow insert order: 1, 2, 3.
     */
    private void store(String to, Boolean sent, Boolean delivery) throws Exception {
        Host.onDisk(() -> dao.insertSMS(new SMS(to, date, "text to " + to, sent, delivery)));
    }

    /**
     * Waits until the list is shown and has the expected number of laid-out rows.
     */
    private void showsRows(int count) throws InterruptedException {
        Host.runUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count);
    }

    /**
     * Indexes laid-out children, which follow on-screen order rather than adapter positions. It is
     * also used for the CheckBox, which is a TextView.
     */
    private TextView text(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private void touch(int row, boolean longPress) {
        View child = list.getChildAt(row);
        // The centre of the row, in the list's coordinates, so findChildViewUnder finds this row.
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the main clock by one second passes the long-press timeout, so
            // GestureDetector fires onLongPress before the up event arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs work the touch posted, such as list updates, before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No subtitle means nothing is selected; null becomes "" for comparison.
     */
    private String subtitle() {
        CharSequence subtitle = history.getSupportActionBar().getSubtitle();
        return subtitle == null ? "" : subtitle.toString();
    }

    @Test
    public void listFollowsTheDatabaseWithStatusCircles() throws Exception {
        // With the table empty, the placeholder text and image show and the list is gone.
        Host.runUntil(() -> history.findViewById(R.id.tvNoSMSs).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.ivNoSMSs).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        store("111", true, true);
        store("222", true, false);
        store("333", false, false);
        showsRows(3);
        // Rows come newest first by id. Row 0 is 333 (not sent, error circle), row 1 is 222 (sent
        // only, sent circle) and row 2 is 111 (delivered, delivery circle).
        int[] circles = {R.drawable.ic_error_circle, R.drawable.ic_sent_circle, R.drawable.ic_delivery_circle};
        for (int row = 0; row < 3; row++) {
            assertEquals(circles[row], shadowOf(text(row, R.id.tvSMSAlert).getBackground()).getCreatedFromResId());
        }
        assertEquals("333", text(0, R.id.tvTo).getText().toString());
        assertEquals("text to 333", text(0, R.id.tvMessage).getText().toString());
        // The date shows as a two-digit day, a short month and a hyphen, and the time in 12-hour
        // form.
        assertEquals("05 Mar -", text(0, R.id.tvDate).getText().toString());
        assertEquals("02:07 PM", text(0, R.id.tvTime).getText().toString());
    }

    @Test
    public void longPressSelectsAndTapsToggle() throws Exception {
        store("111", true, true);
        store("222", true, true);
        showsRows(2);
        // A tap before any long press selects nothing.
        touch(0, false);
        assertEquals("", subtitle());

        // The long press starts selection. The checkbox replaces the status circle, the number
        // turns color_proceed, and the subtitle shows the label and the count.
        touch(0, true);
        Host.runUntil(() -> text(0, R.id.cbSelect).getVisibility() == View.VISIBLE);
        assertTrue(((CheckBox) text(0, R.id.cbSelect)).isChecked());
        assertEquals(View.GONE, text(0, R.id.tvSMSAlert).getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.color_proceed), text(0, R.id.tvTo).getCurrentTextColor());
        assertEquals(app.getString(R.string.txt_selected_smss) + " 1", subtitle());

        // While selecting, each tap toggles a row: selecting row 1 makes the count 2, and clearing
        // both rows empties the subtitle.
        touch(1, false);
        assertEquals(app.getString(R.string.txt_selected_smss) + " 2", subtitle());
        touch(1, false);
        touch(0, false);
        assertEquals("", subtitle());
    }

    @Test
    public void deleteRemovesTheSelectionOrAllAfterAsking() throws Exception {
        store("111", true, true);
        store("222", true, true);
        store("333", true, true);
        showsRows(3);
        // With one row selected, delete removes only that row and ends selection, with no dialog
        // clicked; 333 goes and 222 becomes row 0.
        touch(0, true);
        shadowOf(history).clickMenuItem(R.id.action_delete);
        showsRows(2);
        assertEquals("", subtitle());
        assertEquals("222", text(0, R.id.tvTo).getText().toString());

        // With nothing selected, delete asks first, and the negative button keeps every row, row 1
        // included.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(Host.onDisk(() -> dao.findSMSById(1)));
        showsRows(2);

        // The positive button deletes all rows, and the empty state returns.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> history.findViewById(R.id.tvNoSMSs).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resendSendsEachSMSNotSent() throws Exception {
        store("111", false, false);
        store("222", true, true);
        store("333", false, false);
        showsRows(3);
        // The resend click, and the work it posts, run while the database executor is blocked;
        // Host fails the test if either had to wait for it.
        Host.whileDatabaseBusy(() -> shadowOf(history).clickMenuItem(R.id.action_resend));
        Host.whileDatabaseBusy(() -> shadowOf(Looper.getMainLooper()).idle());
        Host.runUntil(() -> ShadowRadio.SENT.size() == 2);
        // The two unsent rows, 111 and 333, are the ones sent; sorting makes the check independent
        // of send order.
        assertEquals("111 333", ShadowRadio.SENT.stream().map(sms -> sms[0]).sorted().collect(Collectors.joining(" ")));
        // Row 0, which is 333, has to end with the delivery circle once the radio reports back.
        Host.runUntil(() -> text(0, R.id.tvSMSAlert).getBackground() != null
                && shadowOf(text(0, R.id.tvSMSAlert).getBackground()).getCreatedFromResId() == R.drawable.ic_delivery_circle);
        // No row is left unsent afterwards.
        assertEquals(0, (int) Host.onDisk(() -> dao.loadNotSentSMSs().size()));
    }
}
