package ru.oblelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.fragments.SidemenuFragment;
import ru.oblelix.android.utils.CTHandler;
import ru.oblelix.android.utils.Utils;
import store.StoreServer;

/**
 * Starts the app as Android starts it in a new process. Robolectric keeps the app's statics from
 * one test to the next, so they are cleared first, as a new process would have them.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Builds MainActivity as Android does and waits for the version check's answer. Its request
     * reaches the store stand-in, when there is one, through the JVM's proxy setting, and the
     * stand-in answers once the screen is up, as it would over any real network.
     */
    public static ActivityController<MainActivity> launch(HttpServer store) throws Exception {
        for (Object[] field : new Object[][] { { SPActivity.class, "sharedSystem" }, { DataProvider.class, "instance" },
                { DataProvider.class, "webType" }, { SidemenuFragment.class, "currentMenuType" }, { Utils.class, "display" } }) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        CTHandler.putHandlerUseThisMethodForTestingOnly(null);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (store != null) {
            store.start();
        }
        // the version check runs on a thread of its own and ends with a message to the main looper
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(15000);
            }
        }
        idle();
        return controller;
    }

    public static MainActivity start() throws Exception {
        return launch(null).get();
    }

    /** Starts with the store stand-in answering the version check with these versions. */
    public static MainActivity startWithStore(int mobileAppVersion, int serverApiVersion) throws Exception {
        HttpServer store = StoreServer.create(0, mobileAppVersion, serverApiVersion);
        try {
            return startThroughProxy(store.getAddress().getPort(), store);
        } finally {
            store.stop(0);
        }
    }

    /** Starts with the JVM's proxy setting pointed at this port of this machine. */
    public static MainActivity startThroughProxy(int port, HttpServer store) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            return launch(store).get();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The app's preferences file, read as it stores them. */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ru.oblelix.android", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper's clock run on, for the 150 ms of a menu choice or the 2 s of the exit hint. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
