package com.brirafen.twice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.Receiver.PhoneStateReceiver;
import com.brirafen.twice.Device.DeviceManager;
import com.brirafen.twice.Helper.APIClient;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Helper.StartApplication;
import com.brirafen.twice.Main.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * Base of every test: the stub server with stubs/server/data, static app state reset before each test,
 * and looper helpers. No per-class @Config, so all tests share one sandbox (and one StubServer class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    /** Real-time deadline (ms) of every wait for something to happen. */
    public static final long WAIT = 15000;

    protected ActivityController<MainActivity> mainController;

    @BeforeClass
    public static void startServer() {
        StubServer.start(new File("stubs/server/data"));
    }

    // Frames of a pool worker or looper thread waiting for work (e.g. SharedPreferences' queued-work-looper).
    private static final Set<String> IDLE_FRAMES = Set.of("java.util.concurrent.ThreadPoolExecutor.getTask", "android.os.MessageQueue.next");

    private Set<Thread> threadsBefore;

    /** Lets this test's HTTP requests and background work end here, not in the next test. */
    @After
    public void drainBackgroundWork() throws Exception {
        ImageLoader.getInstance().stop(); // Universal Image Loader's display tasks
        settle();
    }

    /**
     * Idles the main looper until the app's background work is over: the HTTP pool and AsyncTask's pool idle, the
     * threads started in this test ended or waiting for work and nothing posted to the main looper, on two
     * polls 50 ms apart. Fails after WAIT.
     */
    protected void settle() throws Exception {
        AsyncHttpClient client = (AsyncHttpClient) staticField(APIClient.class, "client").get(null);
        ThreadPoolExecutor http = (ThreadPoolExecutor) client.getThreadPool();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + WAIT;
        for (int quiet = 0; quiet < 2; ) {
            List<Thread> busy = busyThreads();
            assertTrue("background work still running: " + busy, System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            boolean idle = http.getActiveCount() == 0 && http.getQueue().isEmpty() && tasks.getActiveCount() == 0 && busy.isEmpty();
            for (Thread t : busy) {
                t.join(50);
            }
            Thread.sleep(50);
            quiet = idle && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private List<Thread> busyThreads() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> !e.getKey().isDaemon() && !threadsBefore.contains(e.getKey())
                        && Arrays.stream(e.getValue()).noneMatch(f -> IDLE_FRAMES.contains(f.getClassName() + "." + f.getMethodName())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Before
    public void resetState() throws Exception {
        // The HTTP library's client keeps one HttpContext for all its threads, so concurrent requests can
        // pick up each other's released connection ("Connection has been shut down"): tests send them one at a time.
        AsyncHttpClient client = (AsyncHttpClient) staticField(APIClient.class, "client").get(null);
        client.getThreadPool().shutdown();
        client.setThreadPool(Executors.newFixedThreadPool(1));
        threadsBefore = Thread.getAllStackTraces().keySet();
        StubServer.clearOverrides();
        StubServer.clearPosts();

        // As Constants' initialisers give them (SetServerUrl changes them at run time).
        Constants.FRONT_SERVER = "http://app.example:8080/";
        Constants.MAIN_SERVER = "http://app.example:8080/";
        Constants.API = "api/v1/";
        Constants.FRONT_SERVER_BASEAPI_URL = Constants.FRONT_SERVER + Constants.API;
        Constants.MAIN_SERVER_BASEAPI_URL = Constants.MAIN_SERVER + Constants.API;
        Constants.DOWNLOAD_SERVER_URL = Constants.MAIN_SERVER + "downloads/";
        Constants.FIRMWARE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "firmware/";
        Constants.IMAGE_MAIN_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/profile/";
        Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/background/";
        Constants.IMAGE_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/profile/";
        Constants.IMAGE_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/background/";
        Constants.CONCERT_SEATS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "seats/search/current";
        Constants.FIRMWARE_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
        Constants.SEAT_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";
        Constants.POSTER_CURRENT_URL = Constants.MAIN_SERVER + "poster/current";

        // Singletons that keep a previous test's context (its preferences, its files folder).
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // Bound to this test's application at once, so that a late thread of the previous test
        // cannot bind them to its own.
        staticField(GeneralHelper.class, "instance").set(null, null);
        staticField(DownloadHelper.class, "ourInstance").set(null, null);
        staticField(PhoneStateReceiver.class, "sListener").set(null, null);
        GeneralHelper.getInstance(RuntimeEnvironment.getApplication());
        DownloadHelper.getInstance(RuntimeEnvironment.getApplication());
        StartApplication.mIsCheckFirmwareVersionOnce = false;
        BaseActivity.actList.clear();
        if (DeviceManager.getInstance() != null) {
            DeviceManager.getInstance().deleteAll();
        }
        // The IoT stand-in's broker table: earlier tests' screens must not receive this test's messages.
        ((Map<?, ?>) staticField(AWSIotMqttManager.class, "subscriptions").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs app time forward on the main looper. */
    protected void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until cond holds or timeoutMs of real time passed; lets HTTP and threads answer. */
    protected boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts MainActivity as the launcher does (created, started, resumed, visible); keeps mainController. */
    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    protected AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Title, message and list items of an AlertDialog, else every text in the dialog's views; one per line. */
    protected String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            sb.append(shadow.getTitle()).append('\n').append(shadow.getMessage()).append('\n');
            if (((AlertDialog) dialog).getListView() != null) {
                for (CharSequence item : shadow.getItems()) {
                    sb.append(item).append('\n');
                }
            }
        } else {
            appendTexts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void appendTexts(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The most recent activity start not yet taken (Robolectric's getNextStartedActivity), or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
