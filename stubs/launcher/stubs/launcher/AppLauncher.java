package stubs.launcher;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Permission.PermissionGuideActivity;
import com.brirafen.twice.R;
import com.brirafen.twice.Splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Stand-in for the phone's launcher (the start command): starts the stub server with its sample data, launches
 * MainActivity under Robolectric as a launcher would, lets app time run through the splash and the server choice,
 * writes a PNG of each screen and dialog it reaches into target/screens/ and prints each dialog's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        StubServer.start(new File("stubs/server/data"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        MainActivity main = controller.get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        save(splash.getWindow().getDecorView(), "splash");

        run(3000);
        controller.windowFocusChanged(true);
        save(main.getWindow().getDecorView(), "main");

        AlertDialog list = waitForDialog(null);
        ListView items = list.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);

        AlertDialog confirm = waitForDialog(list);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(3000);
        waitFor(5000);
        // The chosen concert's settings open the permission guide; the user agrees with its done button.
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        if (guideIntent != null) {
            Activity guide = Robolectric.buildActivity(PermissionGuideActivity.class, guideIntent).setup().get();
            System.out.println("Screen started: " + guideIntent.getComponent().getShortClassName());
            save(guide.getWindow().getDecorView(), "permission-guide");
            guide.findViewById(R.id.guide_done).performClick();
            run(100);
        }
        save(main.getWindow().getDecorView(), "main-after-server-choice");
        WebView web = main.findViewById(R.id.webview); // Robolectric draws no web content
        System.out.println("Main web view loaded: " + (web == null ? "(not on the screen)" : shadowOf(web).getLastLoadedUrl()));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        if (last != confirm && last != null && last.isShowing()) {
            print(last);
        }

        main.findViewById(R.id.main_navi_left_button).performClick();
        run(500);
        save(main.getWindow().getDecorView(), "main-menu");
    }

    private static Intent launcherIntent() {
        // A home-screen launcher starts an app with FLAG_ACTIVITY_NEW_TASK (and usually
        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), because it starts the app from outside the app's
        // tasks. This intent carries only the MAIN action and the LAUNCHER category, with no
        // flags, and Robolectric builds MainActivity from it directly rather than through the
        // system's task handling.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private AlertDialog waitForDialog(Dialog previous) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        AlertDialog dialog;
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || dialog == previous) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no dialog appeared");
            }
            waitFor(50);
        }
        print(dialog);
        return dialog;
    }

    private void print(AlertDialog dialog) throws Exception {
        ShadowAlertDialog shadow = shadowOf(dialog);
        System.out.println("Dialog title:   " + shadow.getTitle());
        System.out.println("Dialog message: " + shadow.getMessage());
        if (dialog.getListView() != null) {
            for (CharSequence item : shadow.getItems()) {
                System.out.println("Dialog item:    " + item);
            }
        }
        save(dialog.getWindow().getDecorView(), "dialog");
    }

    private void run(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the network and background threads answer while the main looper keeps running. */
    private void waitFor(long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void save(View view, String name) throws Exception {
        int width = view.getRootView().getResources().getDisplayMetrics().widthPixels;
        int height = view.getRootView().getResources().getDisplayMetrics().heightPixels;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Finished animations keep their last frame only when drawn at the current time.
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getPath());
    }
}
