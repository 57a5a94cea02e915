/*
 * Checks two dialogs inside a plain Activity. The first is TaldaliaAlertDialog, configured through
 * setContentLayout, setTitle, setMessage and its builder before showAtBottom. The second is
 * TaldaliaDatePicker, whose year wheel is driven by raw touch events. Both tests read their
 * results from the AlertDialog that is actually shown.
 */
package com.taldalia.commonres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.taldalia.avatar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CommonResDialogsTest {

    /**
     * A field initialiser, so JUnit builds a fresh Activity for each test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void alertDialogShowsTitleAndMessageAtTheBottom() {
        // A one-element array lets the lambda record the click.
        final boolean[] confirmed = {false};
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(activity, R.style.Theme_CNshiyueres_Dialog_Alert);
        dialog.setContentLayout(TaldaliaAlertDialog.TYPE_MESSAGE_WITH_TITLE);
        dialog.setTitle("Delete theme");
        dialog.setMessage("Remove it from this phone?");
        dialog.getBuilder().setPositiveButton(android.R.string.ok, (d, which) -> confirmed[0] = true);
        dialog.showAtBottom();

        AlertDialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals(Gravity.BOTTOM, shown.getWindow().getAttributes().gravity);
        assertEquals("Delete theme", ((TextView) shown.findViewById(R.id.alertdialog_title)).getText().toString());
        assertEquals("Remove it from this phone?", ((TextView) shown.findViewById(R.id.alertdialog_message)).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers the button callback through a handler message, so the looper must
        // idle before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void datePickerWheelPicksTheNextYearAndKeepsTheDayInTheMonth() throws Exception {
        final Date[] picked = {null};
        new TaldaliaDatePicker(activity, date -> picked[0] = date,
                new GregorianCalendar(2000, Calendar.FEBRUARY, 29).getTime()).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TaldaliaPickerView years = dialog.findViewById(R.id.left_picker);

        // Drag the year wheel up by most of one row; on release it snaps to the next year.
        float row = activity.getResources().getDimension(R.dimen.shiyueres_datetimepicker_text_margin);
        long now = SystemClock.uptimeMillis();
        years.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1.3f * row, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1.3f * row, 0));
        // Polls at most 300 times at 10 ms, about 3 s, while the wheel's snap animation settles on
        // the new year.
        for (int i = 0; i < 300 && !shadowOf(dialog).getTitle().toString().contains("2001"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // February 29 has no counterpart in 2001, so the picked day drops to 28, the last day of
        // that month.
        assertEquals("Wed, Feb 28, 2001", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The callback's Date is read back in the default time zone's calendar.
        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals(2001, result.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, result.get(Calendar.MONTH));
        assertEquals(28, result.get(Calendar.DAY_OF_MONTH));
    }
}
