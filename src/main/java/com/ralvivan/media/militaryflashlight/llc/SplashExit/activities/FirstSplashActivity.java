/*
 * Runs the first splash screen. It loads an AdMob interstitial, sends a one-time report on the
 * first online launch, asks for storage permissions on API 23 and up, and shows a three-column
 * grid of promoted apps. The grid's items come from AppLinkLoader, which calls back onAppsLoaded,
 * or from cached JSON when offline. Both paths store lists in the static AppConfig fields, which
 * SecondSplashActivity also reads and writes. Views and the network receiver are bound in onResume
 * and the receiver is released in onPause, so those two must stay paired.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.Receiver.NetworkChangeReceiver;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.adapter.AppListAdapter;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.loader.AppLinkLoader;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.task.RemoteReportTask;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashActivity extends AppCompatActivity implements AppLinkLoader.AppLinkListener {

    /**
     * Assigned in bindViews, which runs on every onResume, so each resume looks these views up
     * again and replaces their click listeners.
     */
    private ImageView getStartedButton, showMoreButton, rateButton;
    private RecyclerView appList;
    private InterstitialAd interstitialAd;
    /**
     * Nothing in this class changes it, so the first test in reportOnce passes whenever the stored
     * flag is empty.
     */
    private int initialState = 0;
    private AppListAdapter appAdapter;
    private AppLinkLoader appLinks;
    /**
     * The static prefs and editor are reassigned in reportOnce from the preferences file named
     * after the package.
     */
    static SharedPreferences prefs;
    String gmFlag;
    static SharedPreferences.Editor prefsEditor;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Builds only the ad and its listener; loadInterstitialAd must be called afterwards to request
     * an ad, as onCreate does.
     */
    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a fresh ad once the shown one closes, so the next showInterstitialAd
                // call can find a loaded ad.
                loadInterstitialAd();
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
     * Runs RemoteReportTask with the given name only while the stored "gm" string is "0". An empty
     * value is first set to "0", and it becomes "1" once the task has started. If the device is
     * offline, the flag stays "0" and the next launch tries again.
     */
    private void reportOnce(String application) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmFlag = prefs.getString("gm", "");
        if (initialState == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            // Re-reads the flag so gmFlag holds "0" for the online check below; commit writes
            // synchronously, so the value is already stored.
            gmFlag = prefs.getString("gm", "");
        }
        if (AppConfig.isOnline(FirstSplashActivity.this)) {
            // Any exception here is swallowed; if it is thrown before the commit, the flag stays
            // "0" and the report is attempted again later.
            try {
                if (gmFlag.equals("0")) {
                    new RemoteReportTask(getApplicationContext()).execute(application);
                    // The flag flips to "1" right after the task is started, not after it
                    // finishes, so the result of the report does not affect it.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a new adapter on each call rather than updating the old one, so the grid shows
     * exactly the list passed in.
     */
    private void showAppList(ArrayList<AppItem> AppItems) {
        appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, AppItems);
        appList.setAdapter(appAdapter);
    }

    /**
     * On API 23+, adds the permission to the request list when it is not granted, and returns
     * false only when it is not granted and no rationale should be shown. Granted permissions,
     * older APIs, and cases where a rationale is due return true. Example: WRITE_EXTERNAL_STORAGE
     * denied with a rationale due is added to the list and returns true.
     */
    private boolean collectPermission(List<String> permissionsToRequest, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only collects and requests permissions; the answer arrives in onRequestPermissionsResult
     * under request code 111. Nothing is requested when both permissions are already granted.
     */
    private void requestStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList();
            List<String> permissionsToRequest = new ArrayList<>();
            if (!collectPermission(permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!collectPermission(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Write Storage");
            }
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 111);
                return;
            }
        }

    }



    private void bindViews() {
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        getStartedButton = (ImageView) findViewById(R.id.getstarted);
        showMoreButton = (ImageView) findViewById(R.id.showmoreapp);
        rateButton = (ImageView) findViewById(R.id.rateasapp);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1020 is checked in onActivityResult; the interstitial is shown
                // after the new activity is started, if one is loaded.
                startActivityForResult(new Intent(FirstSplashActivity.this, SecondSplashActivity.class), 1020);
                showInterstitialAd();
            }
        });
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from parsing the link or starting the intent shows the toast
                    // instead of crashing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.acLink)));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI opens only in a store app; with none installed, startActivity
                // throws ActivityNotFoundException, which is caught below.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FirstSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Gives the grid its layout manager on every resume, before any showAppList call.
        setupAppList();
    }

    private void setupAppList() {
        appList.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(layoutManager);
    }

    private void loadSplashApps() {
        appLinks.loadAppLinks(this, "/app_link/eastern_media_llc_splash/", false);
    }

    private void loadExitApps() {
        appLinks.loadAppLinks(this, "/app_link/eastern_media_llc_exit/", true);
    }

    /**
     * Offline fallback that reads cached JSON stored under "splash_json" and acts only when its
     * "status" is true. Non-empty "ac_link" and "privacy_link" values replace the static links;
     * empty ones keep the current values. A missing "status" or "data" raises JSONException, which
     * is logged and leaves the grid unchanged.
     */
    private void loadSplashJson() {
        String json = AppConfig.readString(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.getBoolean("status")) {
                    if (!(object.optString("ac_link") == null || TextUtils.isEmpty(object.optString("ac_link")))) {
                        AppConfig.acLink = object.optString("ac_link");
                    }
                    if (!(object.optString("privacy_link") == null || TextUtils.isEmpty(object.optString("privacy_link")))) {
                        AppConfig.privacyLink = object.optString("privacy_link");
                    }
                    JSONArray array = object.getJSONArray("data");
                    // An empty array shows nothing, so the grid keeps its previous state.
                    if (array.length() != 0) {
                        showAppList(appLinks.parseAppItems(array));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Exit results only fill AppConfig.exitAppList; splash results fill AppConfig.appList and are
     * shown. A null or empty result is replaced by a new empty list, so the static lists stay
     * non-null for the size checks in loadAppsOrFallback.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppItem> AppItems, boolean isExit) {
        if (isExit) {
            if (AppItems == null || AppItems.size() <= 0) {
                AppConfig.exitAppList = new ArrayList();
                return;
            } else {
                AppConfig.exitAppList = AppItems;
                return;
            }
        }
        if (AppItems == null || AppItems.size() <= 0) {
            AppConfig.appList = new ArrayList();
            AppItems = AppConfig.appList;
        } else {
            AppConfig.appList = AppItems;
        }
        showAppList(AppItems);
    }

    /**
     * When online, it starts a splash load, plus an exit load if no exit list is cached. A cached
     * non-empty appList is shown at once; otherwise a second splash load starts. When offline, it
     * falls back to the cached JSON. Both static lists must be non-null here, because size() is
     * called on them.
     */
    public void loadAppsOrFallback() {
        if (AppConfig.isOnline(this)) {
            loadSplashApps();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1020 is the get-started request; SecondSplashActivity returns RESULT_OK after its exit
        // screen does, so both splash screens close together.
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps this activity open.
        if ((requestCode == 1020 && resultCode == RESULT_OK) || (requestCode == 1023 && resultCode == RESULT_OK))
            finish();
    }

    /**
     * The empty body makes the back button do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);
        appLinks = new AppLinkLoader();
        // Starts the ad load early, so an ad may be ready by the time get started is pressed.
        loadInterstitial(this);
        loadInterstitialAd();
        reportOnce(getResources().getString(R.string.app_name));
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created in the matching onResume; each resume creates a new
        // one.
        unregisterReceiver(networkReceiver);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permissions default to granted, so one that was already granted, and therefore not
        // requested and absent from the arrays, still passes. Example: only WRITE requested and
        // granted leaves both entries GRANTED, so the method returns.
        if (requestCode == 111) {
            Map<String, Integer> perms = new HashMap();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            // If either permission is denied, a toast is shown and the activity closes.
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return;
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                return;
            }
        }
        // Other request codes go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindViews();
        // A new receiver is made on each resume and given this activity; onPause unregisters it.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
