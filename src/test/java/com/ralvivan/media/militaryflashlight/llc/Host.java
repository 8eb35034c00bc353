/*
 * Shared helpers that act as the system and network around the app in Robolectric tests. promo()
 * prepares the served files, resets the app's static lists and ad flags, and returns a server
 * started once per JVM. online() and open() set and broadcast connectivity, and launch() starts
 * whatever the manifest marks as launcher. run() and waitFor() advance the main looper and real
 * time together, so background network work and posted UI updates both get to run.
 */
package com.ralvivan.media.militaryflashlight.llc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Android system and the network do around the app here: launcher, promo server, time. */
public final class Host {

    /**
     * Held in a static so the server and its port outlive each test's application; only the first
     * call starts it.
     */
    private static PromoServer promo;

    /** The promo stand-in on the port the app's promo_server names, started once, serving the given folder. */
    public static PromoServer promo(File data) throws IOException {
        // The folder given on the first call stays the one served; later calls return the same
        // server whatever folder they pass.
        if (promo == null) {
            promo = new PromoServer(8765, data).start();
        }
        return promo;
    }

    /**
     * The promo stand-in serving target/test-promo with fresh lists; the app's shared lists start
     * empty, ads unfilled, and background tasks run at once so that none outlives its test.
     */
    public static PromoServer promo() throws Exception {
        // AsyncTasks run at once on the calling thread, so no task from one test is still running
        // in the next.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Glide keeps a static singleton; nulling it by reflection makes the next use build a
        // fresh one rather than reuse the previous test's.
        java.lang.reflect.Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // Every listed app points at this one icon. Parent folders are created first because
        // Files.copy does not create them.
        File icon = new File("target/test-promo/icons/app.png");
        icon.getParentFile().mkdirs();
        Files.copy(new File("stubs/promo/data/icons/torch.png").toPath(), icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Rewrites the splash list with three apps and both exit lists with two each, since a test
        // may have overwritten them.
        writeList("eastern_media_llc_splash", list(true, "Alpha", "Beta", "Gamma"));
        writeList("eastern_media_llc_exit", list(true, "Exit1", "Exit2"));
        writeList("acme_apps_exit", list(true, "Exit1", "Exit2"));
        // Clears the static links and lists the app fills from a loaded list, so assertions see
        // only this test's loads; both ad kinds start unfilled.
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
        AppConfig.appList = new ArrayList<>();
        AppConfig.exitAppList = new ArrayList<>();
        AdLoader.fill = false;
        NativeAd.fill = false;
        return promo(new File("target/test-promo"));
    }

    public static void writeList(String list, String json) throws IOException {
        // Each list is served from index.json in its own folder; an existing file is overwritten.
        File file = new File("target/test-promo/app_link/" + list + "/index.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    /** A list in the promo server's format with apps of the given names. */
    public static String list(boolean status, String... names) {
        // App objects are joined with commas, the first without one; with no names the data array
        // is empty. Each app's store link ends in its name, so list(true, "Exit2") yields an app
        // whose link ends in id=Exit2.
        String data = "";
        for (String name : names) {
            data += (data.isEmpty() ? "" : ",") + "{\"app_name\":\"" + name + "\",\"app_icon\":\"http://localhost:8765/icons/app.png\","
                    + "\"app_link\":\"market://details?id=" + name + "\"}";
        }
        return "{\"status\":" + status + ",\"ac_link\":\"market://search?q=pub:Dev\","
                + "\"privacy_link\":\"http://localhost:8765/privacy.html\",\"data\":[" + data + "]}";
    }

    public static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline means no active network at all, not a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A launcher tap: the manifest's LAUNCHER activity starts. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The class named by the launch intent is loaded by name and must be an Activity subclass,
        // or asSubclass throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts a screen; the system keeps the connectivity state sticky for receivers. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The sticky connectivity broadcast goes out before the screen is built, so a receiver the
        // screen registers while setup runs create, start and resume gets it on registering.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main looper and background work run for steps of 20 ms. */
    public static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Both clocks move each step: the looper runs tasks due within 20 ms, and a real 20 ms
            // sleep lets the local server and other threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 steps, about five seconds on each clock, stopping as soon as the condition
        // holds; the final assert fails with a message if it never did.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(1);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
