/*
 * Robolectric tests for the exit screen. They cover its grid of apps from the promo server's exit
 * list, the panel shown when there is no list, the yes and no buttons and their results, and the
 * thanks dialog with its native ad. They also cover the rate dialog and the connectivity receiver
 * that reloads lists on the splash and exit screens. setUp resets the served lists and the app's
 * statics through Host.promo() before each test. grid() and panel() look up views on whichever
 * ExitActivity is current.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvivan.media.militaryflashlight.llc.Host;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.ExitActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.FirstSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.SecondSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private ExitActivity exit;

    @Before
    public void setUp() throws Exception {
        Host.promo();
    }

    private GridView grid() {
        return exit.findViewById(R.id.rvAppList);
    }

    private View panel() {
        return exit.findViewById(R.id.exit_dialog);
    }

    @Test
    public void theGridShowsTheExitListAndAnItemOpensItsLink() throws Exception {
        exit = Host.open(ExitActivity.class, null);
        // The list loads in the background, so the test waits until the adapter holds the two exit
        // apps; the JSON is also cached under exit_json, and the panel stays hidden while a list
        // shows.
        Host.waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 2);
        assertTrue(AppConfig.readString(exit, "exit_json").contains("Exit2"));
        assertEquals(View.GONE, panel().getVisibility());
        // Position 1 is the second app, so its store link opens.
        grid().performItemClick(null, 1, 1);
        assertEquals("market://details?id=Exit2", shadowOf(exit).getNextStartedActivity().getDataString());

        // The first back press shows the panel; a second one does not finish the screen, leaving
        // the choice to the panel's buttons.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel().getVisibility());
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
    }

    @Test
    public void offlineTheCachedListOrTheExitPanelShows() throws Exception {
        // Offline with no cached list, the panel shows at once and more apps only shows a toast.
        Host.online(false);
        exit = Host.open(ExitActivity.class, null);
        assertEquals(View.VISIBLE, panel().getVisibility());
        exit.findViewById(R.id.txtMoreApps).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        // A cached list of three fills the grid offline, hides the panel and sets acLink from the
        // cached JSON; a cached list with no apps leaves the grid empty and shows the panel again.
        AppConfig.saveString(exit, "exit_json", Host.list(true, "Cached1", "Cached2", "Cached3"));
        exit = Host.open(ExitActivity.class, null);
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals("market://search?q=pub:Dev", AppConfig.acLink);

        AppConfig.saveString(exit, "exit_json", Host.list(true));
        exit = Host.open(ExitActivity.class, null);
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, panel().getVisibility());
    }

    @Test
    public void noFinishesWithoutAResultAndYesEndsThroughTheThanksDialogWithTheFilledNativeAd() throws Exception {
        exit = Host.open(ExitActivity.class, null);
        // No finishes the screen with RESULT_CANCELED.
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());

        // With the ad loader filling, yes opens the thanks dialog. Its container gets one native
        // ad view with the headline set, media gone, price invisible and rating shown.
        AdLoader.fill = true;
        exit = Host.open(ExitActivity.class, null);
        exit.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertTrue(((TextView) thanks.findViewById(R.id.thanks_msg)).getText().toString().contains("press done"));
        LinearLayout container = thanks.findViewById(R.id.native_ad_container);
        Host.waitFor(() -> container.getChildCount() == 1);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals("Sample ad", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals(View.GONE, adView.findViewById(R.id.ad_media).getVisibility());
        assertEquals(View.INVISIBLE, adView.getPriceView().getVisibility());
        assertEquals(View.VISIBLE, adView.getStarRatingView().getVisibility());
        // Done dismisses the dialog and finishes with RESULT_OK.
        thanks.findViewById(R.id.thankyou_btn).performClick();
        assertFalse(thanks.isShowing());
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    @Test
    public void theRateDialogShowsAfterASecondUntilItIsTappedOnce() throws Exception {
        exit = Host.open(ExitActivity.class, null);
        // 60 steps of 20 ms make 1.2 s, past the second the rate dialog waits for.
        Host.run(60);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // With activity checking on, the store intent has no handler, so the tap ends in the toast
        // rather than a started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.findViewById(R.id.rt).performClick();
        assertFalse(rate.isShowing());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // After one tap, a new exit screen shows no new dialog: the latest dialog is still the old
        // one.
        Host.open(ExitActivity.class, null);
        Host.run(60);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConnectivityChangeReloadsEachScreensList() throws Exception {
        // Three screens built offline each hide their list.
        Host.online(false);
        FirstSplashActivity first = Host.open(FirstSplashActivity.class, null);
        SecondSplashActivity second = Host.open(SecondSplashActivity.class, null);
        exit = Host.open(ExitActivity.class, null);
        assertEquals(View.GONE, first.findViewById(R.id.rvApplist).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.rv_splash_apps).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());

        Host.online(true);
        // Back online, one connectivity broadcast reaches every screen's receiver: the exit grid
        // gets two apps, and the first splash grid and the second splash strip get three each.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 2);
        RecyclerView firstGrid = first.findViewById(R.id.rvApplist);
        RecyclerView strip = second.findViewById(R.id.rv_splash_apps);
        Host.waitFor(() -> firstGrid.getAdapter() != null && strip.getAdapter() != null
                && firstGrid.getAdapter().getItemCount() == 3 && strip.getAdapter().getItemCount() == 3);
    }
}
