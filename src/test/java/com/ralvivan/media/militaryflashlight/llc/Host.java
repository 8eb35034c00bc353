package com.ralvivan.media.militaryflashlight.llc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Android system does around the app here: the launcher's tap, the promo server, time. */
public final class Host {

    /** The port the app's promo_server string names. */
    static final int PORT = 8765;

    private static PromoServer promo;

    /** The promo stand-in, started once per test run, serving the given folder. */
    public static PromoServer promo(File data) throws IOException {
        if (promo == null) {
            promo = new PromoServer(PORT, data).start();
        }
        return promo;
    }

    /** The promo stand-in serving target/test-promo, where writeList puts the lists. */
    public static PromoServer promo() throws IOException {
        File icon = new File("target/test-promo/icons/app.png");
        icon.getParentFile().mkdirs();
        Files.copy(new File("stubs/promo/data/icons/torch.png").toPath(), icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return promo(new File("target/test-promo"));
    }

    public static void writeList(String list, String json) throws IOException {
        File file = new File("target/test-promo/app_link/" + list + "/index.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    /** A list in the promo server's format, apps named by the given names. */
    public static String list(boolean status, String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            data.append(data.length() == 0 ? "" : ",").append("{\"app_name\":\"").append(name)
                    .append("\",\"app_icon\":\"http://localhost:" + PORT + "/icons/app.png\",\"app_link\":\"market://details?id=")
                    .append(name).append("\"}");
        }
        return "{\"status\":" + status + ",\"ac_link\":\"market://search?q=pub:Dev\",\"privacy_link\":\"http://localhost:"
                + PORT + "/privacy.html\",\"data\":[" + data + "]}";
    }

    /** Connects or disconnects the device's network. */
    public static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A launcher tap: the LAUNCHER activity of the manifest starts. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts a screen as the system does, with the connectivity state kept sticky for receivers. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main looper and background work run for a while (20 ms steps). */
    public static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets the main looper and background work run until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(1);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
