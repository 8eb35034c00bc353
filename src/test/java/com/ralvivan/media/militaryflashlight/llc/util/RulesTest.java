/*
 * Robolectric tests of AppUtils' duration text and period arithmetic, and of how StandardDialog
 * and ProgressDialog behave once shown.
 */
package com.ralvivan.media.militaryflashlight.llc.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.dialog.ProgressDialog;
import com.ralvivan.media.militaryflashlight.llc.dialog.StandardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatDurationUsesStrictThresholds() {
        // A unit is shown only when the remainder is strictly above it. 1000 ms gives empty text,
        // and 1001 ms gives 1s with the extra millisecond dropped. 3,725,000 ms gives 1h, then 2m
        // from 125,000 and 5s from 5,000. Exactly 86,400,000 ms stays 24h. 90,000,000 ms gives 1d
        // with 3,600,000 ms left, which is not above an hour and so shows as 60m.
        assertEquals("", AppUtils.formatDuration(1000));
        assertEquals("1s ", AppUtils.formatDuration(1001));
        assertEquals("1h 2m 5s ", AppUtils.formatDuration(3_725_000));
        assertEquals("24h ", AppUtils.formatDuration(86_400_000));
        assertEquals("1d 60m ", AppUtils.formatDuration(90_000_000));
    }

    @Test
    public void periodMillisDividesIntegersAndGuardsZero() {
        // Results match 1000 / n in integer arithmetic: 3 gives 333 and 1001 gives 0. An input of
        // 0 returns 0 instead of dividing by zero.
        assertEquals(333, AppUtils.getPeriodMillis(3));
        assertEquals(0, AppUtils.getPeriodMillis(0));
        assertEquals(0, AppUtils.getPeriodMillis(1001));
    }

    @Test
    public void dialogSettersFillTheirViewsAndButtonsDismissAfterTheirListener() {
        Context activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class)
                .setup().get();
        // The listener records whether the dialog was still showing when it ran, which shows the
        // dismiss comes after the listener.
        final boolean[] clicked = {false};
        StandardDialog standard = new StandardDialog(activity);
        standard.setTitleRes(R.string.warning_title);
        standard.setNoButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog shown = standard.show();
        assertEquals("Warning", ((TextView) shown.findViewById(R.id.ld_title)).getText().toString());
        // No yes button was set, so it must be hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.ld_btn_yes).getVisibility());
        shown.findViewById(R.id.ld_btn_no).performClick();
        assertTrue(clicked[0]);
        assertFalse(shown.isShowing());

        ProgressDialog progress = new ProgressDialog(activity);
        Dialog progressShown = progress.show();
        // Back leaves the progress dialog open, and only dismiss closes it.
        progressShown.onBackPressed();
        assertTrue(progressShown.isShowing());
        progress.dismiss();
        assertFalse(progressShown.isShowing());
    }
}
