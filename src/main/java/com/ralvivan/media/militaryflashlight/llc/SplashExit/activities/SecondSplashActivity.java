/*
 * Runs the second splash screen. It shows a Facebook ads interstitial and native ad, a one-row
 * horizontal strip of promoted apps, and buttons for privacy, sharing, more apps and starting
 * MainActivity. App lists arrive through AppLinkLoader's onAppsLoaded callback or, offline, from
 * cached JSON, and are kept in the same static AppConfig fields that FirstSplashActivity uses.
 * Back opens ExitActivity; when that returns RESULT_OK, this activity returns RESULT_OK and
 * finishes, which also closes the first splash screen. Returning from MainActivity with RESULT_OK
 * shows the interstitial if one is loaded.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.media.militaryflashlight.llc.MainActivity;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.Receiver.NetworkChangeReceiver;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.adapter.AppListAdapter;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.loader.AppLinkLoader;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppLinkLoader.AppLinkListener {

    private ImageView privacyButton, shareButton, bannerImage, adImage;
    private LinearLayout startLayout, creationLayout, moreLayout, nativeAdContainer;
    /**
     * A Facebook interstitial, unlike the AdMob one in FirstSplashActivity; its ready check is
     * isAdLoaded.
     */
    private InterstitialAd interstitialAd;
    private AppLinkLoader appLinks;
    RecyclerView appList;
    RecyclerView.LayoutManager layoutManager;
    private AppListAdapter appAdapter;
    private FrameLayout adLayout;
    /**
     * The instance returned by AppConfig.load; here it is used only for readString.
     */
    private AppConfig appConfig;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Holds the URI of the last shared image and is reassigned on each share.
     */
    private Uri bmpUri;
    /**
     * Kept in a field because the load listener reads the loaded ad's texts from it.
     */
    private NativeAd nativeAd;

    /**
     * Builds only the ad and its listener; loadInterstitialAd requests the ad. Errors are only
     * logged.
     */
    private void loadInterstitial(Context ctx) {
        interstitialAd = new InterstitialAd(this, ctx.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after dismissal, so showInterstitialIfReady can find a fresh ad next
                // time.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Shuffles the list in place before showing it. When AppConfig.appList is passed in, the
     * shared static list is reordered too, and FirstSplashActivity sees the new order. Each call
     * builds a new adapter.
     */
    private void showAppList(ArrayList<AppItem> AppItems) {
        Collections.shuffle(AppItems);
        appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, AppItems);
        appList.setAdapter(appAdapter);
    }

    private void setupAppList() {
        // Called from onCreate, so appList is assigned before any showAppList call; showing apps
        // before this would hit a null view.
        appList = (RecyclerView) findViewById(R.id.rv_splash_apps);
        appList.setHasFixedSize(true);
        // One row, so the strip scrolls sideways.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        appList.setLayoutManager(layoutManager);
    }

    private void loadSplashApps() {
        appLinks.loadAppLinks(this, "/app_link/eastern_media_llc_splash/", false);
    }

    private void loadExitApps() {
        appLinks.loadAppLinks(this, "/app_link/eastern_media_llc_exit/", true);
    }

    /**
     * Offline fallback from the cached "splash_json" string. Unlike FirstSplashActivity, it does
     * not check "status": any JSON with a "data" array is used. Non-empty "ac_link" and
     * "privacy_link" values replace the static links; a missing "data" array raises JSONException,
     * which is logged.
     */
    private void loadSplashJson() {
        String json = appConfig.readString(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!(object.optString("ac_link") == null || TextUtils.isEmpty(object.optString("ac_link")))) {
                    AppConfig.acLink = object.optString("ac_link");
                }
                if (!(object.optString("privacy_link") == null || TextUtils.isEmpty(object.optString("privacy_link")))) {
                    AppConfig.privacyLink = object.optString("privacy_link");
                }
                JSONArray array = object.getJSONArray("data");
                if (array.length() != 0) {
                    showAppList(appLinks.parseAppItems(array));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when acLink is null or empty; otherwise it opens the link with ACTION_VIEW and
     * shows a toast if no app can handle it.
     */
    private void openMoreApps() {
        try {
            if (AppConfig.acLink != null && !AppConfig.acLink.equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.acLink));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the banner mipmap as a PNG to image.png in the external cache, overwriting any
     * earlier copy, then shares it with a store link to this package. The stream is closed by
     * try-with-resources before the chooser opens.
     */
    private void shareApp() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            // A failed write shares nothing.
            e.printStackTrace();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (Build.VERSION.SDK_INT >= 23) {
            // FileProvider.getUriForFile needs a provider declared with the authority package name
            // plus ".provider" and a path that covers the external cache; otherwise it throws
            // IllegalArgumentException.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        } else {
            // Below API 23, a plain file URI is shared instead.
            bmpUri = Uri.fromFile(file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        }
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * Also called on dismissal, so the same ad object is loaded again after each showing.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Requests a native ad into the given container. On error, the static banner image is shown
     * instead. On load, the banner is hidden, the ad_unit_fb layout is inflated and filled, and
     * the title and button are registered as clickable. bannerImage must be assigned before this
     * runs, as loadAds does, since both callbacks use it.
     */
    public void loadNativeAd(final Context ctx, final LinearLayout container) {
        nativeAd = new NativeAd(ctx, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                bannerImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerImage.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // Inflated without attaching, then added after the container is cleared, so a
                // repeat load replaces the previous ad instead of stacking it.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.ad_unit_fb, container, false);
                if (container != null) {
                    container.removeAllViews();
                }
                container.addView(adView);
                AdIconView icon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = (TextView) adView.findViewById(R.id.sponsored_label);
                MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView subTitle = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView description = (TextView) adView.findViewById(R.id.native_ad_body);
                Button button = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                title.setText(nativeAd.getAdvertiserName());
                subTitle.setText(nativeAd.getAdSocialContext());
                description.setText(nativeAd.getAdBodyText());
                // Without a call to action the button becomes INVISIBLE, which keeps its space in
                // the layout.
                button.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                button.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(ctx, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Only the title and button respond to clicks; mediaView and icon receive the ad's
                // media and icon.
                nativeAd.registerViewForInteraction(adView, mediaView, icon, Arrays.asList(title, button));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Splash results are stored in AppConfig.appList and shown shuffled, with a null result
     * becoming an empty list. Exit results only go to AppConfig.exitAppList, with null replaced by
     * an empty list so later size() calls work. Unlike FirstSplashActivity, an empty non-null list
     * is stored as it is.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppItem> AppItems, boolean isExit) {
        if (!isExit) {
            if (AppItems == null) {
                AppItems = new ArrayList<>();
            }
            AppConfig.appList = AppItems;
            showAppList(AppConfig.appList);
        } else if (AppItems == null) {
            AppConfig.exitAppList = new ArrayList<>();
            AppItems = AppConfig.exitAppList;
        } else {
            AppConfig.exitAppList = AppItems;
        }
    }

    /**
     * Looks up the banner and native container before loading, because the native ad callbacks use
     * both. When online, it starts a splash load, the native ad, and an exit load if no exit list
     * is cached. A non-empty cached appList is shown at once; otherwise a second splash load
     * starts. When offline, only the cached JSON is used and no native ad is requested.
     */
    public void loadAds() {
        bannerImage = (ImageView) findViewById(R.id.banner);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (AppConfig.isOnline(this)) {
            loadSplashApps();
            loadNativeAd(this, nativeAdContainer);
            if (AppConfig.exitAppList.size() <= 0) {
                loadExitApps();
            }
            if (AppConfig.appList.size() > 0) {
                showAppList(AppConfig.appList);
                return;
            } else {
                loadSplashApps();
                return;
            }
        }
        loadSplashJson();
    }

    /**
     * If no ad has loaded yet, nothing is shown.
     */
    public void showInterstitialIfReady() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results trigger any action.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 3 is the ExitActivity started from onBackPressed. Passing RESULT_OK on lets
        // FirstSplashActivity, which started this screen with 1020, finish too.
        if (requestCode == 3) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 123) {
            // 123 is the MainActivity launch from the start button.
            showInterstitialIfReady();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; ExitActivity decides through its result.
        startActivityForResult(new Intent(this, ExitActivity.class), 3);
    }

    @Override
    public void onClick(View v) {
        // Only the two cases that break assign toast, and every other case returns first, so
        // show() below always has a value.
        Toast toast;

        switch (v.getId()) {
            case R.id.iv_privacy:
                // Opens WebActivity only when online and a privacy link is set; otherwise a toast
                // is shown.
                if (AppConfig.isOnline(this) && AppConfig.privacyLink != null) {
                    startActivity(new Intent(this, WebActivity.class));
                    return;
                }
                toast = Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT);
                break;
            case R.id.iv_share:
                shareApp();
                return;
            case R.id.ll_More:
                if (AppConfig.isOnline(this)) {
                    openMoreApps();
                    return;
                }
                toast = Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT);
                break;
            case R.id.ll_Start:
                startActivityForResult(new Intent(this, MainActivity.class), 123);
                return;
            case R.id.ll_ad:
            case R.id.ll_Creation:
                return;
            default:
                return;
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        appLinks = new AppLinkLoader();
        // Assigned before loadSplashJson can call readString on it.
        appConfig = AppConfig.load(this);
        loadInterstitial(this);
        loadInterstitialAd();
        adLayout = (FrameLayout) findViewById(R.id.ll_ad);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        // Glide loads the raw gift resource into the ad image.
        Glide.with(this).load(Integer.valueOf(R.raw.gift)).into(adImage);
        adLayout.setOnClickListener(this);
        privacyButton = (ImageView) findViewById(R.id.iv_privacy);
        privacyButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        startLayout = (LinearLayout) findViewById(R.id.ll_Start);
        startLayout.setOnClickListener(this);
        creationLayout = (LinearLayout) findViewById(R.id.ll_Creation);
        creationLayout.setOnClickListener(this);
        moreLayout = (LinearLayout) findViewById(R.id.ll_More);
        moreLayout.setOnClickListener(this);
        setupAppList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the receiver registered in onResume; each resume registers a new one, so the
        // two must stay paired.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is given this activity, and a new one is created on every resume.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
