/*
 * Robolectric tests of SecondSplashActivity's buttons, app strip and ad area. setUp calls
 * Host.promo before each test, and each test then calls open, which starts the activity through
 * Host.open and gives Host.waitFor a condition: AppConfig must hold a privacy link and exactly two
 * exit-list apps before any click runs. Starts are checked through the intents Robolectric records
 * on the activity's shadow, and each getNext call takes one off that queue. Toasts are read
 * through ShadowToast.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ralvivan.media.militaryflashlight.llc.Host;
import com.ralvivan.media.militaryflashlight.llc.MainActivity;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.ExitActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.SecondSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.WebActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashTest {

    /**
     * The activity under test; only open sets it, so every test calls open first.
     */
    private SecondSplashActivity second;

    @Before
    public void setUp() throws Exception {
        Host.promo();
    }

    private void open() throws Exception {
        second = Host.open(SecondSplashActivity.class, null);
        Host.waitFor(() -> AppConfig.privacyLink != null && AppConfig.exitAppList.size() == 2);
    }

    @Test
    public void theStripShowsTheAppsAndStartOpensTheFlashlightForAResult() throws Exception {
        open();
        RecyclerView strip = second.findViewById(R.id.rv_splash_apps);
        // The child count is polled rather than read once, and exactly three children are expected
        // in a horizontal grid.
        Host.waitFor(() -> strip.getChildCount() == 3);
        assertEquals(GridLayoutManager.HORIZONTAL, ((GridLayoutManager) strip.getLayoutManager()).getOrientation());
        assertEquals(View.VISIBLE, second.findViewById(R.id.banner).getVisibility());

        second.findViewById(R.id.ll_Start).performClick();
        // Start must launch MainActivity for a result with request code 123. An OK result for it
        // leaves the splash open, unlike the exit screen's OK in the back test.
        ShadowActivity.IntentForResult main = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals(123, main.requestCode);
        shadowOf(second).receiveResult(main.intent, Activity.RESULT_OK, null);
        assertTrue(!second.isFinishing());
    }

    @Test
    public void shareSendsTheBannerThroughTheFileProviderWithTheStoreLink() throws Exception {
        open();
        second.findViewById(R.id.iv_share).performClick();
        // Sharing starts a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(second).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image goes out as a content Uri whose authority is the package name plus .provider,
        // with the package's Play Store details link as text.
        assertEquals(second.getPackageName() + ".provider", stream.getAuthority());
        assertEquals("https://play.google.com/store/apps/details?id=" + second.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyShowsThePolicyPageAndMoreOpensTheAccountOnlyOnline() throws Exception {
        open();
        second.findViewById(R.id.iv_privacy).performClick();
        Intent privacy = shadowOf(second).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        // The WebActivity is built from the recorded intent so its WebView, expected as the first
        // child of the content frame, can report the URL it loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8765/privacy.html", shadowOf(page).getLastLoadedUrl());
        second.findViewById(R.id.ll_More).performClick();
        assertEquals("market://search?q=pub:Dev", shadowOf(second).getNextStartedActivity().getDataString());

        // With Host.online(false), both buttons are expected to toast instead of starting
        // anything. Each toast is compared with its own exact text.
        Host.online(false);
        second.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.ll_More).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        // The two online starts were already taken off the queue, so null shows that neither
        // offline click started an activity.
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void backGoesThroughTheExitScreenWhoseOkIsPassedUp() throws Exception {
        open();
        second.onBackPressed();
        // Back must open ExitActivity for a result with request code 3 rather than finish at once.
        // A cancelled result keeps the splash open, and only RESULT_OK finishes it and passes
        // RESULT_OK upward.
        ShadowActivity.IntentForResult exit = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(3, exit.requestCode);
        shadowOf(second).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!second.isFinishing());
        shadowOf(second).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    @Test
    public void aFilledNativeAdReplacesTheBanner() throws Exception {
        // With this static flag set, the stub NativeAd answers with onAdLoaded instead of no fill.
        // Nothing in this file resets it.
        NativeAd.fill = true;
        open();
        LinearLayout container = second.findViewById(R.id.native_ad_container);
        Host.waitFor(() -> container.getChildCount() == 1);
        assertEquals(View.GONE, second.findViewById(R.id.banner).getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        // The title must show the stub's fixed name, with the banner hidden and the native
        // container visible.
        assertEquals("Sample ad", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
    }
}
