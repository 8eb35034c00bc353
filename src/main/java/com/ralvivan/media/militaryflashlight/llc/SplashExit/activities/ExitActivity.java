/*
 * Runs the exit screen. It shows a grid of promoted apps taken from the shared
 * AppConfig.exitAppList and an exit panel with yes, no and more-apps actions. The app list comes
 * from a network fetch through AppLinkLoader, whose results arrive in onAppsLoaded, or from a
 * cached JSON string when offline. Yes shows an interstitial if one has loaded and then the
 * full-screen thanks dialog, whose done button finishes with RESULT_OK. onCreate builds that
 * thanks dialog up front because both the interstitial's close callback and the no-ad path show
 * it. A rate prompt appears one second after start unless the user has already rated, and a
 * connectivity receiver is registered only between onResume and onPause.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.FontTextView;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.Receiver.NetworkChangeReceiver;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.adapter.AppListAdapter2;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.loader.AppLinkLoader;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the yes, no and more-apps views, and AppLinkListener to
 * receive the fetched app list.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppLinkLoader.AppLinkListener {

    /**
     * A new instance is created in every onResume and unregistered in onPause, so each
     * registration has exactly one matching unregister.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Replaced with a new adapter on every showAppList call.
     */
    private AppListAdapter2 appAdapter;
    private AppLinkLoader linkLoader;
    /**
     * Default shared preferences, which hold the "isRated" flag that suppresses the rate prompt.
     */
    private SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    private FontTextView moreAppsButton;
    /**
     * exitDialog is the exit confirmation panel. It is revealed when the app list is empty, when
     * there is no cached list, or when back is pressed while it is hidden.
     */
    private LinearLayout yesButton, noButton, adContainer, exitDialog;
    /**
     * thanksDialog is built once in onCreate; rateDialog is built only if the user has not rated.
     */
    private Dialog thanksDialog, rateDialog;
    private GridView appGrid;


    /**
     * Only creates and configures the interstitial; requestInterstitial starts the actual load.
     * Closing the ad shows the thanks dialog, so the ad path ends on the same screen as the path
     * without an ad.
     */
    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                thanksDialog.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Binds every asset view of the inflated layout to the ad, fills in the text and images, and
     * hides any asset the ad does not supply.
     */
    @SuppressWarnings("deprecation")
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView imageView = adView.findViewById(R.id.ad_image);
        // Without video the static image view is used instead, and the first entry of
        // nativeAd.getImages() is read, so that list must not be empty.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses GONE and frees its space, while missing price, store, rating and
        // advertiser use INVISIBLE and keep their slots in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called only after all asset views are registered and filled, so the ad is attached to a
        // fully set up view.
        adView.setNativeAd(nativeAd);

    }


    /**
     * The grid is made visible on every call. An empty list also slides in the exit panel, so the
     * user is never left with only an empty grid.
     */
    private void showAppList(ArrayList<AppItem> appList) {
        appGrid.setVisibility(View.VISIBLE);
        if (appList.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
        appAdapter = new AppListAdapter2(this, appList, false, true);
        appGrid.setAdapter(appAdapter);
    }

    /**
     * Both results come back through onAppsLoaded with the same flag. That method ignores non-exit
     * results, so in this class only the exit path changes what is shown.
     */
    private void fetchAppLinks(boolean isExitList) {
        if (isExitList) {
            linkLoader.loadAppLinks(this, "/app_link/acme_apps_exit/", true);
        } else {
            linkLoader.loadAppLinks(this, "/app_link/acme_apps_splash/", false);

        }
    }

    /**
     * Looks up and wires the views; it must run after setContentView.
     */
    private void initViews() {
        appGrid = findViewById(R.id.rvAppList);
        exitDialog = findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
        yesButton = findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);


        moreAppsButton = findViewById(R.id.txtMoreApps);
        moreAppsButton.setOnClickListener(this);

        noButton = findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The tapped position indexes AppConfig.exitAppList directly. Every showAppList
                // call here passes that same list, so grid positions line up with it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.exitAppList.get(position).getAppUrl())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Offline fallback that parses the JSON saved under "exit_json". It expects a boolean
     * "status", optional "ac_link" and "privacy_link", and a "data" array. If status is false
     * nothing changes on screen. A missing status or data key throws JSONException, which is only
     * logged, so no list and no panel are shown.
     */
    private void loadCachedApps() {
        String json = AppConfig.readString(this, "exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);

                if (obj.getBoolean("status")) {
                    // optString gives an empty string for an absent key, so an empty value keeps
                    // whatever link AppConfig already held.
                    if (obj.optString("ac_link") != null && !TextUtils.isEmpty(obj.optString("ac_link"))) {
                        AppConfig.acLink = obj.optString("ac_link");
                    }

                    if (obj.optString("privacy_link") != null && !TextUtils.isEmpty(obj.optString("privacy_link"))) {
                        AppConfig.privacyLink = obj.optString("privacy_link");
                    }

                    JSONArray data = obj.getJSONArray("data");
                    // An empty array yields an empty list, and showAppList then reveals the exit
                    // panel.
                    if (data.length() == 0) AppConfig.exitAppList = new ArrayList<>();
                    else AppConfig.exitAppList = linkLoader.parseAppItems(data);
                    showAppList(AppConfig.exitAppList);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no cache at all, the exit panel is shown straight away.
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }


    /**
     * Does nothing when no more-apps link is known, and shows a toast if no app can open the link.
     */
    private void openMoreAppsLink() {
        try {
            if (AppConfig.acLink != null && !AppConfig.acLink.equals("")) {
                Uri uri = Uri.parse(AppConfig.acLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * The prompt is shown only while "isRated" is false. Tapping the rating image stores true with
     * apply(), which writes in the background, then opens the store page and cancels the dialog,
     * so later visits skip the prompt.
     */
    private void showRateDialog() {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isRated = preferences.getBoolean("isRated", false);
        if (!isRated) {
            rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            rateDialog.setContentView(R.layout.rate_dialog);

            ImageView rate = rateDialog.findViewById(R.id.rt);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    // Commit the edits!
                    editor.apply();
                    // Builds the market URI from this app's package name; openUrl shows a toast if
                    // nothing can handle it.
                    openUrl("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });


            rateDialog.show();
        }
    }

    /**
     * Builds but does not show the thanks dialog. It is shown later by showInterstitialOrDialog or
     * by the interstitial's onAdClosed. Its native ad starts loading now so the ad can be ready by
     * the time the dialog appears.
     */
    private void showThanksDialog() {
        thanksDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        thanksDialog.setCancelable(true);
        thanksDialog.setCanceledOnTouchOutside(false);
        // The dialog fills the screen.
        thanksDialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);

        thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        thanksDialog.setContentView(R.layout.layout_thanks);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString spanString = new SpannableString("Please press done to close.");
        // Colors characters 13 up to 17 (end exclusive) red. In "Please press done to close."
        // index 13 is the "d", so the span covers exactly "done".
        spanString.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        ssb.append(spanString);
        ((TextView) thanksDialog.findViewById(R.id.thanks_msg)).setText(ssb, BufferType.SPANNABLE);


        thanksDialog.findViewById(R.id.thankyou_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thanksDialog.dismiss();
                // Lets the caller tell a confirmed exit apart from the no button, which finishes
                // without setting a result and so returns the default RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // The container's contents are replaced when a native ad arrives.
        adContainer = thanksDialog.findViewById(R.id.native_ad_container);
        loadNativeAd(adContainer);


        thanksDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Swallow the back key so the dialog only closes via the done button
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Does nothing if loadInterstitial has not yet created the ad object.
     */
    private void requestInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Falls back to the thanks dialog when no ad has loaded, so yes always reaches the done
     * button.
     */
    private void showInterstitialOrDialog() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            thanksDialog.show();
        }
    }

    /**
     * Each loaded ad is inflated into a fresh view, populated, and swapped into the container in
     * place of its old children. Load failures are ignored, leaving the container as it was.
     */
    public void loadNativeAd(final LinearLayout container) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_content_admob_exit, null);
                populateNativeAd(ad, adView);
                container.removeAllViews();
                container.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens any URL with ACTION_VIEW; if no activity can handle it, a toast is shown instead of a
     * crash.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Only exit-list results are used. A null list becomes an empty one, which makes showAppList
     * reveal the exit panel.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppItem> appList, boolean isExitList) {
        if (isExitList) {
            if (appList == null) {
                AppConfig.exitAppList = new ArrayList<>();
            } else {
                AppConfig.exitAppList = appList;
            }
            showAppList(AppConfig.exitAppList);

        }
    }

    /**
     * When online, any non-empty list already in memory is shown at once, then a fresh fetch
     * replaces it through onAppsLoaded. When offline, the cached JSON is used.
     * AppConfig.exitAppList must not be null here because size() is called on it.
     */
    public void loadApps() {
        if (AppConfig.isOnline(this)) {
            if (AppConfig.exitAppList.size() > 0) {
                showAppList(AppConfig.exitAppList);
            }

            fetchAppLinks(true);
        } else {
            loadCachedApps();
        }
    }

    /**
     * super is not called, so back never closes the activity. It only reveals the exit panel when
     * it is hidden, and does nothing once the panel is visible.
     */
    @Override
    public void onBackPressed() {
        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.txtMoreApps:
                // The more-apps link is opened only with a connection; otherwise a toast is shown.
                if (AppConfig.isOnline(this)) {
                    openMoreAppsLink();
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtYes:

                showInterstitialOrDialog();
                break;
            case R.id.txtNo:
                finish();
                break;
        }
    }


    /**
     * requestWindowFeature must come before setContentView, or Android rejects it. thanksDialog is
     * built here because the yes button and onAdClosed both call show() on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        linkLoader = new AppLinkLoader();

        initViews();

        // Posts to the main thread's looper and shows the rate prompt after 1000 ms, once the
        // screen has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateDialog();
            }
        }, 1000);

        loadInterstitial(this);
        requestInterstitial();
        // Must run in onCreate so thanksDialog exists before yes can be tapped or the interstitial
        // can close.
        showThanksDialog();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver exists only while the activity is
        // in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for connectivity changes and is handed this activity as its constructor
        // argument.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }


}
