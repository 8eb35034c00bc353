/*
 * Robolectric tests for the first splash screen that the launcher opens. They cover the app grid
 * from the promo server's splash list and its cache, the one-time install report the server
 * records, and the storage permission request. They also cover the buttons to the second splash,
 * the store and more apps. Host.promo() resets the served lists and statics before each test and
 * returns the server that counts reports. gm() reads the stored flag that becomes 1 once the
 * report has gone out.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.Host;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.FirstSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.SecondSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import promo.PromoServer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSplashTest {

    private Context app;
    private PromoServer promo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        promo = Host.promo();
    }

    private String gm() {
        // Read from the shared preferences named after the package; empty when never written.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", "");
    }

    private static RecyclerView grid(Activity first) {
        return first.findViewById(R.id.rvApplist);
    }

    @Test
    public void launchShowsThePromoAppsCachesTheListAndReportsTheInstallOnce() throws Exception {
        // Reports are counted from this point because the server and its record outlive single
        // tests.
        int reports = promo.reports().size();
        Activity first = Host.launch();
        assertTrue(first instanceof FirstSplashActivity);
        RecyclerView grid = grid(first);
        // Waits for three rows, with the third icon loaded from the served image.
        Host.waitFor(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.app_icon)).getDrawable() != null);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Alpha", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertTrue(AppConfig.readString(app, "splash_json").contains("Gamma"));
        assertEquals("market://search?q=pub:Dev", AppConfig.acLink);
        assertEquals("http://localhost:8765/privacy.html", AppConfig.privacyLink);
        // One report naming the package arrives and gm becomes 1; a second launch, given 25 steps,
        // sends none.
        Host.waitFor(() -> promo.reports().size() == reports + 1);
        assertTrue(promo.reports().get(reports).contains("package=" + app.getPackageName()));
        assertEquals("1", gm());

        Host.launch();
        Host.run(25);
        assertEquals(reports + 1, promo.reports().size());
    }

    @Test
    public void offlineLaunchShowsTheCachedListAndTheReportWaitsForAnOnlineLaunch() throws Exception {
        int reports = promo.reports().size();
        // Offline, a cached list of two is shown and its links are used while gm stays 0; the next
        // online launch sends the report and sets gm to 1.
        Host.online(false);
        AppConfig.saveString(app, "splash_json", Host.list(true, "Cached1", "Cached2"));
        RecyclerView grid = grid(Host.launch());
        Host.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Cached1", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("market://search?q=pub:Dev", AppConfig.acLink);
        assertEquals("0", gm());

        Host.online(true);
        Host.launch();
        Host.waitFor(() -> promo.reports().size() == reports + 1);
        assertEquals("1", gm());
    }

    @Test
    public void withoutAUsableListNothingIsShown() throws Exception {
        // Offline without a cache, the grid is hidden. A cached list with status false sets no
        // adapter at all, while the same list fetched online sets an adapter with no items.
        Host.online(false);
        Activity first = Host.launch();
        assertEquals(View.GONE, grid(first).getVisibility());

        AppConfig.saveString(app, "splash_json", Host.list(false, "Hidden"));
        first = Host.launch();
        Host.run(5);
        assertNull(grid(first).getAdapter());

        Host.online(true);
        Host.writeList("eastern_media_llc_splash", Host.list(false, "Hidden"));
        RecyclerView grid = grid(Host.launch());
        Host.waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void storagePermissionsAreAskedAndADenialClosesTheScreen() throws Exception {
        FirstSplashActivity first = (FirstSplashActivity) Host.launch();
        // Request code 111 for two permissions. Full grants and an empty result leave the screen
        // open; any denial closes it with a toast.
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        first.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        first.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertFalse(first.isFinishing());

        first.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PERMISSION_DENIED});
        assertTrue(first.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
    }

    @Test
    public void buttonsOpenTheSecondSplashTheStoreAndMoreApps() throws Exception {
        Activity first = Host.launch();
        // Waits for acLink so more apps has a link to open; back does not finish the first splash.
        Host.waitFor(() -> AppConfig.acLink != null);
        first.onBackPressed();
        assertFalse(first.isFinishing());

        first.findViewById(R.id.showmoreapp).performClick();
        assertEquals("market://search?q=pub:Dev", shadowOf(first).getNextStartedActivity().getDataString());

        first.findViewById(R.id.getstarted).performClick();
        // Get started opens the second splash for a result with request code 1020; only RESULT_OK
        // finishes the first splash.
        ShadowActivity.IntentForResult second = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), second.intent.getComponent().getClassName());
        assertEquals(1020, second.requestCode);
        shadowOf(first).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
        assertFalse(first.isFinishing());
        shadowOf(first).receiveResult(second.intent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());

        // With activity checking on, rate finds no handler for the store intent and shows a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        first.findViewById(R.id.rateasapp).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
